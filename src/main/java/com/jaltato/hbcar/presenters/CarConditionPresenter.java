/*
 * Requests the status of one or more devices through HttpManage and hands the resulting
 * DeviceStatus list, or the failure message, to the ICarConditionCallback supplied at
 * construction.
 */
package com.jaltato.hbcar.presenters;

import android.content.Context;

import com.jaltato.hbcar.bean.DeviceStatus;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.ICarConditionCallback;
import com.jaltato.hbcar.interfaces.ICarConditionPresenter;

import java.util.List;

public class CarConditionPresenter implements ICarConditionPresenter {

    private HttpManage mManage;
    private ICarConditionCallback callback;

    public CarConditionPresenter(Context context, ICarConditionCallback callback) {
        mManage = HttpManage.getInstance(context);
        this.callback = callback;
    }

    @Override
    public void getDeviceStatus(String[] devIds, int devType) {
        // The ids and device type are passed through unchanged, and this presenter does no
        // validation or batching of its own.
        mManage.getDeviceStatus(devIds, devType, new HttpResultListener.HttpGetDeviceStatus() {
            @Override
            public void fail(String message) {
                if (callback != null) {
                    callback.getDeviceStatusFailed(message);
                }
            }

            @Override
            public void success(List<DeviceStatus> list) {
                // The list is forwarded as received, with no filtering or sorting, and it is
                // dropped if no callback was given.
                if (callback != null) {
                    callback.getDeviceStatusSuccess(list);
                }
            }
        });
    }


}
