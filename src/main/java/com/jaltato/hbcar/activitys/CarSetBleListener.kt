/*
 * Turns BLE callbacks into UI updates on CarSetActivity. Common message type 12 closes the
 * password dialog. Key 29 events close the SOS dialog and show a success or failure toast. Both
 * paths cancel the matching queued CarSetHandler message, so its delayed failure toast never
 * appears once the device has answered. All dialog and toast work is posted through runOnUiThread,
 * so it runs on the main thread.
 */
package com.jaltato.hbcar.activitys

import android.view.Gravity
import com.jaltato.hbcar.ble.BleCTools
import com.jaltato.hbcar.utils.ToastUtils

class CarSetBleListener(private val activity: CarSetActivity) : BleCTools.BleLissenner {
    override fun onBleMsg(id: Int, msg: String) {}
    override fun onBleCommonMsg(type: Int) {
        if (type == 12) {
            activity.runOnUiThread {
                if (activity.mDialogCustom_password != null && activity.mDialogCustom_password != null && activity.mDialogCustom_password!!.isShowing) activity.mDialogCustom_password!!.dismiss()
                // Removes any queued message 1. CarSetHandler would otherwise dismiss the same
                // dialog later and report failure after this success.
                activity.mHandler.removeMessages(1)
                ToastUtils.showMsg(activity, "设置成功", Gravity.CENTER)
            }
        }
    }

    override fun onBleState(key: Int, state: Int) {
        if (key == 29) {
            // Only state 1 counts as success. Any other state value for key 29 goes to the failure
            // branch.
            if (state == 1) {
                activity.runOnUiThread {
                    if (activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos!!.isShowing) activity.mDialogCustom_password_sos!!.dismiss()
                    activity.mHandler.removeMessages(2)
                    ToastUtils.showMsg(activity, "设置成功", Gravity.CENTER)
                    // Saves my_sos_name under "set_sos_phonenumber" only after a successful reply.
                    // If mApplication or spHelper is null, nothing is stored.
                    activity.mApplication?.spHelper?.setParameter("set_sos_phonenumber", activity.my_sos_name)
                }
            } else {
                activity.runOnUiThread {
                    if (activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos != null && activity.mDialogCustom_password_sos!!.isShowing) activity.mDialogCustom_password_sos!!.dismiss()
                    activity.mHandler.removeMessages(2)
                    ToastUtils.showMsg(activity, "设置失败", Gravity.CENTER)
                }
            }
        }
    }

    override fun getdate(dates: ByteArray, type: Int) {}
    override fun onBleHealderMsg() {
        // The header message only triggers a redraw of the activity, posted to the UI thread.
        activity.runOnUiThread { activity.updateView() }
    }

}
