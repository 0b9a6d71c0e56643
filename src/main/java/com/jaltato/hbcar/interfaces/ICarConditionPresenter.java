/*
 * Presenter contract requesting status for an array of IMEI strings under a key.
 */
package com.jaltato.hbcar.interfaces;

public interface ICarConditionPresenter {

    // 获取车辆状态接口
    void getDeviceStatus(String[] imeiArray, int key);
}
