/*
 * Shows a Bluetooth settings screen for a vehicle controller and sends the user's changes through
 * the application's bleCTools. Data arrives in the read_BleEBA2_date array: init reads the
 * speed-limit flag from it, and the registered mIBleDateCallback refreshes the voltage fields, the
 * radio group and the mileage ratio whenever new data is received. Changes go out as bleCTools
 * commands. The speed-limit switch, the battery popup and the speed-tuning buttons send at once.
 * Voltage, factory reset and mileage ratio first pass through one shared CustomDialog, whose
 * confirm handler acts on the type stored by the most recent showmDialogBleDatedialog call.
 */
package com.jaltato.hbcar.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.jaltato.hbcar.R
import com.jaltato.hbcar.interfaces.IBleDateCallback
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.utils.ToastUtils
import com.jaltato.hbcar.views.BtSetBrterryWindow
import com.jaltato.hbcar.views.CarSetView
import com.jaltato.hbcar.views.CustomDialog

import java.math.BigDecimal

/*
    蓝牙设置界面

 */
class BtSetActivity : BaseActivity() {
    /**
     * Held in tenths of a volt, both when read from the device and when parsed from input, so
     * 546.0 is displayed as 54.6.
     */
    var voltage_full: Double = 0.0//缓存设置的电压
    /**
     * Same tenths-of-a-volt scale as voltage_full. It must be more than 20 below voltage_full
     * before the confirm dialog opens.
     */
    var voltage_under: Double = 0.0//缓存设置的电压
    /**
     * Copied from byte 1 of read_BleEBA2_date. Any nonzero value makes the voltage hint text show
     * the longer busy wording.
     */
    var state: Int = 0 //FF代表正在设置，0代表空闲
    /**
     * Read from byte 8 as 0..255 and shown as a tenth, so a stored 15 displays as "1:1.5".
     */
    var limiter_number: Double = 0.0//里程比例，乘以10保存
    /**
     * Only 0 and 1 are handled. Every event-12 value sent in pulse mode is 16 above the value sent
     * in common mode.
     */
    var limi_speech_pro: Int = 0//常规模式默认0，脉冲模式默认1
    /**
     * Taken from the "isShow" extra and true when the extra is absent. It decides whether the
     * speed-tuning and mileage-reset controls are wired or hidden.
     */
    private var IsshowOther:Boolean = false
    /**
     * Created once on the first showmDialogBleDatedialog call and reused for every later dialog
     * type.
     */
    private var mDialogBleDate: CustomDialog? = null
    /**
     * Flips on each press of refresh_speech. If it is still true when the activity is destroyed, a
     * save command is sent.
     */
    private var isSave = false //true为保存调速，false为开始调速
    /**
     * Read from the "show_mode" extra with default 0. Zero hides the mileage and battery rows in
     * init.
     */
    private var show_mode: Int? = 0//编程模式，为0时隐藏里程和电池配置
    //1代表电压，2代表出厂，3代表里程比例，255代表初始提示
    private var mDialogOnlickType: Int = 0
    /**
     * Built in init. Its click listener relies on bleCTools.beterry_number already holding the
     * chosen index.
     */
    private var mBtSetBrterryWindow: BtSetBrterryWindow? = null

