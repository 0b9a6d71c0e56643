/*
 * Forwards a device-binding request to HttpManage and turns its success or failure into the
 * generic onReqSuccess or onReqFailed calls on the view callback. The presenter keeps no state of
 * its own beyond the HTTP helper and the callback given at construction.
 */
package com.jaltato.hbcar.presenters;

import android.content.Context;

import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.IBaseCallback;
import com.jaltato.hbcar.interfaces.IBindDevPresenter;

public class BindDevPresenter implements IBindDevPresenter {

    private HttpManage mManage;
    private IBaseCallback callback;

    public BindDevPresenter(Context context, IBaseCallback callback) {
        mManage = HttpManage.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void bindingDevice(int devType, String devbelong, String bindingCode) {
        mManage.bindingDevice(devType, devbelong, bindingCode, new HttpResultListener.HttpBindingDeviceListener() {
            @Override
            public void success() {
                // A null callback is tolerated: the request still goes out, but its result is
                // dropped.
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
