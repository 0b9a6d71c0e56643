/*
 * Handles clicks from the activity's progress dialog and branches on the click type. Type 1
 * dismisses the dialog and finishes the activity. Type 0 resets the dialog to offer an upgrade.
 * Any other value downloads the update and then starts a Bluetooth OTA. Branches 0 and the
 * download branch assert that the activity's mProgressDialogView is set, and the download branch
 * also asserts mUpdateManage. The listener passed to updateApk hands the downloaded path to
 * OTAManager and starts OTA with the activity's mIUpgradeCallback, which drives the dialog from
 * then on.
 */
package com.jaltato.hbcar.activitys

import android.view.Gravity
import com.jaltato.hbcar.update.OTAManager
import com.jaltato.hbcar.update.UpdateManage
import com.jaltato.hbcar.utils.ToastUtils
import com.jaltato.hbcar.views.ProgressDialogView

internal class ProClickListener(private val activity: CarSetActivity) : ProgressDialogView.ClickListenerInterface {
    override fun onclik(clickType: Int, msg: String?) {
        if (clickType == 1) {
            if (activity.mProgressDialogView != null) {
                if (activity.mProgressDialogView!!.isShowing()) {
                    activity.mProgressDialogView!!.dismiss()
                }
            }
            activity.finish()
        } else if (clickType == 0) {
            // This branch posts its dialog changes to the UI thread. The download branch below
            // changes the dialog directly, on the calling thread.
            activity.runOnUiThread(Runnable {
                activity.mProgressDialogView!!.setTitile("") //提示
                activity.mProgressDialogView!!.setProgress(-2,null);
                // Clik_OK is a static field on ProgressDialogView. It is set to 2 here and in
                // UpgradeCallback.onError, both times alongside an upgrade button, and to 1 in
                // onStopOTA.
                ProgressDialogView.Clik_OK = 2
                activity.mProgressDialogView!!.setBtn("升级") //按钮显示
                if (!activity.mProgressDialogView!!.isShowing()) {
                    activity.mProgressDialogView!!.show()
                } // 显示加载框
            })
        } else {
            // The manager is created only when absent. UpgradeCallback sets it to null after a
            // finish or an error, so each retry builds a new one, and init() runs on every pass.
            if (activity.mOTAManager == null) {
                activity.mOTAManager = OTAManager(activity)
            }
            activity.mOTAManager!!.init()
            activity.mProgressDialogView!!.setTitile("正在下载更新软件") //提示
            activity.mProgressDialogView!!.setProgress(-1,null)
            activity.mProgressDialogView!!.setBtn(null) //按钮显示
            if (!activity.mProgressDialogView!!.isShowing()) {
                activity.mProgressDialogView!!.show()
            } // 显示加载框

            // updateState may be delivered off the UI thread, so every dialog change inside it is
            // posted with runOnUiThread.
            activity.mUpdateManage!!.updateApk(
                object : UpdateManage.UPdateLissenner{
                    override fun updateState(state: Int, filepath: String?) {
                        when (state) {
                            1 ->                         //下载成功
                                activity.runOnUiThread(Runnable {
                                    activity.mProgressDialogView!!.setTitile("下载成功,开始升级") //提示
                                    activity.mProgressDialogView!!.setProgress(-1,null)
                                    activity.mProgressDialogView!!.setBtn(null) //按钮显示
                                    if (!activity.mProgressDialogView!!.isShowing()) {
                                        activity.mProgressDialogView!!.show()
                                    } // 显示加载框
                                })

                            -1 ->                         //下载失败
                                activity.runOnUiThread(Runnable {
                                    activity.mProgressDialogView!!.setTitile("下载失败") //提示
                                    activity.mProgressDialogView!!.setProgress(-1,null)
                                    activity.mProgressDialogView!!.setBtn(null) //按钮显示
                                    if (activity.mProgressDialogView!!.isShowing()) {
                                        activity.mProgressDialogView!!.dismiss()
                                    }
                                    if (activity.mApplication != null) {
                                        ToastUtils.showMsg(activity.mApplication, "下载失败", Gravity.CENTER)
                                    }
                                })

                            else -> {}
                        }



                        // Only state 1 continues to OTA; -1 just reports the failure. The file
                        // path is set on the OTA configuration before startOTA so the flash uses
                        // the downloaded file. Thread.sleep blocks whichever thread delivered
                        // updateState for two seconds.
                        if (state == 1) {
                            activity.mOTAManager!!.getBluetoothOTAConfigure().setFirmwareFilePath(filepath)
                            Thread.sleep(2000)
                            activity.mOTAManager!!.startOTA(activity.mIUpgradeCallback)
                        }
                    }
                }
                ,1 )
        }
    }
}
