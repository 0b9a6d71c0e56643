/*
 * Handles the result of a remote engine-off request. It has the same shape as the ignition
 * handler, but success clears the ACC flag with setAcc(false) and picks the refresh code from
 * CarState.
 */
package com.jaltato.hbcar.fragments;

import android.widget.Toast;

import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

// 远程熄火
class CarConditionFragment_new$24 implements HttpResultListener.HttpRemoteControlListener {
    final CarConditionFragment_new fragment;

    CarConditionFragment_new$24(CarConditionFragment_new fragment) {
        this.fragment = fragment;
    }

    public void success() {
        this.fragment.carImg_power_on_off.SwitchBtn(0);
        this.fragment.mApplication.mUserInfo.mGPSData.setOnline(true);
        this.fragment.mApplication.mUserInfo.mGPSData.setAcc(false);
        // Only CarState 2 maps to updateView(2). Every other value maps to updateView(3),
        // including 1, 3 and anything else, so the first, third and last branches act alike.
        if (this.fragment.mApplication.mUserInfo.CarState == 1) {
            this.fragment.updateView(3);
        }
        else if (this.fragment.mApplication.mUserInfo.CarState == 2) {
            this.fragment.updateView(2);
        }
        else if (this.fragment.mApplication.mUserInfo.CarState == 3) {
            this.fragment.updateView(3);
        }
        else {
            this.fragment.updateView(3);
        }
        this.fragment.mManager.addDevMsg(new CarMsg(this.fragment.mApplication.mUserInfo.userName, this.fragment.mApplication.mUserInfo.loginId, "远程熄火成功", System.currentTimeMillis()), 0);
        Toast.makeText(this.fragment.mContext, "远程熄火成功", 0).show();
    }

    public void fail(String errorMsg) {
        this.fragment.carImg_power_on_off.SwitchBtn(0);
        // As with a failed ignition, setCarState(-1) goes to the slide helper and the GPS data is
        // not touched.
        this.fragment.mSlideCarViewDragHelper.setCarState(-1);
        this.fragment.mManager.addDevMsg(new CarMsg(this.fragment.mApplication.mUserInfo.userName, this.fragment.mApplication.mUserInfo.loginId, "远程熄火失败，错误信息：" + errorMsg, System.currentTimeMillis()), 0);
        Toast.makeText(this.fragment.mContext, errorMsg, 0).show();
    }
}
