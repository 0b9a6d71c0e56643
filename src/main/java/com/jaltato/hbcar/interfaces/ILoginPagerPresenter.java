/*
 * Presenter contract starting a password login with account, password and a callback key.
 */
package com.jaltato.hbcar.interfaces;

public interface ILoginPagerPresenter {
    void loginPassword(String account, String password, int callbackKey);
}
