/*
 * Backs the user page with two independent requests, unbinding a device and searching for devices.
 * Both are sent through HttpManage, and their results go to separate IMineCallback methods. The
 * two calls share only the HTTP helper and the callback, so they can be issued in any order, and
 * their replies are not coordinated.
 */
package com.jaltato.hbcar.presenters;

import android.content.Context;

import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.IMineCallback;
import com.jaltato.hbcar.interfaces.IMinePresenter;

import java.util.List;

public class MinePresenter implements IMinePresenter {

    private HttpManage mManage;
    private IMineCallback callback;

    public MinePresenter(Context context, IMineCallback callback) {
        mManage = HttpManage.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void unBindingDevice(int devType, String devbelong) {
         mManage.unBindingDevice(devType, devbelong, new HttpResultListener.HttpUnBindingDeviceListener() {
             @Override
             public void success() {
                 if (callback != null) {
                     callback.unBindingDeviceSuccess();
                 }

             }

             @Override
             public void fail(String message) {
                 if (callback != null) {
                     callback.unBindingDeviceFail(message);
                 }
             }
         });
    }

    /**
     * Unlike unBindingDevice, devbelong is an int here, and it is forwarded as given.
     */
    @Override
    public void searchDevice(int devType, int devbelong) {
        mManage.searchDevice(devType, devbelong, new HttpResultListener.HttpSearchDeviceListener() {
            @Override
            public void fail(String message) {
                if (callback != null) {
                    callback.searchDeviceFail(message);
                }
            }

            @Override
            public void success(List<DeviceMsg> list) {
                if (callback != null) {
                    // The DeviceMsg list goes to the callback as received, and a null callback
                    // means the search result is discarded.
                    callback.searchDeviceSuccess(list);
                }
            }
        });
    }
}
