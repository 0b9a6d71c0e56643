/*
 * Shows and edits a vehicle's settings over Bluetooth Low Energy, sending every command through
 * the application's bleCTools object and reading most values back from fields on mApplication.
 * onCreate and onResume copy a JSON string from shared preferences into mApplication's card_*
 * fields. initView and init then wire switches, rows and dialogs whose listeners send numeric
 * commands, and updateView later re-reads the same state and re-applies the row visibility rules.
 * The pairing, password, SOS and loading dialogs are kept in fields, built on first use and
 * reused, and repeated calls to showBtHIDdialog and showBtHinidialog move their bind_state values
 * forward. A firmware update path runs OTAManager on a background thread.
 */
package com.jaltato.hbcar.activitys

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat

import com.gyf.immersionbar.ImmersionBar
import com.jaltato.hbcar.R
import com.jaltato.hbcar.ble.BleCTools
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.update.OTAManager
import com.jaltato.hbcar.update.UpdateManage
import com.jaltato.hbcar.utils.ToastUtils
import com.jaltato.hbcar.views.CarSetView
import com.jaltato.hbcar.views.CustomBindDialog
import com.jaltato.hbcar.views.CustomDialog
import com.jaltato.hbcar.views.CustomPromissDialog
import com.jaltato.hbcar.views.DialogView
import com.jaltato.hbcar.views.MyLoadingView
import com.jaltato.hbcar.views.ProgressDialogView
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback

import java.io.File

import org.json.JSONObject

class CarSetActivity : BaseActivity() {


    /**
     * Dialog for switching to audio sensing. Only showBtHinidialog creates it, and it is reused
     * after that. This class sets its bind_state to 0 or 3 (in showBtHinidialog and checkBt) and
     * reacts when it reads 1.
     */
    private var mDialogBT_SPP: CustomBindDialog? = null
    /**
     * Loading dialog shared by every show_swich_progress_dialog call; it is created on the first
     * show and only hidden after that, never released.
     */
    private var mMyLoadingView: MyLoadingView? = null

    /**
     * HID pairing dialog, created by the first showBtHIDdialog call that gets past its early
     * returns; until it exists, refresh calls with 0 return at once.
     */
    private var mDialogHIDBT: CustomBindDialog? = null

    /**
     * Gate for the audio sensing dialog. It starts true, only showBtHinidialog(1) sets it false,
     * and the same call sets it true again when it builds the dialog, so each call with 1 opens
     * the dialog at most once.
     */
    private var IsshowBtHinidialog: Boolean = true
    val mProClickListenner: ProgressDialogView.ClickListenerInterface = ProClickListener(this)
    private var mDiaLogView_Password: DialogView? = null
    /**
     * Distance popup, built once by showDistancePopWindow and kept for the life of the activity.
     */
    private var mDistancePop: PopupMenu? = null

    var mUpdateManage: UpdateManage? = null
    /**
     * Created only by statrAutoOTA and released in onDestroy when present.
     */
    var mOTAManager: OTAManager? = null
    var mProgressDialogView: ProgressDialogView? = null
    /**
     * Handler on the main looper; the two input dialogs post what 1 and 2 to it as 5-second timers
     * after sending a value.
     */
    val mHandler = CarSetHandler(this, Looper.getMainLooper())
    /**
     * Last trimmed SOS number typed into the SOS dialog; it is written before validation, so it
     * can also hold an entry that was then rejected.
     */
    var my_sos_name: String? = null
    private var mCustomPromissDialog: CustomPromissDialog? = null
    /**
     * Parsed copy of the "sp_json_type" preference, replaced on every read in onCreate and
     * onResume that parses.
     */
    private var mjsonUpdate: JSONObject? = null
    /**
     * Callback that the background thread started in statrAutoOTA passes to OTAManager.startOTA.
     */
    val mIUpgradeCallback: IUpgradeCallback = UpgradeCallback(this)
    var mDialogCustom_password: CustomDialog? = null
    var mDialogCustom_password_sos: CustomDialog? = null

    /**
     * Builds the screen in a fixed order: settings JSON into mApplication, BLE listener
     * registration and a read request, then initView and init, and last either an automatic
     * firmware update or a loading dialog. initView reads card_jsonversion and card_warnType, so
     * the JSON copy has to come first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_set)
        ImmersionBar.with(this).init()
        this.mUpdateManage = UpdateManage.getInstence(this.applicationContext)

        // "default" marks a missing preference, and only other values are parsed. A string that is
        // not valid JSON throws in the JSONObject constructor before any field is written, so the
        // catch leaves every card_* field as it was.
        var jsontxt = this.mApplication.spHelper
                .getStringParameter("sp_json_type", "default")
        if (jsontxt != "default") {
            try {
                this.mjsonUpdate = JSONObject(jsontxt)
                this.mApplication.card_jsonversion = this.mjsonUpdate!!.optInt("card_jsonversion", 0)

                // Keys missing from the JSON take these defaults. For example,
                // {"card_jsonversion":3} gives card_jsonversion 3, sets card_autoFlame,
                // card_warnType, card_carFindType and card_startType to 1, and sets
                // card_carbtConnect to 0.
                this.mApplication.card_autoFlame = this.mjsonUpdate!!.optInt("card_autoFlame", 1)
                this.mApplication.card_warnType = this.mjsonUpdate!!.optInt("card_warnType", 1)
                this.mApplication.card_carFindType = this.mjsonUpdate!!.optInt("card_carFindType", 1)
                this.mApplication.card_carbtConnect = this.mjsonUpdate!!.optInt("card_carbtConnect", 0)
                this.mApplication.card_startType = this.mjsonUpdate!!.optInt("card_startType", 1)
                LogUtils.i("CarSet", "-----mjsonUpdate---- $mjsonUpdate")
            } catch (e: Exception) {
                LogUtils.e("CarSet", "-----mjsonUpdate----" + e.message)
            }

        }

        // The listener is registered under this activity's localClassName, the same key onDestroy
        // passes to unregistBleLissenner; registration comes before readBleEBA2 so the listener is
        // already in place when that read is requested.
        this.mApplication.bleCTools.registBleLissenner(mBleLisernner, this.localClassName)
        this.mApplication.bleCTools.readBleEBA2()


        this.initView()
        this.init()

        // The "isota" extra starts a firmware update from mUserInfo.auto_ota_path and skips the
        // loading dialog.
        if (this.intent.getBooleanExtra("isota", false)) {
            this.statrAutoOTA(this.mApplication.mUserInfo.auto_ota_path)
        } else {
            // Otherwise the loading dialog is shown only while BLE is connected and
            // ble_head_number is below 1; updateView hides it again unless the password dialog is
            // showing.
            if (this.mApplication.bleCTools.ble_head_number < 1 && this.mApplication.bleCTools.isBleConnect) {
                this.show_swich_progress_dialog(1, this, "加载中")
            }
        }


    }

    /**
     * Starts a firmware update from a local file. The progress dialog and OTAManager are created
     * once and reused, then a new thread initialises the manager, sets the file path, waits five
     * seconds and calls startOTA with mIUpgradeCallback. The try/catch covers only the work on the
     * calling thread; anything thrown inside run happens on the new thread.
     */
    private fun statrAutoOTA(path: String) {
        LogUtils.i("xhd", "----ota fail file----$path")
        try {
            var file: File = File(path)
            LogUtils.i("xhd", "----ota fail file----" + file.getAbsolutePath());
            if (file.exists() && file.isFile()) {
                ToastUtils.showMsg(this, "开始更新固件", Gravity.CENTER);

                if (this.mProgressDialogView == null) {
                    this.mProgressDialogView = ProgressDialogView(this)
                }
                this.mProgressDialogView!!.setTitile("开始固件更新")
                this.mProgressDialogView!!.setBtn(null)
                if (!this.mProgressDialogView!!.isShowing()) {
                    this.mProgressDialogView!!.show()
                }
                if (this.mOTAManager == null) {
                    this.mOTAManager = OTAManager(this)
                }

                val runnable = object : Runnable {
                    override fun run() {
                        mOTAManager!!.init()
                        mOTAManager!!.getBluetoothOTAConfigure().setFirmwareFilePath(path)
                        // The new thread blocks for 5000 ms between setting the file path and
                        // starting the update; the UI thread keeps running during this wait.
                        Thread.sleep(5000)

                        mOTAManager!!.startOTA(mIUpgradeCallback)
                    }
                }
                Thread(runnable).start()

            } else {
                // When the file is missing, the user is told the firmware was deleted and the
                // "sp_location_ota_path" preference is reset to "0".
                ToastUtils.showMsg(this, "固件已删除,无法更新", Gravity.CENTER);
                this.mApplication?.spHelper
                        ?.setParameter("sp_location_ota_path", "0")
            }
        } catch (e: Exception) {
            LogUtils.e("xhd", "----statrAutoOTA erorr----" + e.message)
        }
    }


