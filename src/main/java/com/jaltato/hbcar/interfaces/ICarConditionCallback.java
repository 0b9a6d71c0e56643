/*
 * Receives the outcome of a device status request: a DeviceStatus list, or an error message.
 */
package com.jaltato.hbcar.interfaces;

import com.jaltato.hbcar.bean.DeviceStatus;

import java.util.List;

public interface ICarConditionCallback {
    // 获取车辆状态返回接口
    void getDeviceStatusSuccess(List<DeviceStatus> deviceStatus);
    void getDeviceStatusFailed(String errorMsg);
}
