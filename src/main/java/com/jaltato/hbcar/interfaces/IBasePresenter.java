/*
 * Generic presenter contract for attaching and detaching a view callback of type T.
 */
package com.jaltato.hbcar.interfaces;

public interface IBasePresenter<T> {
    // 注册View层回调接口
    void registerViewCallback(T viewCallback);

    // 取消注册
    void unRegisterViewCallback(T viewCallback);
}