    /**
     * Opens the dialog for a three-digit password. A call while it is showing returns at once;
     * otherwise a new dialog replaces the field. Confirm validates the text, sends it as an Int
     * through sendEventPassWord, swaps the content for a progress message and arms handler message
     * 1.
     */
    private fun showCostomDialog_password(activity: Activity) {
        if (mDialogCustom_password != null && mDialogCustom_password!!.isShowing()) {
            return
        }
        mDialogCustom_password = CustomDialog(activity)
        mDialogCustom_password!!.setDiaLogMode(1)
        mDialogCustom_password!!.setCanceledOnTouchOutside(true)
        mDialogCustom_password!!.setEditype(2)
        mDialogCustom_password!!.setEdishow(true, "请输入3位数密码")

        mDialogCustom_password!!.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {

            override fun onCancelClick() {
                if (mDialogCustom_password != null) {
                    mDialogCustom_password!!.dismiss()
                }
            }

            override fun onConfirmClick() {
                // The input is trimmed first, so " 123 " is checked as "123".
                var password_temp: String? = mDialogCustom_password?.edimsg?.trim()
                if (TextUtils.isEmpty(password_temp)) {
                    ToastUtils.showMsg(activity, "密码不能为空", Gravity.CENTER)
                } else if (password_temp!!.length != 3) {
                    ToastUtils.showMsg(activity, "密码只支持3位数", Gravity.CENTER)
                } else if (password_temp.startsWith("000")) {
                    ToastUtils.showMsg(activity, "密码太过于简单", Gravity.CENTER)
                } else {
                    try {
                        // toInt drops leading zeros, so "045" is sent as 45. Text with non-digits,
                        // such as "12a", throws NumberFormatException; the catch turns that into a
                        // toast and nothing is sent.
                        val info = password_temp.toInt()

                        mApplication!!.bleCTools?.sendEventPassWord(info)
                        mDialogCustom_password?.setDialogContent("设置中...")
                        // Removing any pending message 1 first means a repeated confirm restarts
                        // the 5-second timer instead of queuing a second one.
                        mHandler.removeMessages(1)
                        mHandler.sendEmptyMessageDelayed(1, 5000)
                    } catch (e: Exception) {
                        LogUtils.e("xhd", "---bt showCostomDialog_password erorr---" + e.message)
                        ToastUtils.showMsg(activity, "设置格式出错" + e.message, Gravity.CENTER)
                    }

                }
            }

            override fun onTextTitleClick() {
            }
        })

