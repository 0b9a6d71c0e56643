/*
 * Request outcome callback: success carries no data, failure carries a message.
 */
package com.jaltato.hbcar.interfaces;

public interface IBaseCallback {
    // 请求成功回调接口
    void onReqSuccess();

    // 请求失败回调接口
    void onReqFailed(String errorMsg);
}
