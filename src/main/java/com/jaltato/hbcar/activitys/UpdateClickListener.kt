/*
 * Starts a firmware update check from the settings screen. First it checks that the device is
 * bound, connected over BLE and passes the ble_accState test. Then it lazily creates the
 * OTAManager and the progress dialog, both of which persist on the activity across clicks. Finally
 * it asks mUpdateManage to check for updates. Each check result is posted to the UI thread, where
 * it either turns the dialog into a confirm prompt, keeps it in the checking state, or closes it
 * with a toast.
 */
package com.jaltato.hbcar.activitys

import android.view.Gravity
import android.view.View
import com.jaltato.hbcar.update.OTAManager
import com.jaltato.hbcar.update.UpdateManage
import com.jaltato.hbcar.utils.ToastUtils
import com.jaltato.hbcar.views.ProgressDialogView

internal class UpdateClickListener(private val activity: CarSetActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Both conditions are required. A bound but disconnected device, or a connected but
        // unbound one, stops here with a toast.
        if (!(activity.mApplication!!.mUserInfo.isBind && activity.mApplication!!.bleCTools.isBleConnect)) {
            if (activity.mApplication != null) {
                activity.mApplication?.let { ToastUtils.showMsg(it,"请先检查蓝牙连接或者设备是否绑定成功", Gravity.CENTER) }
            }
            return
        }
        // Blocks only when ble_accState is not 1 and ble_head_number is at least 1. For example,
        // state 0 with head number 2 is refused, but head number 0 lets the check proceed whatever
        // the state.
        if (activity.mApplication!!.bleCTools.ble_accState != 1
            && activity.mApplication!!.bleCTools.ble_head_number >= 1
        ) {
            if (activity.mApplication != null) {
                activity.mApplication?.let {
                    ToastUtils.showMsg(
                        it,"升级请先将车辆点火，在点火状态下升级", Gravity.CENTER
                    )
                }
            }
            return
        }
        // Created once and kept on the activity, so later clicks reuse the same manager.
        if (activity.mOTAManager == null) {
            activity.mOTAManager = OTAManager(activity)
        }
        if (activity.mOTAManager == null) {
            if (activity.mApplication != null) {
                activity.mApplication?.let { ToastUtils.showMsg(it,"升级失败，连接失败", Gravity.CENTER) }
            }
            return
        }
        // Clears any result left from an earlier check before requesting a new one.
        activity.mUpdateManage!!.jsonObject = null
        if (activity.mProgressDialogView == null) {
            activity.mProgressDialogView = ProgressDialogView(activity)
        }
        activity.mProgressDialogView!!.setTitile("检测中")
        activity.mProgressDialogView!!.setProgress(-1, null)
        // Shows the dialog only if it is hidden, so a repeated click does not call show() twice on
        // the same dialog.
        if (!activity.mProgressDialogView!!.isShowing()) {
            activity.mProgressDialogView!!.show()
        }
        // The second argument 1 is passed to updateCheck unchanged. The listener may be called
        // from any thread, so every branch goes through runOnUiThread.
        activity.mUpdateManage!!.updateCheck(object : UpdateManage.UPdateChekLissenner {
            override fun updateChekResult(result: Int, message: String?) {
                // 0: no update, 1: new version found, 2: checking, anything else: error
                when (result) {
                    1 -> activity.runOnUiThread(object : Runnable {

                        override fun run() {
                            activity.mProgressDialogView!!.setTitile("检测到新版本，确认升级")
                            activity.mProgressDialogView!!.setProgress(-1, null)
                            activity.mProgressDialogView!!.setBtn("确认")
                            // Resets the shared static Clik_OK to 0 before the confirm button is
                            // connected to mProClickListenner.
                            ProgressDialogView.Clik_OK = 0
                            activity.mProgressDialogView!!.setClicklistener(activity.mProClickListenner)
                            if (!activity.mProgressDialogView!!.isShowing()) {
                                activity.mProgressDialogView!!.show()
                            }
                        }
                    })
                    // Returns the dialog to the checking state and reopens it if the user has
                    // dismissed it in the meantime.
                    2 -> activity.runOnUiThread(
                        object : Runnable {
                            override fun run() {
                                activity.mProgressDialogView!!.setTitile("检测中")
                                activity.mProgressDialogView!!.setProgress(-1, null)
                                if (!activity.mProgressDialogView!!.isShowing()) {
                                    activity.mProgressDialogView!!.show()
                                }
                            }
                        })
                    // Closes the dialog and shows a toast at the bottom. The toast uses the
                    // application as its context.
                    0 -> activity.runOnUiThread(object : Runnable {

                        override fun run() {
                            if (activity.mProgressDialogView!!.isShowing()) {
                                activity.mProgressDialogView!!.dismiss()
                            }
                            activity.mApplication?.let {
                                ToastUtils.showMsg(
                                    it, "无需更新", Gravity.BOTTOM
                                )
                            }
                        }
                    })
                    else -> activity.runOnUiThread(object : Runnable {

                        // Any result code other than 0, 1 or 2 takes this path, which closes the
                        // dialog and shows an error toast.
                        override fun run() {
                            if (activity.mProgressDialogView!!.isShowing()) {
                                activity.mProgressDialogView!!.dismiss()
                            }
                            activity.mApplication?.let {
                                ToastUtils.showMsg(
                                    it, "更新异常", Gravity.BOTTOM
                                )
                            }
                        }
                    })
                }
            }
        }, 1)
    }
}
