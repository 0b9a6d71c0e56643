/*
 * View callback with paired success and failure outcomes for unbinding a device and for listing
 * bound devices.
 */
package com.jaltato.hbcar.interfaces;

import com.jaltato.hbcar.bean.DeviceMsg;

import java.util.List;

public interface IMineCallback {
    void unBindingDeviceSuccess();
    void unBindingDeviceFail(String msg);

    void searchDeviceSuccess(List<DeviceMsg> deviceMsgList);
    void searchDeviceFail(String msg);
}
