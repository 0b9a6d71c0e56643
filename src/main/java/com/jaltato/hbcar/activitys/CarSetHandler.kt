/*
 * Handles timeout and reconnect messages for CarSetActivity on the given looper. Code 0 reconnects
 * BLE to the user's stored MAC. Codes 1 and 2 close the password or SOS dialog and show a failure
 * toast. CarSetBleListener removes codes 1 and 2 when the device confirms, so they only take
 * effect when no confirmation has arrived.
 */
package com.jaltato.hbcar.activitys

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import com.jaltato.hbcar.utils.ToastUtils

class CarSetHandler(private val activity: CarSetActivity, looper: Looper) : Handler(looper) {
    override fun dispatchMessage(msg: Message) {
        // The default dispatch (callback or handleMessage) runs first. The what-based branches
        // below then run as well.
        super.dispatchMessage(msg)
        // Does nothing for code 0 when mApplication is null.
        if (msg.what == 0) activity.mApplication?.let {
            it.bleCTools.connect(it.mUserInfo.mac)
        } else if (msg.what == 1) {
            if (activity.mDialogCustom_password != null && activity.mDialogCustom_password != null && activity.mDialogCustom_password!!.isShowing) activity.mDialogCustom_password!!.dismiss()
            ToastUtils.showMsg(activity, "设置失败", Gravity.CENTER)
        } else if (msg.what == 2) {
            if (activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos!!.isShowing) activity.mDialogCustom_password_sos!!.dismiss()
            ToastUtils.showMsg(activity, "设置失败", Gravity.CENTER)
        }
    }

}