        mDialogCustom_password!!.setDialogTitle("修改密码")
        mDialogCustom_password!!.setDialogContent("修改密码后,可以通过一键启动输入密码开机")
        mDialogCustom_password!!.setDialogconfirmbtn("确定")
        mDialogCustom_password!!.setDialogcancel("取消")
        try {
            if (mDialogCustom_password != null && !mDialogCustom_password!!
                            .isShowing()) {
                mDialogCustom_password!!.show()
            }
        } catch (e: Exception) {
            LogUtils.e("costom_dialog", "---bt dialog erorr---" + e.message)
        }
    }

    /**
     * Same flow as showCostomDialog_password, but for an SOS phone number: the trimmed text is
     * sent as a String through sendEventPassWord_sos, and handler message 2 is the 5-second timer.
     */
    private fun showCostomDialog_password_sos(activity: Activity) {
        if (mDialogCustom_password_sos != null && mDialogCustom_password_sos!!.isShowing()) {
            return
        }
        mDialogCustom_password_sos = CustomDialog(activity)
        mDialogCustom_password_sos!!.setDiaLogMode(1)
        mDialogCustom_password_sos!!.setCanceledOnTouchOutside(true)
        mDialogCustom_password_sos!!.setEditype(2)
        mDialogCustom_password_sos!!.setEdishow(true, "请输入呼救号码")

        mDialogCustom_password_sos!!.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {

            override fun onCancelClick() {
                if (mDialogCustom_password_sos != null) {
                    mDialogCustom_password_sos!!.dismiss()
                }
            }

            override fun onConfirmClick() {
                my_sos_name = mDialogCustom_password_sos?.edimsg?.trim()
                if (TextUtils.isEmpty(my_sos_name)) {
                    ToastUtils.showMsg(activity, "号码不能为空", Gravity.CENTER)
                } else if (my_sos_name!!.length < 2) {
                    ToastUtils.showMsg(activity, "号码格式不对", Gravity.CENTER)
                } else if (my_sos_name!!.startsWith("000")) {
                    ToastUtils.showMsg(activity, "号码太过于简单", Gravity.CENTER)
                } else {
                    try {
                        // The String itself is sent, so leading zeros and any non-digit characters
                        // reach sendEventPassWord_sos unchanged.
                        mApplication!!.bleCTools?.sendEventPassWord_sos(my_sos_name)
                        mDialogCustom_password_sos?.setDialogContent("设置中...")
                        mHandler.removeMessages(2)
                        mHandler.sendEmptyMessageDelayed(2, 5000)
                    } catch (e: Exception) {
                        LogUtils.e("xhd", "---bt showCostomDialog_password erorr---" + e.message)
                        ToastUtils.showMsg(activity, "设置格式出错" + e.message, Gravity.CENTER)
                    }

                }
            }

            override fun onTextTitleClick() {
            }
        })

        mDialogCustom_password_sos!!.setDialogTitle("设置呼救号码")
        mDialogCustom_password_sos!!.setDialogContent("可以通过一键呼救快速拨打号码")
        mDialogCustom_password_sos!!.setDialogconfirmbtn("确定")
        mDialogCustom_password_sos!!.setDialogcancel("取消")
        try {
            if (mDialogCustom_password_sos != null && !mDialogCustom_password_sos!!
                            .isShowing()) {
                mDialogCustom_password_sos!!.show()
            }
        } catch (e: Exception) {
            LogUtils.e("costom_dialog", "---bt dialog erorr---" + e.message)
        }
    }

    /**
     * Type 1 shows the shared loading dialog, creating it with context on first use and replacing
     * its text only when text is non-null. Type 0 hides it if it is showing, and any other type
     * does nothing. Touches outside never cancel it.
     */
    private fun show_swich_progress_dialog(type: Int, context: Activity, text: String?) {
        if (type == 1) {
            if (this.mMyLoadingView == null) {
                this.mMyLoadingView = MyLoadingView(context)
            }
            if (text != null) {
                this.mMyLoadingView!!.setLoadingText(text)
            }
            this.mMyLoadingView!!.setCanceledOnTouchOutside(false)
            if (!this.mMyLoadingView!!.isShowing()) {
                this.mMyLoadingView!!.show()
            }

        } else if (type == 0) {
            if (this.mMyLoadingView != null) {
                if (this.mMyLoadingView!!.isShowing()) {
                    this.mMyLoadingView!!.dismiss()
                }
            }
        }

    }

    /**
     * Re-applies BLE state to the screen: refreshes both pairing dialogs with 0, hides the loading
     * dialog, resets the three switches, refreshes each CarSetView, then repeats the visibility
     * rules from initView. The switch listeners from initView are already attached, so a
     * setChecked that flips a switch runs its listener and sends that switch's command. The rules
     * only set VISIBLE or GONE, so a row hidden here stays hidden until some rule shows it again.
     */
    fun updateView() {
        showBtHIDdialog(0)
        showBtHinidialog(0)

        // The loading dialog is hidden in every case except while the password dialog exists and
        // is showing.
        if (mDialogCustom_password == null || mDialogCustom_password != null && !mDialogCustom_password!!.isShowing()) {
            this.show_swich_progress_dialog(0, this, null)
        }


        (findViewById(R.id.switch_bt_voice_lock) as Switch).setChecked(this.mApplication!!.bleCTools.BT_voice_loack_switch == 0)// voice_lock_switch

        (findViewById(R.id.switch_bt_auto_lock) as Switch).setChecked(this.mApplication!!.bleCTools.BT_auto_loack_switch == 1)// auto_lock_switch
        (findViewById(R.id.switch_bt_tone) as Switch).setChecked(this.mApplication!!.bleCTools.BT_tone_switch == 1)//         tone_switch

        (findViewById(R.id.set_card_autoFlame) as CarSetView).updateView()
        (findViewById(R.id.set_card_carKeyStarType) as CarSetView).updateView()
        (findViewById(R.id.set_card_warnType) as CarSetView).updateView()
        (findViewById(R.id.set_card_carspeedWarnSwitch) as CarSetView).updateView()
        (findViewById(R.id.set_cardaymodeSwitch) as CarSetView).updateView()
        (findViewById(R.id.set_card_wugankongche) as CarSetView).updateView()
        (findViewById(R.id.set_card_autolock) as CarSetView).updateView()
        (findViewById(R.id.set_card_btcall) as CarSetView).updateView()
        (findViewById(R.id.set_card_distance) as CarSetView).updateView()
        (findViewById(R.id.set_card_keydcf) as CarSetView).updateView()
        // For the sensing mode label, a HID switch value of 1 wins; otherwise a connect state of 0
        // reads as audio sensing and any other value as not paired.
        if (this.mApplication!!.yb_card_car_hid_swit == 1) {
            (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("HID感应")
        } else {
            if (this.mApplication!!.yb_card_carbtConnectState == 0) {
                (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("音频感应")
            } else {
                (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("未配对")
            }
        }


        // These blocks apply only when GetVersionNuber() is at least card_jsonversion. For
        // example, with GetVersionNuber() at 2 and card_jsonversion at 3, the warnType row keeps
        // its earlier visibility.
        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            val open = this.mApplication!!.card_startType
        }


        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {
            val card_carFindType = this.mApplication!!.card_carFindType
        }

        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            if (this.mApplication!!.card_warnType == 1) {
                (findViewById(R.id.set_card_warnType) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            // Later rules override earlier ones on the same row. set_card_carKeyStarType is shown
            // here when lookup (10, 0) is 1 but hidden below when (13, 7) is 1, and the warnType
            // row shown above is hidden again for HID devices, so reordering these blocks changes
            // the result. This branch also writes card_carKeyStarType = 1 into the application.
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 0) == 1) {
                (findViewById(R.id.set_card_carKeyStarType) as CarSetView).setVisibility(View.VISIBLE)
                this.mApplication!!.card_carKeyStarType = 1
            }
        }

        // Lookups that return 0 hide their row, and nothing in this method shows these rows again.
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 1) == 0) {
                (findViewById(R.id.set_carnaviSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 2) == 0) {
                (findViewById(R.id.set_cartimeSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 3) == 0) {
                (findViewById(R.id.set_card_carspeedWarnSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 4) == 0) {
                (findViewById(R.id.set_cardaymodeSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(10, 6)
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 7) == 1) {
                (findViewById(R.id.set_card_nfc_433) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(11, 1)
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(11, 2) == 1) {
                (findViewById(R.id.set_card_btcall) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(11, 6) == 1) {
                (findViewById(R.id.set_card_password) as CarSetView).setVisibility(View.VISIBLE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(9, 2) == 1) {
                (findViewById(R.id.set_sos_phone) as RelativeLayout).setVisibility(View.VISIBLE)
            }
        }
        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(11, 7)
        }


        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 4) == 1) {
                (findViewById(R.id.jxs_mode) as RelativeLayout).setVisibility(View
                        .VISIBLE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(9, 3) == 1) {
                (findViewById(R.id.set_carzuodian) as CarSetView).setVisibility(View.VISIBLE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 5) == 1) {
                (findViewById(R.id.contor_mode) as RelativeLayout).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 7) == 1) {
                (findViewById(R.id.set_card_keydcf) as CarSetView).setVisibility(View.VISIBLE)
                (findViewById(R.id.set_card_carKeyStarType) as CarSetView).setVisibility(View.GONE)
            }
        }

        // GetVersionNewstype values 1 and 2 both hide the auto lock row and its hint layout.
        if (this.mApplication != null && (this.mApplication!!.GetVersionNewstype() == 2 || this.mApplication!!.GetVersionNewstype() == 1)) {

            (findViewById(R.id.set_card_autolock) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.rela_updown_hini) as RelativeLayout).setVisibility(View.GONE)

        }

        // For HID devices four rows are hidden and the speed warning row is forced visible,
        // overriding the (10, 3) rule above. set_card_wugankongche is then shown in every case.
        if (this.mApplication != null && this.mApplication!!.IsHIDDevice()) {
            (findViewById(R.id.set_card_yingxiao) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.set_card_warnType) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.set_card_autolock) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.rela_updown_hini) as RelativeLayout).setVisibility(View.GONE)
            (findViewById(R.id.set_card_carspeedWarnSwitch) as CarSetView).setVisibility(View.VISIBLE)
        }

        (findViewById(R.id.set_card_wugankongche) as CarSetView).setVisibility(View.VISIBLE)

    }

    /**
     * Builds the advanced settings password dialog once and shows it on every call. Only callback
     * type 0 checks the entry. On a match with BLE connected, JinXiaoShangSetActivity is started;
     * otherwise a toast reports the connection or password problem.
     */
    fun showPasswordHini() {
        if (this.mDiaLogView_Password == null) {
            this.mDiaLogView_Password = DialogView(this)
            this.mDiaLogView_Password!!.setTitile("高级设置")
            this.mDiaLogView_Password!!.setEdiHini("请输入密码")

            this.mDiaLogView_Password!!.setEdiInputType(128)//密码格式
            this.mDiaLogView_Password!!.setClicklistener(object : DialogView.ClickListenerInterface {

                override fun onclik(stype: Int, wifi_pass: String?) {

                    if (stype == 0) {
                        // The expected password is chosen in three steps: a fixed default when
                        // btSn is empty; otherwise the "set_psw_" + btSn preference if it has at
                        // least three characters; otherwise the last six characters of btSn. The
                        // preference default "0" has length 1, so an unset value falls through to
                        // the suffix. For example, btSn "AB1234567890" with nothing stored expects
                        // "567890".
                        var Password: String? = "123456"

                        if (!TextUtils.isEmpty(mApplication!!.mUserInfo.btSn)) {
                            var password_temp: String? = mApplication!!.spHelper
                                    .getStringParameter(
                                            "set_psw_"
                                                    + mApplication!!.mUserInfo.btSn,
                                            "0")
                            if (!TextUtils.isEmpty(password_temp)
                                    && password_temp!!.length >= 3) {
                                Password = password_temp
                            } else {
                                Password = mApplication!!.mUserInfo.btSn
                                        .substring(mApplication!!.mUserInfo.btSn.length - 6)
                            }
                        }

                        // The comparison ignores case, so a suffix such as "A1B2C3" also matches
                        // "a1b2c3"; an empty entry never matches.
                        if (!TextUtils.isEmpty(wifi_pass) && wifi_pass!!.equals(Password, ignoreCase = true)) {
                            if (mApplication!!.bleCTools.isBleConnect) {
                                var intent: Intent? = Intent(this@CarSetActivity,
                                        JinXiaoShangSetActivity::class.java)
                                intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                this@CarSetActivity.startActivity(intent)
                            } else {
                                Toast.makeText(mApplication,
                                        "蓝牙未连接，请检查蓝牙连接", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(mApplication, "密码不对", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }
        this.mDiaLogView_Password!!.show()

    }

    /**
     * Shows a plain alert saying the vehicle lacks the advanced features, with a single button
     * handled by OpenPermisshiniClickListener.
     */
    fun openPermisshini() {
        val dialog = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("设备未授权")
                .setMessage("车辆未开通高级功能,如需使用高级功能,请联系经销商开通")
                .setNegativeButton("确定",
                        OpenPermisshiniClickListener)

        dialog.show()
    }

    /**
     * Sets each control's starting state from bleCTools and mApplication, then attaches listeners
     * that send numeric commands through sendDistanceAuto or open dialogs and other screens. Each
     * switch gets its checked state before its listener is attached, so this first setChecked
     * sends nothing. The visibility rules in the second half mirror those in updateView.
     */
    private fun initView() {
        (findViewById(R.id.switch_auto_flame) as Switch).setChecked(this.mApplication!!.bleCTools.distance_auto_switch == 0)// lock_auto
        (findViewById(R.id.switch_auto_flame) as Switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // Checked when distance_auto_switch is 0; turning it on sends 4 and off sends
                    // 3.
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        LogUtils.e("xhd", "isChecked = $isChecked")
                        if (isChecked) {// 开关开启
                            mApplication?.bleCTools?.sendDistanceAuto(4)
                        } else {
                            // 当前处于关闭状态
                            mApplication?.bleCTools?.sendDistanceAuto(3)
                        }

                    }
                })

        // The SOS number row shows the "set_sos_phonenumber" preference, or "-" when none is
        // stored.
        val txt_phonenumber = findViewById(R.id.txt_sos_phone) as TextView?
        if (txt_phonenumber != null) {
            var call_name = mApplication?.spHelper?.getStringParameter("set_sos_phonenumber", "-")
            txt_phonenumber.text = call_name
        }

        (findViewById(R.id.jxs_mode) as RelativeLayout)
                .setOnClickListener(SearchTerminalsClickListener(this))

        (findViewById(R.id.contor_mode) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(arg0: View) {
                        val intent = Intent(this@CarSetActivity,
                                EcuSetActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@CarSetActivity.startActivity(intent)
                    }
                })


        (findViewById(R.id.bt_set_item_img) as ImageView)
                .setOnClickListener(HidSppClickListener(this))

        // Same three-way label choice as in updateView, applied once at start-up.
        if (this.mApplication!!.yb_card_car_hid_swit == 1) {
            (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("HID感应")
        } else {
            if (this.mApplication!!.yb_card_carbtConnectState == 0) {
                (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("音频感应")
            } else {
                (findViewById(R.id.text_ganying_mode) as TextView?)?.setText("未配对")
            }

        }


        (findViewById(R.id.switch_bt_voice_lock) as Switch).setChecked(this.mApplication!!.bleCTools.BT_voice_loack_switch == 0)// voice_lock_switch
        (findViewById(R.id.switch_bt_voice_lock) as Switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // This switch is inverted: it shows checked when BT_voice_loack_switch is 0,
                    // turning it off sends 12 and turning it on sends 13.
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (!isChecked) {
                            mApplication?.bleCTools?.sendDistanceAuto(12)

                        } else {
                            mApplication?.bleCTools?.sendDistanceAuto(13)
                        }
                    }
                })

        (findViewById(R.id.switch_bt_auto_lock) as Switch).setChecked(this.mApplication!!.bleCTools.BT_auto_loack_switch == 1)// auto_lock_switch
        (findViewById(R.id.switch_bt_auto_lock) as Switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // Checked when BT_auto_loack_switch is 1; on sends 10, off sends 11.
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (isChecked) {// 开关开启
                            mApplication?.bleCTools?.sendDistanceAuto(10)

                        } else {// 当前处于关闭状态
                            mApplication?.bleCTools?.sendDistanceAuto(11)
                        }
                    }
                })

        (findViewById(R.id.switch_bt_tone) as Switch).setChecked(this.mApplication!!.bleCTools.BT_tone_switch == 1)// tone_switch
        (findViewById(R.id.switch_bt_tone) as Switch)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // Checked when BT_tone_switch is 1; on sends 7, off sends 8.
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (isChecked) {// 开关开启
                            mApplication?.bleCTools?.sendDistanceAuto(7)

                        } else {// 当前处于关闭状态
                            mApplication?.bleCTools?.sendDistanceAuto(8)
                        }
                    }
                })

        (findViewById(R.id.title_black_bar) as TextView).setText("车辆设置")
        (findViewById(R.id.black_title_bar_goback) as ImageView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(arg0: View) {
                        finish()
                    }
                })

        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            val open = this.mApplication!!.card_autoFlame
        }

        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            val open = this.mApplication!!.card_carbtConnect

        }

        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            val open = this.mApplication!!.card_startType

        }
        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            val open = this.mApplication!!.card_carFindType
        }
        // As in updateView, the warnType row is shown only when GetVersionNuber() reaches
        // card_jsonversion and card_warnType is 1; a HID device hides it again further down.
        if (this.mApplication!!.GetVersionNuber() >= this.mApplication!!.card_jsonversion) {

            if (this.mApplication!!.card_warnType == 1) {
                (findViewById(R.id.set_card_warnType) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 0) == 1) {
                (findViewById(R.id.set_card_carKeyStarType) as CarSetView).setVisibility(View.VISIBLE)
                this.mApplication!!.card_carKeyStarType = 1
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 1) == 0) {
                (findViewById(R.id.set_carnaviSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 2) == 0) {
                (findViewById(R.id.set_cartimeSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 3) == 0) {
                (findViewById(R.id.set_card_carspeedWarnSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 4) == 0) {
                (findViewById(R.id.set_cardaymodeSwitch) as CarSetView).setVisibility(View.GONE)
            }
        }
        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(10, 6)
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(10, 7) == 1) {
                (findViewById(R.id.set_card_nfc_433) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(11, 1)
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(11, 2) == 1) {
                (findViewById(R.id.set_card_btcall) as CarSetView).setVisibility(View.VISIBLE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(11, 6) == 1) {
                (findViewById(R.id.set_card_password) as CarSetView).setVisibility(View.VISIBLE)
            }
        }
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(9, 2) == 1) {
                (findViewById(R.id.set_sos_phone) as RelativeLayout).setVisibility(View.VISIBLE)
            }
        }
        if (this.mApplication != null) {
            val device_type = this.mApplication!!.getYiBiaoDeviceMsg(11, 7)
        }


        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 4) == 1) {
                (findViewById(R.id.jxs_mode) as RelativeLayout).setVisibility(View
                        .VISIBLE)
            }
        }

        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 5) == 1) {
                (findViewById(R.id.contor_mode) as RelativeLayout).setVisibility(View.VISIBLE)
            }
        }

        // When (13, 7) is 1, the key row replaces the key start type row, undoing the show from
        // the (10, 0) rule above.
        if (this.mApplication != null) {
            if (this.mApplication!!.getYiBiaoDeviceMsg(13, 7) == 1) {
                (findViewById(R.id.set_card_keydcf) as CarSetView).setVisibility(View.VISIBLE)
                (findViewById(R.id.set_card_carKeyStarType) as CarSetView).setVisibility(View.GONE)
            }
        }

        if (this.mApplication != null && (this.mApplication!!.GetVersionNewstype() == 2 || this.mApplication!!.GetVersionNewstype() == 1)) {

            (findViewById(R.id.set_card_autolock) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.rela_updown_hini) as RelativeLayout).setVisibility(View.GONE)

        }


        if (this.mApplication != null && this.mApplication!!.IsHIDDevice()) {
            (findViewById(R.id.set_card_yingxiao) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.set_card_warnType) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.set_card_autolock) as CarSetView).setVisibility(View.GONE)
            (findViewById(R.id.rela_updown_hini) as RelativeLayout).setVisibility(View.GONE)
            (findViewById(R.id.set_card_carspeedWarnSwitch) as CarSetView).setVisibility(View.VISIBLE)
        }

        (findViewById(R.id.set_card_wugankongche) as CarSetView).setVisibility(View.VISIBLE)

        (findViewById(R.id.set_card_wugankongche) as CarSetView)
                .setOnCarsetCiewOnliclisnner(object : CarSetView.CarsetCiewOnliclisnner {
                    // Both rows open the HID pairing dialog only for callback type 1; other types
                    // are ignored.
                    override fun dialogOnitem(type: Int) {
                        if (type == 1) {
                            showBtHIDdialog(1)
                        }

                    }

                })

        (findViewById(R.id.set_card_carKeyStarType) as CarSetView)
                .setOnCarsetCiewOnliclisnner(object : CarSetView.CarsetCiewOnliclisnner {
                    override fun dialogOnitem(type: Int) {
                        if (type == 1) {
                            showBtHIDdialog(1)
                        }

                    }

                })

        (findViewById(R.id.set_card_password) as CarSetView).setOnClickListener(object : View.OnClickListener {
            // The password row opens the three-digit password dialog; the SOS row below opens the
            // SOS number dialog.
            override fun onClick(v: View?) {
                showCostomDialog_password(this@CarSetActivity)
            }
        })

        (findViewById(R.id.set_sos_phone) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCostomDialog_password_sos(this@CarSetActivity)
            }
        })
    }

    /**
     * Drives the HID pairing dialog. A call with 0 is a refresh and returns when the dialog was
     * never built or isBindHid is false. Any call that finds the dialog showing only updates
     * bind_state and returns. Otherwise the dialog is filled with GetHIDName() and shown with
     * bind_state 0.
     */
    fun showBtHIDdialog(types: Int) {
        if (types == 0 && this.mDialogHIDBT == null) {
            return
        }
        if (types == 0 && this.mApplication != null
                && this.mApplication!!.bleCTools != null
                && !this.mApplication!!.bleCTools.isBindHid) {
            return
        }
        if (this.mDialogHIDBT != null) {
            if (mDialogHIDBT!!.isShowing()) {
                // While the dialog is showing and the HID switch reads 1, state 1 moves to 3 and
                // the dialog stays open, and any other state is reset to 0 and the dialog closed.
                // With the switch at another value nothing changes. For example, a refresh at
                // state 1 leaves the dialog open at 3, and the next refresh closes it.
                if (this.mApplication!!.yb_card_car_hid_swit == 1) {
                    if (this.mDialogHIDBT!!.bind_state == 1) {
                        this.mDialogHIDBT!!.bind_state = 3
                    } else {
                        this.mDialogHIDBT!!.bind_state = 0
                        if (this.mDialogHIDBT!!.isShowing()) {
                            this.mDialogHIDBT!!.dismiss()
                        }
                    }
                }
                return
            }
        }
        var BtShowName = this.mApplication!!.GetHIDName()

        if (mDialogHIDBT == null) {
            mDialogHIDBT = CustomBindDialog(this)
            // setMy_work_mode(1) is applied only on creation; the title, content and buttons are
            // set again on every opening call.
            mDialogHIDBT!!.setMy_work_mode(1)
        }
        mDialogHIDBT!!.setDialogTitle("HID感应连接")
        mDialogHIDBT!!.setCanceledOnTouchOutside(false)// 设置除对话框外点击无效
        mDialogHIDBT!!.bind_state = 0
        mDialogHIDBT!!.setDialogContent(
                "是否配对HID感应车辆:" + BtShowName + ",配对后解绑车辆请同步清除手机蓝牙的配对")
        mDialogHIDBT!!.setDialogconfirmbtn("下一步")

        mDialogHIDBT!!.setDialogcancel("取消")
        try {
            if (!mDialogHIDBT!!.isShowing()) {
                mDialogHIDBT!!.show()
            }
        } catch (e: Exception) {
            LogUtils.e("mDialogHIDBT", "---bt showBtHIDdialog erorr---"
                    + e.message)
        }

    }

    /**
     * Asks bleCTools for a profile proxy. When a connected device's name equals GetBtName()
     * exactly, it records "sp_location_carbt_bind" = 1, moves the audio dialog to state 3 and
     * removes the HID pairing. A null list, an empty list or no match leaves everything unchanged.
     */
    private fun checkBt() {
        if (this.mApplication != null
                && this.mApplication!!.bleCTools != null) {
            this.mApplication!!.bleCTools.getConnectBt(object : BluetoothProfile.ServiceListener {

                override fun onServiceDisconnected(profile: Int) {
                }

                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    var devices = proxy.connectedDevices
                    if (devices != null && devices
                                    .size > 0) {// 蓝牙适配器已连接设备集合 (已配对且已连接)
                        var count = devices.size
                        var is_connect: Boolean = false
                        // The loop stops at the first device whose non-empty name matches; devices
                        // without a name are skipped.
                        for (i: Int in 0..count - 1) {
                            var devicesiTem: BluetoothDevice? = devices.get(i)
                            var name: String? = devicesiTem?.getName()
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(mApplication!!.GetBtName())) {
                                    // 与我们的设备已连接
                                    is_connect = true
                                    break
                                }
                            }
                        }

                        if (is_connect) {
                            mApplication!!.spHelper
                                    .setParameter("sp_location_carbt_bind", 1)
                            mDialogBT_SPP?.bind_state = 3
                            mApplication!!.bleCTools.removePairDeviceHID()
                        }

                    }

                }
            })
        }
    }

    /**
     * Drives the audio sensing dialog. A call with 0 does nothing unless the dialog already exists
     * or BindingDeviceActivity.Is_binded_finsh is set. A call with 1 clears the gate flag so the
     * dialog can open, while null and other values pass through without clearing it.
     */
    fun showBtHinidialog(types: Int?) {
        if ((types == null || types.toInt() != 0 || this.mDialogBT_SPP != null || BindingDeviceActivity.Is_binded_finsh)) {

            if (types != null && types.toInt() == 1) {
                IsshowBtHinidialog = false
            }

            // Once the dialog exists, connect state is 0 and the gate is set, calls only advance
            // the dialog. At state 1 it moves to 3 and removes HID pairing when binding is not
            // finished, or runs checkBt when it is. At state 3, and only while binding is not
            // finished, it is reset to 0 and closed. The method then returns without reopening
            // anything.
            if (this.mDialogBT_SPP !== null && this.mApplication!!.yb_card_carbtConnectState == 0 && IsshowBtHinidialog) {
                if (mDialogBT_SPP != null && mDialogBT_SPP!!.bind_state == 1) {


                    if (!BindingDeviceActivity.Is_binded_finsh) {
                        mDialogBT_SPP!!.bind_state = 3
                        mApplication!!.bleCTools.removePairDeviceHID()
                    } else {
                        checkBt()
                    }

                } else {
                    if (!BindingDeviceActivity.Is_binded_finsh
                            && mDialogBT_SPP != null && mDialogBT_SPP!!.bind_state == 3) {
                        mDialogBT_SPP!!.bind_state = 0
                        if (mDialogBT_SPP!!.isShowing()) {
                            mDialogBT_SPP!!.dismiss()
                        }
                    }
                }
                return
            }
            // In a call with 1 the gate was just cleared, so the branch above is skipped and
            // execution reaches here with the gate false. In every other call the gate is true and
            // the method stops here, which blocks repeat openings.
            if (IsshowBtHinidialog) {
                return
            }
            IsshowBtHinidialog = true
            var BtShowName = this.mApplication?.GetBtName()
            if (mDialogBT_SPP == null) {
                mDialogBT_SPP = CustomBindDialog(this)

            }
            mDialogBT_SPP!!.setDialogTitle("音频感应")
            mDialogBT_SPP!!.setCanceledOnTouchOutside(false)// 设置除对话框外点击无效
            // Each opening resets bind_state to 0, so progress from an earlier opening is not
            // carried over.
            mDialogBT_SPP!!.bind_state = 0
            mDialogBT_SPP!!.setDialogContent(
                    "切换音频感应需要连接车辆蓝牙:" + BtShowName + ",取消HID配对,是否进行设置？")
            mDialogBT_SPP!!.setDialogconfirmbtn("下一步")

            mDialogBT_SPP!!.setDialogcancel("取消")
            try {
                if (mDialogBT_SPP != null && !mDialogBT_SPP!!.isShowing()) {
                    mDialogBT_SPP!!.show()
                }
            } catch (e: Exception) {
                LogUtils.e(" mDialogBT_SPP?", "---bt showBtHinidialog erorr---"
                        + e.message)
            }

        }

    }


    /**
     * Wires the second group of controls: a long press for HID pairing, the auto flame and auto
     * lock rows chosen by device name and version, the lock button, the distance popup, the
     * Bluetooth power screen and the firmware update row.
     */
    private fun init() {

        (findViewById(R.id.text_jiange) as TextView)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(arg0: View): Boolean {
                        if (mApplication != null
                                && mApplication!!.bleCTools != null) {
                            // With BLE disconnected, a long press only shows a toast. When
                            // connected, it opens the HID dialog only if lookup (11, 5) is 1.
                            if (!mApplication!!.bleCTools.isBleConnect) {
                                ToastUtils.showMsg(mApplication, "车辆蓝牙未连接，请到车况界面刷新蓝牙连接", Gravity.CENTER)

                                return false
                            }
                        }

                        if (mApplication != null
                                && mApplication!!.getYiBiaoDeviceMsg(11, 5) == 1) {
                            showBtHIDdialog(1)
                        } else {
                            ToastUtils.showMsg(mApplication, "该版本不支持此功能", Gravity.CENTER)
                        }
                        // Every path returns false, so the long press is reported as not handled.
                        return false
                    }
                })


        // The auto flame row is hidden when GetVersionChar(9) is positive, but a device name
        // starting with one of the five "B2-00x" prefixes below shows it again. Otherwise,
        // GetVersionChar(8) equal to 1 relabels the switch and hides the row.
        if (this.mApplication!!.GetVersionChar(9) > 0) {
            (findViewById(R.id.lin_auto_flame) as View).setVisibility(View.GONE)
        }

        (findViewById(R.id.lin_auto_lock) as View).setVisibility(View.VISIBLE)
        if (this.mApplication!!.GetDevices().startsWith(
                        "B2-001")
                || this.mApplication!!.GetDevices().startsWith(
                        "B2-002")
                || this.mApplication!!.GetDevices().startsWith(
                        "B2-003")
                || this.mApplication!!.GetDevices().startsWith(
                        "B2-004")
                || this.mApplication!!.GetDevices().startsWith(
                        "B2-005")) {
            (findViewById(R.id.lin_auto_flame) as View).setVisibility(View.VISIBLE)

            (findViewById(R.id.app_auto_switch_txt) as TextView).setText("APP感应开关")
        } else if (this.mApplication!!.GetVersionChar(8) == 1) {
            (findViewById(R.id.app_auto_switch_txt) as TextView).setText("无感控车")
            (findViewById(R.id.app_autotxt_hini) as View).setVisibility(View.GONE)
            (findViewById(R.id.lin_auto_flame) as View).setVisibility(View.GONE)
        }
        (findViewById(R.id.imag_betery_lock) as ImageView)
                .setOnClickListener(object : View.OnClickListener {

                    override fun onClick(arg0: View) {
                        if (mApplication != null) {

                            // The lock icon sends command 9 directly, with no confirmation step.
                            mApplication!!.bleCTools?.sendDistanceAuto(9)

                        }
                    }
                })
        (findViewById(R.id.lin_lock_distance) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showDistancePopWindow(findViewById(R.id.txt_lock_distance) as TextView)
                    }

                })
        (findViewById(R.id.lin_btpower) as LinearLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(arg0: View) {
                        val intent = Intent(
                                this@CarSetActivity,
                                BtSetActivity::class.java)
                        this@CarSetActivity.startActivity(intent)
                    }
                })

        // Devices without Bluetooth OTA hide the update row. Others show GetDevices() as the
        // version text and open the update flow through UpdateClickListener.
        if (!this.mApplication!!.IsBTota()) {

            (findViewById(R.id.lin_btota) as View).setVisibility(View.GONE)
        } else {

            (findViewById(R.id.txt_ota_version) as TextView).setText(this.mApplication!!
                    .GetDevices())

            (findViewById(R.id.lin_btota) as View).setOnClickListener(UpdateClickListener(this))
        }

    }

    /**
     * Re-reads the settings JSON on every resume, forces card_warnType to 0 for HID devices,
     * refreshes the permission dialog if it is open and calls sendEventSate(29, 1).
     */
    override fun onResume() {
        super.onResume()
        var  jsontxt = this.mApplication!!.spHelper
                .getStringParameter("sp_json_type", "default")
        if (jsontxt != "default") {
            try {
                this.mjsonUpdate = JSONObject(jsontxt)
                this.mApplication!!.card_jsonversion = this.mjsonUpdate!!.optInt("card_jsonversion", 0)

                // Defaults here are 0 rather than the 1 used in onCreate, so with
                // {"card_jsonversion":3} stored, card_autoFlame, card_warnType and card_startType
                // end at 0 after resume. This read also fills card_carspeedWarnSwitch and
                // card_carBarrellock and leaves card_carFindType untouched.
                this.mApplication!!.card_autoFlame = this.mjsonUpdate!!.optInt(
                        "card_autoFlame", 0)
                this.mApplication!!.card_warnType = this.mjsonUpdate!!.optInt(
                        "card_warnType", 0)

                // card_carBarrellock is taken from the JSON only while it is still 0, so a nonzero
                // value already in the application is kept.
                if (this.mApplication!!.card_carBarrellock == 0) {
                    this.mApplication!!.card_carBarrellock = this.mjsonUpdate!!
                            .optInt("card_carBarrellock", 0)
                }

                this.mApplication!!.card_carbtConnect = this.mjsonUpdate!!
                        .optInt("card_carbtConnect", 0)
                this.mApplication!!.card_startType = this.mjsonUpdate!!.optInt(
                        "card_startType", 0)
                this.mApplication!!.card_carspeedWarnSwitch = this.mjsonUpdate!!
                        .optInt("card_carspeedWarnSwitch", 0)
                LogUtils.i("CarSet", "-----mjsonUpdate---- $mjsonUpdate")
            } catch (e: Exception) {
                LogUtils.e("CarSet", "-----mjsonUpdate----" + e.message)
            }

        }
        // Runs after the JSON read, so a HID device always ends with card_warnType 0 whatever the
        // JSON says.
        if (this.mApplication != null && this.mApplication!!.IsHIDDevice()) {
            this.mApplication!!.card_warnType = 0
        }

        // updateState runs only when the permission dialog exists and is currently showing.
        if (mCustomPromissDialog != null) {
            if (mCustomPromissDialog!!.isShowing) {
                mCustomPromissDialog!!.updateState()
            }
        }
        this.mApplication!!.bleCTools?.sendEventSate(29, 1)

    }

    /**
     * Releases the OTA manager if one was created, unregisters the BLE listener under the same
     * localClassName key used in onCreate, and clears the isBindHid flag held by bleCTools.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this.mOTAManager != null) {
            this.mOTAManager!!.release()
        }
        this.mApplication!!.bleCTools.unregistBleLissenner(mBleLisernner,
                this.localClassName)
        // With isBindHid false, a showBtHIDdialog(0) refresh returns before touching the dialog.
        this.mApplication!!.bleCTools.isBindHid = false // 解绑定
    }

    /**
     * 弹框选择距离
     */
    private fun showDistancePopWindow(view: View) {

        // Without a BLE connection only a toast is shown, and the popup is neither created nor
        // shown.
        if (!this.mApplication!!.bleCTools.isBleConnect) {
            ToastUtils.showMsg(this, "蓝牙未连接", Gravity.CENTER)
            return
        }

        // The popup is created only once, so its anchor stays the view passed on the first
        // successful call.
        if (mDistancePop == null) {
            mDistancePop = PopupMenu(this, view)
            mDistancePop!!.getMenuInflater().inflate(R.menu.distance_menu, mDistancePop!!.getMenu())
            mDistancePop!!.setOnMenuItemClickListener(
                    menuItemClickListener)
        }
        mDistancePop!!.show()
    }

    private val menuItemClickListener: PopupMenu.OnMenuItemClickListener = object : PopupMenu.OnMenuItemClickListener {
        // Far, mid and near send 2, 1 and 0. The success toast appears before the command is sent,
        // and any other item id sends nothing. Every case returns false.
        override fun onMenuItemClick(item: MenuItem): Boolean {
            val btnId = item.itemId
            when (btnId) {
                R.id.menu_far -> {

                    ToastUtils.showMsg(this@CarSetActivity, "设置成功", Gravity.CENTER)
                    mApplication!!.bleCTools.sendDistanceAuto(2)
                }

                R.id.menu_mid -> {

                    ToastUtils.showMsg(this@CarSetActivity, "设置成功", Gravity.CENTER)

                    mApplication!!.bleCTools.sendDistanceAuto(1)
                }


                R.id.menu_near -> {

                    ToastUtils.showMsg(this@CarSetActivity, "设置成功", Gravity.CENTER)
                    mApplication!!.bleCTools.sendDistanceAuto(0)
                }
                else -> {
                }
            }
            return false
        }
    }

    /**
     * Property initialisers run in declaration order during construction, before onCreate, so this
     * listener already exists when onCreate registers it even though it is declared further down.
     */
    private val mBleLisernner: BleCTools.BleLissenner = CarSetBleListener(this)

    /**
     * On API 23 and above, when storage write permission is missing, fills the permission dialog
     * with a single storage entry under code 33 and shows it. Nothing happens when the permission
     * is held or on older versions.
     */
    private fun initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (mCustomPromissDialog == null) {
                    mCustomPromissDialog = CustomPromissDialog(this)
                }
                mCustomPromissDialog!!.cleandatelist()
                mCustomPromissDialog!!.setDialogTitle("储存权限申请")
                mCustomPromissDialog!!.setCancelable(true)
                mCustomPromissDialog!!.setDialogPrimiss_mode(1)
                mCustomPromissDialog!!.setDialogContent(this.getResources().getString(R.string.app_name) + "需要储存权限才能使用相关功能")
                mCustomPromissDialog!!
                        .addPermiss(
                                "储存权限",
                                "用于更新和升级--始终允许",
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                33, 0)
                mCustomPromissDialog!!.showDialog()
            }
        }
    }

    /**
     * Codes 32 to 35 are passed to the permission dialog as 1 for granted or 0 otherwise, and an
     * empty grantResults counts as denied. All other codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 32) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog!!.setPermissState(32, 1)
            } else {
                mCustomPromissDialog!!.setPermissState(32, 0)
            }
        } else if (requestCode == 35) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog!!.setPermissState(35, 1)
            } else {
                mCustomPromissDialog!!.setPermissState(35, 0)
            }
        } else if (requestCode == 34) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog!!.setPermissState(34, 1)
            } else {
                mCustomPromissDialog!!.setPermissState(34, 0)
            }
        } else if (requestCode == 33) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog!!.setPermissState(33, 1)
            } else {
                mCustomPromissDialog!!.setPermissState(33, 0)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

}
