/*
 * On click, queries the server for the user's btSn through HttpManage. On success it opens the
 * password prompt. On failure it sends the not-activated reply to the activation flow and shows
 * any other message as a toast.
 */
package com.jaltato.hbcar.activitys

import android.view.Gravity
import android.view.View
import com.jaltato.hbcar.http.HttpManage
import com.jaltato.hbcar.http.interfaces.HttpResultListener
import com.jaltato.hbcar.utils.ToastUtils

internal class SearchTerminalsClickListener(private val activity: CarSetActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // btSn may be null if mApplication or mUserInfo is missing. It is passed on unchanged.
        HttpManage.getInstance(activity.mApplication).SearchTerminals_fxft(
            activity.mApplication?.mUserInfo?.btSn,
            object : HttpResultListener.HttpRemoteControlListener {
                override fun success() {
                    activity.showPasswordHini()
                }

                override fun fail(errorMsg: String?) {
                    // The error text must equal "未激活" exactly to open the activation flow. A null
                    // message falls through to the generic unknown-error toast.
                    if (errorMsg != null && errorMsg == "未激活") {
                        activity.openPermisshini()
                    } else if (errorMsg != null) {
                        ToastUtils.showMsg(activity, errorMsg, Gravity.CENTER);
                    } else {
                        ToastUtils.showMsg(activity, "未知错误", Gravity.CENTER);
                    }
                }
            })
    }
}
