/*
 * Runs a password login through HttpManage and reports the outcome to the login page callback.
 * Success carries no data, and failure carries the message from the HTTP layer.
 */
package com.jaltato.hbcar.presenters;

import android.content.Context;

import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.ILoginPagerCallback;
import com.jaltato.hbcar.interfaces.ILoginPagerPresenter;

public class LoginPagerPresenter implements ILoginPagerPresenter {

    private HttpManage mManage;
    /**
     * Final and set once in the constructor, but it may still be null, which is why each result
     * handler checks it before use.
     */
    private final ILoginPagerCallback callback;

    public LoginPagerPresenter(Context context, ILoginPagerCallback callback) {
        mManage = HttpManage.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void loginPassword(String phoneNum, String mPassword, int loginType) {
        // loginType is passed straight through, so any effect it has on the request is decided
        // inside HttpManage.
        mManage.loginPassword(phoneNum, mPassword, loginType, new HttpResultListener.HttpLoginListener() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.passwordLoginSuccess();
                }
            }

            @Override
            public void fail(String message) {
                if (callback != null) {
                    callback.passwordLoginFail(message);
                }
            }
        });
    }


}
