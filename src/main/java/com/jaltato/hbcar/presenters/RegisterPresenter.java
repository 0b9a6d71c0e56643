/*
 * Registers an account with a password by way of HttpManage.registerPassword and maps the outcome
 * onto the shared IBaseCallback, the same success and failure pair used by BindDevPresenter.
 */
package com.jaltato.hbcar.presenters;

import android.content.Context;

import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.IBaseCallback;
import com.jaltato.hbcar.interfaces.IRegisterPagerPresenter;

public class RegisterPresenter implements IRegisterPagerPresenter {

    private HttpManage mManage;
    private IBaseCallback callback;

    public RegisterPresenter(Context context, IBaseCallback callback) {
        mManage = HttpManage.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void registerAccount(String account, String password) {
       // No length or format check happens here, so empty strings reach the HTTP layer unchanged.
       mManage.registerPassword(account, password, new HttpResultListener.HttpRegisterListener() {
           @Override
           public void success() {
                if (callback != null) {
                   callback.onReqSuccess();
                }
           }

           @Override
           public void fail(String message) {
               if (callback != null) {
                   callback.onReqFailed(message);
               }
           }
       });
    }


}