    /**蓝牙数据回调接口 */
    private val mIBleDateCallback = object : IBleDateCallback {
        // Reads the busy flag on the calling thread, then posts two UI blocks: one refreshes the
        // voltage fields and the radio group, the other refreshes the mileage ratio label.
        override fun ble_rcv_BEA2(date: ByteArray) {
            state = mApplication?.bleCTools?.read_BleEBA2_date!![1].toInt()
            //0表示不忙，让用户可以编辑
            runOnUiThread {
                // Both values come back in tenths and overwrite the cached fields, so a later
                // confirm reuses them for any input box left empty.
                voltage_full = mApplication?.bleCTools?.BleVoltageByteToDouble(0)!!
                voltage_under = mApplication?.bleCTools?.BleVoltageByteToDouble(1)!!
                var txt = findViewById<EditText>(R.id.edi_voltage_ele_under)
                txt.setText((voltage_under / 10).toString())
                txt = findViewById<EditText>(R.id.edi_voltage_ele_full)
                txt.setText((voltage_full / 10).toString())
                //判断当前控制器类型，只对该控制器生效这个功能
                if(mApplication?.getYiBiaoDeviceMsg(11,3)==1){
                    // Repeats init's visibility rule after each data update: the group shows only
                    // when getYiBiaoDeviceMsg(11,3) returns 1.
                    var radioGroup = findViewById<RadioGroup>(R.id.car_set_radioGrop)
                    radioGroup.visibility = View.VISIBLE
                }else{
                    var radioGroup = findViewById<RadioGroup>(R.id.car_set_radioGrop)
                    radioGroup.visibility = View.GONE
                }
                // Re-selects the button matching limi_speech_pro. check() fires
                // mRadioGroupChangeListener, which stores the same value again.
                if (limi_speech_pro == 0){
                    findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_common)
                }else if (limi_speech_pro == 1){
                    findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_maichong)
                }
            }
            //查询里程比例
            runOnUiThread {
                //8代表里程 0.1
                limiter_number=(mApplication?.bleCTools?.read_BleEBA2_date!![8].toInt() and 0xFF).toDouble()
                // Byte 8 is masked with 0xFF so values above 127 stay positive; a stored 200 reads
                // back as 200 and shows "1:20.0". The view is null-checked before use.
                var  txt_mili=findViewById<TextView>(R.id.txt_mili)
                if (txt_mili!=null){
                    txt_mili.setText("1:" + limiter_number / 10);
                }
            }
        }
    }

    /**切换常规/脉冲调速模式 */
    private val mRadioGroupChangeListener = object : RadioGroup.OnCheckedChangeListener{
        // Only records the selected mode and sends nothing. The next battery choice or speed-limit
        // toggle picks up the new value.
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when(checkedId){
                R.id.car_set_radiobtn_common ->{
                    limi_speech_pro = 0
                }
                R.id.car_set_radiobtn_maichong ->{
                    limi_speech_pro = 1
                }
            }
        }
    }

    private val mPopWindowClikeLisenner = object : BtSetBrterryWindow.PopWindowClikeLisenner {
        // The type argument is ignored. The branch is chosen from bleCTools.beterry_number. Each
        // branch sets the label, sends event 12 for the matching mode (only when
        // getYiBiaoDeviceMsg(11,3) is 1), then sends the pack voltage.
        override fun onWindowClike(type: Int) {
            // Indexes 0–2 are lead-acid and 3–5 lithium. Indexes 0 and 3 map to 48, 1 and 4 to 60,
            // 2 and 5 to 72. The event values are 2/3/4 in common mode and 18/19/20 in pulse mode.
            if (mApplication?.bleCTools?.beterry_number == 0) {
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸48V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 2)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 18)
                    }
                }
                // Blocks the calling thread for 300 ms between the mode event and
                // sendBeterryNumber. Any exception ends the branch silently.
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 48)
                } catch (e: Exception) {

                }
            } else if (mApplication?.bleCTools?.beterry_number == 1) {
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸60V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 3)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 19)
                    }
                }
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 60)
                } catch (e: Exception) {

                }
            } else if (mApplication?.bleCTools?.beterry_number == 2) {
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸72V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 4)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 20)
                    }
                }
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 72)
                } catch (e: Exception) {

                }
            } else if (mApplication?.bleCTools?.beterry_number == 3) {
                // Lithium choices send the same event values and voltage as the lead-acid choice
                // of equal voltage. Only the label text differs.
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池48V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 2)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 18)
                    }
                }
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 48)
                } catch (e: Exception) {

                }
            } else if (mApplication?.bleCTools?.beterry_number == 4) {
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池60V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 3)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 19)
                    }
                }
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 60)
                } catch (e: Exception) {

                }
            } else if (mApplication?.bleCTools?.beterry_number == 5) {
                findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池72V"
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (limi_speech_pro == 0){
                        mApplication?.bleCTools?.sendEventSate(12, 4)
                    }else if (limi_speech_pro == 1){
                        mApplication?.bleCTools?.sendEventSate(12, 20)
                    }
                }
                try {
                    Thread.sleep(300)
                    mApplication?.bleCTools?.sendBeterryNumber(0, 72)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Reads the extras before init because init uses show_mode and IsshowOther to decide what to
     * show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_set)
        ImmersionBar.with(this)
            .init()

        // Defaults to true, so an intent without "isShow" shows the speed-tuning controls.
        IsshowOther = intent.getBooleanExtra("isShow", true)
        show_mode = intent.getIntExtra("show_mode", 0)
        init()
        // The callback is registered before readBleEBA2 is called, so a reply delivered through
        // the callback can reach it.
        mApplication?.bleCTools?.regisIBleDateCallback(mIBleDateCallback)
        mApplication?.bleCTools?.readBleEBA2()
    }


    private fun init() {
        // The null check covers the nullable Int. Only 0 hides the rows; any other mode leaves
        // them visible.
        if (show_mode != null && show_mode == 0) {//不是编程模式，该功能隐藏
            var re_change_miler = findViewById<RelativeLayout>(R.id.rel_militer)
            re_change_miler.visibility = View.GONE
            var re_change_power_beterry = findViewById<RelativeLayout>(R.id.power_config)
            re_change_power_beterry.visibility = View.GONE
        }

        //无感控车卡片，非后桩且不是HB-511的板子设置为显示
        if (mApplication?.GetVersionNewstype() == 2 || mApplication?.GetVersionNewstype() == 1) {
            // The card becomes visible only for version type 1 or 2, when IsHouZhuang() is false
            // and the device is not "HB-511". Otherwise it keeps its layout default.
            if (!mApplication!!.IsHouZhuang() && !mApplication?.GetDevices().equals("HB-511")) {
                val wuganview: CarSetView = findViewById(R.id.set_card_wugankongche)
                wuganview.visibility = View.VISIBLE
            }
        }

        /**查询是否开启 速度限制 */
        val limit_speech = findViewById<Switch>(R.id.limit_speech)
        // Byte 13 is masked to its low four bits, so the result is 0..15 and the switch is on only
        // when that nibble is 0. For example, 0x30 turns it on and 0x31 leaves it off. It needs
        // read_BleEBA2_date to hold at least 14 bytes.
        limit_speech.isChecked =
            (mApplication?.bleCTools?.read_BleEBA2_date!![13].toInt() and 0x0F).toByte() <= 0x00
        findViewById<Switch>(R.id.limit_speech).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val limit_speech = findViewById<Switch>(R.id.limit_speech)
                // Skips changes not made by a touch, so setting isChecked from code sends nothing
                // to the device.
                if (!limit_speech.isPressed) {
                    return
                }
                // When getYiBiaoDeviceMsg(11,3) is 1, event 12 carries 0/1 in common mode or 16/17
                // in pulse mode for on/off. Otherwise sendDistanceAuto gets 2 for on and 0 for
                // off.
                if (mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
                    if (isChecked){
                        if (limi_speech_pro == 0){
                            mApplication?.bleCTools?.sendEventSate(12, 0)
                        }else if (limi_speech_pro == 1){
                            mApplication?.bleCTools?.sendEventSate(12, 16)
                        }
                    }else{
                        if (limi_speech_pro == 0){
                            mApplication?.bleCTools?.sendEventSate(12, 1)
                        }else if (limi_speech_pro == 1){
                            mApplication?.bleCTools?.sendEventSate(12, 17)
                        }
                    }
                }else{
                    if (isChecked)
                        mApplication?.bleCTools?.sendDistanceAuto(2)
                    else
                        mApplication?.bleCTools?.sendDistanceAuto(0)
                }
            }
        })

        /**只有特定控制器才显示常规/脉冲调速选择 */
        if(mApplication?.getYiBiaoDeviceMsg(11,3) == 1){
            // Applies the same rule the data callback applies, so the group looks right before any
            // data arrives.
            var radioGroup = findViewById<RadioGroup>(R.id.car_set_radioGrop)
            radioGroup.visibility = View.VISIBLE
        }else{
            var radioGroup = findViewById<RadioGroup>(R.id.car_set_radioGrop)
            radioGroup.visibility = View.GONE
        }
        if (limi_speech_pro == 0){
            findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_common)
        }else if (limi_speech_pro == 1){
            findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_maichong)
        }
        findViewById<RadioGroup>(R.id.car_set_radioGrop).setOnCheckedChangeListener(mRadioGroupChangeListener)
        // Shows the caution notice on every open. Because this is the first call, it also creates
        // the shared dialog and its confirm listener.
        showmDialogBleDatedialog(255)
        //出厂重置
        var rel_reset_factry = findViewById<RelativeLayout>(R.id.rel_reset_factry)
        if (rel_reset_factry != null) {
            rel_reset_factry.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The return value of readBleEBA2 doubles as a version flag. A value of 2
                    // refuses the action with a toast; any other value opens the confirm dialog.
                    var version_flag = mApplication?.bleCTools?.readBleEBA2()
                    if (version_flag == 2) {
                        ToastUtils.showMsg(this@BtSetActivity, "当前版本不支持，请更新到最新版本", Gravity.CENTER)
                    } else {
                        showmDialogBleDatedialog(2)
                    }
                }
            })
        }


        /**里程设置*/
        var rel_militer = findViewById<RelativeLayout>(R.id.rel_militer)
        if (rel_militer != null) {
            rel_militer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var version_flag = mApplication?.bleCTools?.readBleEBA2()
                    if (version_flag == 2) {
                        ToastUtils.showMsg(this@BtSetActivity, "当前版本不支持，请更新到最新版本", Gravity.CENTER)
                    } else {
                        showmDialogBleDatedialog(3)
                    }
                }
            })
        }

        // Turning the switch on reveals the voltage panel. The OK button is hidden when
        // readBleEBA2 returns 2. Turning it off hides the panel and button and resets the hint
        // text.
        var electric_switch = findViewById<Switch>(R.id.voltage_ele_switch)
        electric_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    var lin = findViewById<LinearLayout>(R.id.lin_voltage_ele)
                    lin?.visibility = View.VISIBLE
                    val version_flag = mApplication?.bleCTools?.readBleEBA2()
                    if (version_flag == 2) {
                        var btn = findViewById<Button>(R.id.btn_voltage_ele_ok)
                        btn?.visibility = View.GONE
                        ToastUtils.showMsg(this@BtSetActivity, "当前版本不支持，请更新到最新版本", Gravity.CENTER)
                    } else {
                        var btn = findViewById<Button>(R.id.btn_voltage_ele_ok)
                        btn?.visibility = View.VISIBLE
                    }
                    // Re-reads byte 1 here instead of relying on the last callback. A nonzero
                    // state selects the hint wording that ends with "current voltage".
                    state = mApplication?.bleCTools?.read_BleEBA2_date!![1].toInt()
                    //如果处于正在设置的状态
                    if (state != 0) {
                        var vcoltger = findViewById<TextView>(R.id.txt_voltage_ele_hini)
                        if (vcoltger != null)
                            vcoltger.setText("配置电压显示格数，满电电压>欠压;当前电压：")
                    } else {
                        var vcoltger = findViewById<TextView>(R.id.txt_voltage_ele_hini)
                        if (vcoltger != null)
                            vcoltger.setText("配置电压显示格数，满电电压>欠压")
                    }
                } else {
                    var lin = findViewById<LinearLayout>(R.id.lin_voltage_ele)
                    lin?.visibility = View.GONE
                    var btn = findViewById<Button>(R.id.btn_voltage_ele_ok)
                    btn?.visibility = View.GONE
                    var vcoltger = findViewById<TextView>(R.id.txt_voltage_ele_hini)
                    if (vcoltger != null)
                        vcoltger.setText("配置电压显示格数，满电电压>欠压")
                }
            }
        })

        // 确认电压配置
        var btn_beterry = findViewById<Button>(R.id.btn_voltage_ele_ok)
        if (btn_beterry != null) {
            btn_beterry.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {

                        // An empty field keeps the cached value. Input is parsed with BigDecimal
                        // and scaled by 10, so "54.6" becomes 546.0. Text that is not a number
                        // throws, and the empty catch drops the click.
                        var txt = findViewById<EditText>(R.id.edi_voltage_ele_full)
                        if (!TextUtils.isEmpty(txt.text)) {
                            val s = findViewById<EditText>(R.id.edi_voltage_ele_full).text.toString()
                            val bd = BigDecimal(s)
                            voltage_full = bd.toDouble() * 10.0;
                        }
                        txt = findViewById<EditText>(R.id.edi_voltage_ele_under)
                        if (!TextUtils.isEmpty(txt.text)) {
                            val s = findViewById<EditText>(R.id.edi_voltage_ele_under).text.toString()
                            val bd = BigDecimal(s)
                            voltage_under = bd.toDouble() * 10.0
                        }

                        // The limits are in tenths: 2000 is 200 V and 20 is 2 V. For example, full
                        // 54.6 and under 42.0 give 546 and 420, which pass every check with a gap
                        // of 126, so the type-1 dialog opens.
                        if (voltage_full >= 2000 || voltage_under >= 2000) {
                            ToastUtils.showMsg(
                                getApplication(),
                                "电压设置过大，不能超过200V",
                                Gravity.CENTER
                            )
                        } else if (voltage_full <= 20 || voltage_under <= 20) {
                            ToastUtils.showMsg(getApplication(), "电压设置过小", Gravity.CENTER)
                        } else if (voltage_full - voltage_under <= 20)
                            ToastUtils.showMsg(getApplication(), "满电必须大于欠压2V以上", Gravity.CENTER)
                        else
                            showmDialogBleDatedialog(1)
                    } catch (e: Exception) {

                    }
                }
            })
        }

        // The popup's listener must be attached before the label's click can open it.
        mBtSetBrterryWindow = BtSetBrterryWindow(this)
        mBtSetBrterryWindow!!.SetOnClikLisennr(mPopWindowClikeLisenner)
        // Sets the label to match the index currently held in bleCTools. An index outside 0–5
        // leaves the layout text unchanged.
        if (mApplication?.bleCTools?.beterry_number == 0) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸48V"
        } else if (mApplication?.bleCTools?.beterry_number == 1) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸60V"
        } else if (mApplication?.bleCTools?.beterry_number == 2) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "铅酸72V"
        } else if (mApplication?.bleCTools?.beterry_number == 3) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池48V"
        } else if (mApplication?.bleCTools?.beterry_number == 4) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池60V"
        } else if (mApplication?.bleCTools?.beterry_number == 5) {
            findViewById<TextView>(R.id.txt_power_beterry)!!.text = "锂电池72V"
        }

        // Opens the battery popup anchored below the label.
        findViewById<TextView>(R.id.txt_power_beterry)!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                mBtSetBrterryWindow!!.showAsDropDown(findViewById<TextView>(R.id.txt_power_beterry))
            }
        })

        // isSave is still false here, so the first branch below only applies if the field was
        // changed before init ran.
        if(IsshowOther) {
            if (isSave) {
                findViewById<Button>(R.id.refresh_speech)?.setText("保存调速")
                var lin = findViewById<LinearLayout>(R.id.lin_speech)
                lin.visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.refresh_speech)?.setText("开始调速")
                var lin = findViewById<LinearLayout>(R.id.lin_speech)
                lin.visibility = View.GONE
            }

            // Each press toggles isSave and the speed panel. Entering tuning sends sendMileSet(1);
            // saving sends sendMileSet(2).
            findViewById<Button>(R.id.refresh_speech).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isSave) {
                        isSave = false
                        findViewById<Button>(R.id.refresh_speech)?.setText("开始调速")
                        var lin = findViewById<LinearLayout>(R.id.lin_speech)
                        lin.visibility = View.GONE
                        mApplication?.bleCTools?.sendMileSet(2)
                        Toast.makeText(this@BtSetActivity, "保存调速", Toast.LENGTH_SHORT).show()
                    } else {
                        isSave = true
                        findViewById<Button>(R.id.refresh_speech)?.setText("保存调速")
                        var lin = findViewById<LinearLayout>(R.id.lin_speech)
                        lin.visibility = View.VISIBLE
                        mApplication?.bleCTools?.sendMileSet(1)
                        Toast.makeText(this@BtSetActivity, "开始调速", Toast.LENGTH_SHORT).show()
                    }
                }
            })

            // Each press sends sendMileSet(3), paired with the "speed up" toast. It is not gated
            // on isSave.
            findViewById<ImageView>(R.id.add).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mApplication?.bleCTools?.sendMileSet(3)
                    Toast.makeText(this@BtSetActivity, "调速加", Toast.LENGTH_SHORT).show()
                }
            })

            // Each press sends sendMileSet(4), paired with the "speed down" toast.
            findViewById<ImageView>(R.id.sub).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mApplication?.bleCTools?.sendMileSet(4)
                    Toast.makeText(this@BtSetActivity, "调速减", Toast.LENGTH_SHORT).show()
                }
            })

            // Sends sendMileSet(0) with the mileage-clear toast. There is no confirmation step.
            var btn_reset = findViewById<Button>(R.id.refresh_mileage)
            if (btn_reset != null)
                btn_reset.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Toast.makeText(this@BtSetActivity, "里程清零", Toast.LENGTH_SHORT).show()
                        mApplication?.bleCTools?.sendMileSet(0)
                    }
                })
        }else{
            // Hides the speed panel and both buttons, so none of those commands can be sent from
            // this screen.
            var lin = findViewById<LinearLayout>(R.id.lin_speech)
            lin.visibility = View.GONE
            var btn_start = findViewById<Button>(R.id.refresh_speech)
            btn_start.visibility = View.GONE
            var btn_reset = findViewById<Button>(R.id.refresh_mileage)
            btn_reset.visibility = View.GONE
        }


    }

    /**
     * 显示确认对话框
     * type 1 电压 2 重置 3 里程比例 255初始化
     */
    private fun showmDialogBleDatedialog(type: Int) {
        // The type is stored before the existing-dialog check, so a reused dialog's confirm still
        // acts on this call's type.
        mDialogOnlickType=type
        //显示错误自定义对话框
        if (mDialogBleDate == null) {
            // The title, buttons and listener are set only here. Later calls change just the
            // content and input box.
            mDialogBleDate = CustomDialog(this@BtSetActivity)
            mDialogBleDate?.setDialogTitle("提示")

            if (type == 1) {
                mDialogBleDate?.setEdishow(false, null)
                mDialogBleDate?.setDialogContent("确定将电压配置为-满电:" + voltage_full / 10 + "-欠压:" + voltage_under / 10)
            } else if (type == 2) {
                mDialogBleDate?.setEdishow(false, null)
                mDialogBleDate?.setDialogContent("确定恢复出厂")
            } else if (type == 3) {//显示输入框
                mDialogBleDate?.setEdishow(true, "里程比例")
                mDialogBleDate?.setDialogContent("请输入里程比例")
            }else if(type == 255){
                // The caution notice has no confirm action: none of the confirm branches handles
                // 255.
                mDialogBleDate?.setEdishow(false, null)
                mDialogBleDate?.setDialogContent("高级设置模式请谨慎操作，如设置不成功，请更新到最新版本")
            }

            mDialogBleDate?.setDialogconfirmbtn("确定")
            mDialogBleDate?.setDialogcancel("取消")
            mDialogBleDate?.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onCancelClick() {
                }

                override fun onTextTitleClick() {
                }

                // Branches on mDialogOnlickType. Type 1 writes voltages, type 2 sends the
                // factory-reset event, type 3 parses and writes the mileage ratio.
                override fun onConfirmClick() {
                    if (mDialogOnlickType==1){
                        // The voltages are written low byte first. Full 546 (0x222) gives [2]=34
                        // and [3]=2. Under 420 gives [4]=164 and [5]=1. Under+10 = 430 gives
                        // [6]=174 and [7]=1.
                        mApplication?.bleCTools?.write_BleEBA1_date!![1] = 0xFF.toByte()//忙状态
                        mApplication?.bleCTools?.write_BleEBA1_date!![2] = (voltage_full.toInt()).toByte()//满电最低
                        mApplication?.bleCTools?.write_BleEBA1_date!![3] = (((voltage_full.toInt())shr 8)).toByte()
                        mApplication?.bleCTools?.write_BleEBA1_date!![6] = (((voltage_under+10).toInt()) and 0xFF).toByte()	//低电最高
                        mApplication?.bleCTools?.write_BleEBA1_date!![7] =(((((voltage_under+10).toInt()) shr 8)) and 0xFF).toByte()
                        mApplication?.bleCTools?.write_BleEBA1_date!![4] = ((voltage_under.toInt()) and 0xFF).toByte()//低电最低
                        mApplication?.bleCTools?.write_BleEBA1_date!![5] = (((((voltage_under).toInt()) shr 8)) and 0xFF).toByte()
                        // Byte 8 is the same slot the mileage path fills with the ratio; this path
                        // clears it to 0.
                        mApplication?.bleCTools?.write_BleEBA1_date!![8] = 0//置零
                        // A return of 1 counts as success. The thread then waits 100 ms and
                        // requests a fresh EBA2 read. Any other result shows the failure toast.
                        if (mApplication?.bleCTools?.writeBleEBA1(mApplication?.bleCTools?.write_BleEBA1_date) == 1) {
                            ToastUtils.showMsg(
                                getApplication(),
                                "操作成功",
                                Gravity.CENTER
                            )
                            Thread.sleep(100)
                            mApplication?.bleCTools?.readBleEBA2()
                        } else {
                            ToastUtils.showMsg(getApplication(), "操作失败", Gravity.CENTER)
                        }
                    }else if(mDialogOnlickType == 2){
                        // Sends event 0x1C with value 0 and reports success without checking any
                        // result.
                        mApplication?.bleCTools?.sendEventSate(0x1C, 0)
                        ToastUtils.showMsg(getApplication(), "操作成功", Gravity.CENTER)
                    }else if(mDialogOnlickType == 3){
                        try {
                            // Empty input is rejected. Otherwise the text is parsed and scaled by
                            // 10, so "1.5" becomes 15. Text that is not a number is swallowed by
                            // the catch below.
                            val edimsg = mDialogBleDate?.getEdimsg()
                            if (TextUtils.isEmpty(edimsg) == true) {
                                ToastUtils.showMsg(getApplication(), "输入不正确", Gravity.CENTER)
                                return
                            }
                            if (edimsg != null) {
                                val bd = BigDecimal(edimsg)
                                limiter_number = bd.toDouble() * 10.0;
                            }
                            // The accepted range is 0 exclusive to 200 inclusive, that is up to 20
                            // times. A value of 200 is stored as byte 0xC8 and reads back as 200.
                            if (limiter_number > 200) {
                                ToastUtils.showMsg(
                                    getApplication(),
                                    "里程比列不能超过20倍",
                                    Gravity.CENTER
                                )
                                return
                            }

                            if (limiter_number <= 0) {
                                ToastUtils.showMsg(
                                    getApplication(),
                                    "里程比列不能小于等于0",
                                    Gravity.CENTER
                                )
                                return
                            }
                            // Byte 1 is set to 0 here, while the voltage path sets it to 0xFF.
                            // Byte 8 carries the scaled ratio truncated to an integer, so 1.55
                            // becomes 15.
                            mApplication?.bleCTools?.write_BleEBA1_date!![1] = 0
                            mApplication?.bleCTools?.write_BleEBA1_date!![8] = (limiter_number.toInt()).toByte()

                            if (mApplication?.bleCTools?.writeBleEBA1(mApplication?.bleCTools?.write_BleEBA1_date) == 1) {
                                ToastUtils.showMsg(getApplication(), "操作成功", Gravity.CENTER)
                                Thread.sleep(100)
                                mApplication?.bleCTools?.readBleEBA2()
                            } else {
                                ToastUtils.showMsg(getApplication(), "操作失败", Gravity.CENTER)
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            })
        } else{
            // Only the content and input box are refreshed for types 1–3. The title, buttons and
            // listener from the first creation stay in place.
            if (type == 1) {
                mDialogBleDate?.setEdishow(false, null)
                mDialogBleDate?.setDialogContent("确定将电压配置为-满电:" + voltage_full / 10 + "-欠压:" + voltage_under / 10)
            } else if (type == 2) {
                mDialogBleDate?.setEdishow(false, null)
                mDialogBleDate?.setDialogContent("确定恢复出厂")
            } else if (type == 3) {//显示输入框
                mDialogBleDate?.setEdishow(true, "里程比例")
                mDialogBleDate?.setDialogContent("请输入里程比例")
            }
        }

        try {
            // Shows the dialog only when it is not already showing. A failure while showing is
            // logged rather than thrown.
            if (mDialogBleDate != null && (!mDialogBleDate!!.isShowing)) {
                mDialogBleDate?.show()
            }
        } catch (e: Exception) {
            LogUtils.e("dialog", "---bt showBtHinidialog erorr---" + e.message)
        }
    }

    /**
     * Finishing on pause means leaving the screen by any route ends the activity, which triggers
     * the save and unregister steps in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        //退出时如仍在调速则保存调速
        if (isSave){
            // Sends the same save command as the refresh_speech button when tuning was left in
            // progress.
            mApplication?.bleCTools?.sendMileSet(2)
        }
        // Unregisters the data callback so later BLE replies no longer touch this activity's
        // views.
        mApplication?.bleCTools?.unregisIBleDateCallback()
    }

}
