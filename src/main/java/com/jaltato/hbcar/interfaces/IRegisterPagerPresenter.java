/*
 * Presenter contract for registering an account from an account and a password.
 */
package com.jaltato.hbcar.interfaces;

public interface IRegisterPagerPresenter {
    void registerAccount(String account, String password);
}
