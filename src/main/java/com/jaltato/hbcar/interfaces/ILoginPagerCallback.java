/*
 * View callback for password login results: success, or failure with a message.
 */
package com.jaltato.hbcar.interfaces;

public interface ILoginPagerCallback {

    // 密码登陆成功
    void passwordLoginSuccess();

    // 密码登陆失败
    void passwordLoginFail(String errorMsg);
}
