/*
 * Presenter contract for unbinding by IMEI and for fetching device lists page by page.
 */
package com.jaltato.hbcar.interfaces;

public interface IMinePresenter {
    // 解绑车辆
    void unBindingDevice(int callbackKey, String imei);

    // 查询设备id列表
    void searchDevice(int pageSize, int pageIndex);
}
