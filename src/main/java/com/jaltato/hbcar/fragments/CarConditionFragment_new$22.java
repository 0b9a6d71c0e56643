/*
 * Handles the result of a remote unlock request. Both callbacks reset carImg_lockSwitch with
 * SwitchBtn(0), record a timestamped CarMsg through mManager.addDevMsg and show a toast. Success
 * also marks the cached GPS data online and unlocked and refreshes the fragment's view.
 */
package com.jaltato.hbcar.fragments;

import android.widget.Toast;

import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

class CarConditionFragment_new$22 implements HttpResultListener.HttpRemoteControlListener {
    final CarConditionFragment_new fragment;

    CarConditionFragment_new$22(CarConditionFragment_new fragment) {
        this.fragment = fragment;
    }

    public void success() {
        this.fragment.carImg_lockSwitch.SwitchBtn(0);
        this.fragment.mApplication.mUserInfo.mGPSData.setOnline(true);
        this.fragment.mApplication.mUserInfo.mGPSData.setDoorLock(false);
        // The refresh code depends on the user's CarState: 1 gives updateView(1), and any other
        // value gives updateView(3).
        if (this.fragment.mApplication.mUserInfo.CarState == 1) {
            this.fragment.updateView(1);
        }
        else {
            this.fragment.updateView(3);
        }
        this.fragment.mManager.addDevMsg(new CarMsg(this.fragment.mApplication.mUserInfo.userName, this.fragment.mApplication.mUserInfo.loginId, "远程解锁成功", System.currentTimeMillis()), 0);
        Toast.makeText(this.fragment.mContext, "远程后台解锁成功", 0).show();
    }

    public void fail(String errorMsg) {
        this.fragment.carImg_lockSwitch.SwitchBtn(0);
        // On failure the GPS data is left as it was, and the server message is both stored and
        // shown.
        this.fragment.mManager.addDevMsg(new CarMsg(this.fragment.mApplication.mUserInfo.userName, this.fragment.mApplication.mUserInfo.loginId, "远程解锁失败，错误信息：" + errorMsg, System.currentTimeMillis()), 0);
        Toast.makeText(this.fragment.mContext, errorMsg, 0).show();
    }
}
