/*
 * Presenter contract taking a callback key, an account and a device string.
 */
package com.jaltato.hbcar.interfaces;

public interface IBindDevPresenter {
    // 绑定车辆
    void bindingDevice(int callbackKey, String account, String device);
}
