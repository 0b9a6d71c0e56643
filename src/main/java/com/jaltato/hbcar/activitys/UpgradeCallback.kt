/*
 * Receives the stages of a jl_bt_ota firmware upgrade and mirrors them in the activity's progress
 * dialog, toasts and preferences. Each callback that touches the dialog posts to the UI thread and
 * creates the dialog if the activity has none. onStartOTA stores the firmware path under
 * sp_location_ota_path, and onProgress updates the title and percentage. onStopOTA shows
 * completion, deletes the firmware file, releases the OTAManager and resets that preference to
 * "0". onError releases the manager and offers a retry button. Because both end paths set
 * mOTAManager to null, the next upgrade started by ProClickListener gets a fresh manager.
 */
package com.jaltato.hbcar.activitys

import android.text.TextUtils
import android.view.Gravity
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.update.OTAManager
import com.jaltato.hbcar.update.UpdateManage
import com.jaltato.hbcar.utils.ToastUtils
import com.jaltato.hbcar.views.ProgressDialogView
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError
import java.io.File

internal class UpgradeCallback(private val activity: CarSetActivity) : IUpgradeCallback {
    override fun onCancelOTA() {}
    override fun onStartOTA() {
        activity.runOnUiThread {
            if (activity.mProgressDialogView == null) {
                activity.mProgressDialogView =
                    ProgressDialogView(activity)
            }
            activity.mProgressDialogView!!.setTitile("开始固件更新") //提示
            activity.mProgressDialogView!!.setBtn(null) //按钮显示
            if (!activity.mProgressDialogView!!.isShowing()) {
                activity.mProgressDialogView!!.show()
            }
        }
        // This runs on the callback's thread, not the UI thread. It asserts that mOTAManager is
        // still set when the upgrade starts.
        if (activity.mApplication != null) {
            if (activity.mApplication.getSpHelper() != null) {
                activity.mApplication.getSpHelper().setParameter("sp_location_ota_path",activity.mOTAManager!!.getBluetoothOTAConfigure().getFirmwareFilePath())
            }
        }
    }

    override fun onProgress(type: Int, progress: Float) {
        activity.runOnUiThread {
            if (activity.mProgressDialogView == null) {
                activity.mProgressDialogView =
                    ProgressDialogView(activity)
            }
            // Type 0 is shown as file verification and any other type as firmware upgrade. The
            // float progress is truncated, so 42.9 is shown as 42.
            if (type == 0) {
                activity.mProgressDialogView!!.setTitile("文件校验中") //提示
                activity.mProgressDialogView!!.setBtn(null) //按钮显示
                activity.mProgressDialogView!!.setProgress(progress.toInt(),null); //设置进度
                if (!activity.mProgressDialogView!!.isShowing()) {
                    activity.mProgressDialogView!!.show()
                } // 显示加载框
            } else {
                activity.mProgressDialogView!!.setTitile("固件升级中") //提示
                activity.mProgressDialogView!!.setBtn(null) //按钮显示
                activity.mProgressDialogView!!.setProgress(progress.toInt(),null); //设置进度
                if (!activity.mProgressDialogView!!.isShowing()) {
                    activity.mProgressDialogView!!.show()
                } // 显示加载框
            }
        }
    }

    override fun onStopOTA() {
        activity.runOnUiThread(Runnable {

            if (activity.mProgressDialogView == null) {
                activity.mProgressDialogView =
                    ProgressDialogView(activity)
            }

            activity.mProgressDialogView!!.setTitile("更新完成") //提示

            // Completion is marked by Clik_OK 1, progress -3 and a "返回" button, unlike the retry
            // states, which use 2.
            ProgressDialogView.Clik_OK = 1;
            activity.mProgressDialogView!!.setProgress(-3,null);

            activity.mProgressDialogView!!.setBtn("返回") //按钮显示
            if (activity.mApplication != null) {
                ToastUtils.showMsg(activity.mApplication, "更新完成", Gravity.CENTER) //提示信息
            }

            //更新完升级包
            if (UpdateManage.getInstence(activity.mApplication).jsonObject != null) {
                val file_name: String = UpdateManage.getInstence(activity.mApplication).jsonObject.optString(
                    "ota_version"
                )
                if (!TextUtils.isEmpty(file_name)) {
                    val filepath = activity.mApplication.getExternalCacheDir()
                        ?.getParent() + "/Update/" + file_name
                    val ffile = File(filepath)
                    if (ffile.exists() && ffile.isFile()) {
                        ffile.delete()
                    }
                }
            } else {
                if (!TextUtils.isEmpty(activity.mOTAManager!!.getBluetoothOTAConfigure().getFirmwareFilePath())) {
                    val filepath =
                        activity.mOTAManager!!.getBluetoothOTAConfigure().getFirmwareFilePath()
                    val ffile = File(filepath)
                    if (ffile.exists() && ffile.isFile()) {
                        ffile.delete()
                    }
                }
            }

            // The manager is released only after the file step, because the else branch above
            // reads the path from it.
            if (activity.mOTAManager != null) {
                activity.mOTAManager!!.release()
                activity.mOTAManager = null
            }
            System.gc()
            // Any pending message 0 is removed first, so only one is queued, 3000 ms later.
            activity.mHandler.removeMessages(0)
            activity.mHandler.sendEmptyMessageDelayed(0,3000)

            if (activity.mApplication != null) {
                if (activity.mApplication.getSpHelper() != null) {
                    // After a successful upgrade, the stored path is reset to "0".
                    activity.mApplication.getSpHelper().setParameter("sp_location_ota_path","0"
                    )
                }
            }
        })
    }

    override fun onNeedReconnect(address: String?, needReconnect: Boolean) {
    }

    override fun onError(baseError: BaseError) {
        LogUtils.e(
            OTAManager.TAGB,
            "---onError----" + baseError.toString()
        )
        // Every listed code and the default branch do nothing, so all errors are handled the same
        // way below.
        when (baseError.getCode()) {
            16385 -> {}
            16387 -> {}
            16388 -> {}
            16389 -> {}
            16391 -> {}
            16393 -> {}
            16396 -> {}
            else -> {}
        }
        // The release happens on the callback's thread before the UI update is posted, so a retry
        // from the dialog creates a new manager.
        if (activity.mOTAManager != null) {
            activity.mOTAManager!!.release()
            activity.mOTAManager = null
        }
        activity.runOnUiThread(Runnable {
            // The dialog is created here if no earlier callback has done so.
            if (activity.mProgressDialogView == null) {
                activity.mProgressDialogView =
                    ProgressDialogView(activity)
            }
            activity.mProgressDialogView!!.setTitile("") //提示
            ProgressDialogView.Clik_OK = 2
            activity.mProgressDialogView!!.setBtn("重新升级") //按钮显示
            // Across these listeners, the negative progress values are -1 while downloading, -2 on
            // reset, -3 on finish and -4 here, which is the only one that passes message text.
            activity.mProgressDialogView!!.setProgress(
                -4,
                "升级出错\n请不要解绑车辆，重新升级。\n若一直升级不成功，请断开空开电源30s后重新升级或联系客服"
            )

            if (!activity.mProgressDialogView!!.isShowing()) {
                activity.mProgressDialogView!!.show()
            } // 显示加载框
            if (activity.mApplication != null) {
                // The toast shows the library's error message with a "--" prefix at the bottom of
                // the screen. It is skipped when mApplication is null.
                ToastUtils.showMsg(
                    activity.mApplication,
                    "--" + baseError.getMessage(),
                    Gravity.BOTTOM
                )
            }
        })
    }
}
