package com.jaltato.hbcar.views

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.utils.ToastUtils

// Car settings view. Builds and shows the Bluetooth, HID pairing, one-key and
// custom value input dialogs.
class CarSetView @JvmOverloads constructor(context: Context) : LinearLayout(context), View.OnClickListener {
    var mContext: Context? = null
    var viewID: Int? = 0

    private var mCarsetCiewOnliclisnner: CarsetCiewOnliclisnner? = null



    private var mDialogBT: CustomDialog? = null
    private var mDialogOneKey: CustomDialog? = null
    private var mDialogBtConncet: CustomDialog? = null
    private var mDialogCustom: CustomDialog? = null


    private var mDialogHIDBT: CustomBindDialog? = null



    var mPhoneApplication: PhoneApplication? = null

    /**
     * Shows or updates the HID pairing dialog. With type 0 it only proceeds when the dialog
     * already exists and, if the bleCTools object is available, its isBindHid flag is set.
     */
    private fun showBtHIDdialog(type:Int) {
        if (type == 0){
            if (mDialogHIDBT == null){
                return
            }
            if (mPhoneApplication!=null) {
                val mBleCTools = mPhoneApplication!!.bleCTools
                if (mBleCTools!=null&&!mBleCTools.isBindHid) {
                    return
                }
            }
        }

        // A second call while the dialog is showing never re-shows it. When yb_card_car_hid_swit
        // is 1, bind_state 1 moves to 3, and any other state is reset to 0 and the dialog is
        // dismissed. When the switch is off, the call just returns.
        if (mDialogHIDBT != null ) {
            if (mDialogHIDBT!!.isShowing){
                if (mPhoneApplication!= null&& mPhoneApplication!!.yb_card_car_hid_swit==1 ) {
                    if (mDialogHIDBT!!.bind_state == 1){
                        mDialogHIDBT!!.bind_state=3
                    }else{
                        mDialogHIDBT!!.bind_state=0
                        if (mDialogHIDBT!!.isShowing){
                            mDialogHIDBT!!.dismiss()
                        }
                    }
                }
                return
            }
        }

        var name = mPhoneApplication?.GetHIDName()

        // my_work_mode and hid_reconnect_type are set only when the dialog is first created. The
        // title, texts and bind_state below are reapplied on every call, so a reused dialog starts
        // again at bind_state 0 with the current HID name.
        if (mDialogHIDBT == null) {
            mDialogHIDBT = CustomBindDialog(mContext)
            mDialogHIDBT!!.my_work_mode=1
            mDialogHIDBT!!.hid_reconnect_type=1
        }
            mDialogHIDBT!!.setDialogTitle("感应连接")
            mDialogHIDBT!!.setCanceledOnTouchOutside(false)
            mDialogHIDBT!!.bind_state=0
            // The name can be null when mPhoneApplication is null, and string interpolation then
            // prints the text "null".
            mDialogHIDBT!!.setDialogContent("需要配对感应蓝牙:${name}，请配对")
            mDialogHIDBT!!.setDialogconfirmbtn("下一步")
            mDialogHIDBT!!.setDialogcancel("取消")


        // show() can throw, for example when mContext no longer allows a window. The error is
        // logged and not rethrown.
        try {
            if (!mDialogHIDBT!!.isShowing){
                mDialogHIDBT!!.show()
            }
        }catch (e:Exception){
            LogUtils.e("mDialogHIDBT","---bt showBtHIDdialog erorr---"+e.message)
        }
    }
    /**
     * Each type value is the view id that is compared against viewID. The values are not
     * contiguous: 40 and 42 to 46 are unused here.
     */
    enum class ItemType(var type :Int){
        STARMODE(26),
        XUNHANGMODE(22), //巡航模式
        DAOCHECAR(23),
        TCSMODE(24), //tcs模式
        VOLTAGEL(25),
        VOICE_YINGXIAO(27), //音效
        ECU_GEARP(28),
        ECU_STARSW_HW(29),
        ECU_TUICHE(30), //推车
        ECU_PODAOZHUCHE(31),
        ECU_DOUPOHUANJIANG(32), //陡坡缓降
        ECU_NENGLIANGHS(33), //能量回收
        ECU_VOL_DEFSTATE(34), //恢复默认状态
        ECU_THREESP(35), //三段速
        ECU_OTA_LX(36),
        ECU_BAOJING_MODE(37), //报警模式
        ECU_SET_DIANLIU(38), //设置电流
        ECU_SET_SET_GEAR(39), //档位
        CAR_SET_SET_DCF(41),
        CAR_GANYING_MODE(47), //感应模式
        ECU_SET_SET_zuodianganying(50), //座垫感应
        CAR_SET_SET_GGDADENG(51),

    }

    internal fun showBtHinidialog() {
        // The result of this expression is discarded. It has no effect on the dialog below.
        mPhoneApplication?.GetBtName().toString()
        // The dialog and its listener are built once and reused. Later calls only reset the
        // content text.
        if (mDialogBT == null) {
            mDialogBT = CustomDialog(mContext)
            mDialogBT?.setDialogTitle("提示")
            mDialogBT?.setDialogContent("该功能需要配对感应控车蓝牙,请在感应控车配对好感应蓝牙")
            mDialogBT?.setDialogconfirmbtn("确定")
            mDialogBT?.setDialogcancel("取消")
            mDialogBT?.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    // The listener receives 1 on confirm and 0 on cancel.
                    mCarsetCiewOnliclisnner?.dialogOnitem(1)

                }

                override fun onCancelClick() {
                    mCarsetCiewOnliclisnner?.dialogOnitem(0)
                }


                override fun onTextTitleClick() {

                }
            })
        }else{
            mDialogBT?.setDialogContent("该功能需要配对感应控车蓝牙,请在感应控车配对好感应蓝牙")
        }
        try {
            if (mDialogBT!=null){
                if (!mDialogBT!!.isShowing){
                    mDialogBT?.show()
                }
            }
        }catch (e:Exception){
            LogUtils.e("dialog","---bt showBtHinidialog erorr---"+e.message)
        }
    }

    fun setOnCarsetCiewOnliclisnner(lisenner: CarsetCiewOnliclisnner?) {
        mCarsetCiewOnliclisnner = lisenner
    }

    interface CarsetCiewOnliclisnner {
        fun dialogOnitem(position: Int)
    }

    /**
     * Both buttons only close the dialog. Nothing is reported to the listener.
     */
    internal fun showOneKeyHinidialog() {
        if (mDialogOneKey == null) {
            mDialogOneKey = CustomDialog(mContext)
            mDialogOneKey?.setDialogTitle("提示")
            mDialogOneKey?.setDialogContent("车辆不支持此操作")
            mDialogOneKey?.setDialogconfirmbtn("确认")
            mDialogOneKey?.setDialogcancel("取消")
            mDialogOneKey?.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                }

                override fun onCancelClick() {

                }

                override fun onTextTitleClick() {

                }
            })
        }else{
            mDialogOneKey?.setDialogContent("车辆不支持此操作")
        }
        try {
            if (mDialogOneKey!=null){
                if (!mDialogOneKey!!.isShowing){
                    mDialogOneKey?.show()
                }
            }
        }catch (e:Exception){
            LogUtils.e("dialog","---bt mDialogOneKey erorr---"+e.message)
        }
    }
    internal fun showBtConncetHinidialog() {
        if (mDialogBtConncet == null) {
            mDialogBtConncet = CustomDialog(mContext)
            mDialogBtConncet?.setDialogTitle("关闭蓝牙")
            mDialogBtConncet?.setDialogContent("关闭蓝牙连接，将会导致无感,一键启动功能失效，APP功能正常,确认关闭？")
            mDialogBtConncet?.setDialogconfirmbtn("关闭")
            mDialogBtConncet?.setDialogcancel("取消")
            mDialogBtConncet?.setOnDialogActionClickListener(object :CustomDialog.OnDialogActionClickListener{
                // The flag is written before updateView() so the view reflects the closed state.
                // sendJsonSate(0) then goes out only if bleCTools is non-null.
                override fun onConfirmClick() {
                    if (mPhoneApplication!= null) {
                        mPhoneApplication!!.yb_card_carbtConnect=1
                    }
                    updateView()
                    if (mPhoneApplication != null) {
                        val mBleCTools = mPhoneApplication!!.bleCTools
                        mBleCTools?.sendJsonSate(0)
                    }
                }

                override fun onCancelClick() {

                }


                override fun onTextTitleClick() {

                }
            })
        }else{
            mDialogBtConncet?.setDialogContent("关闭蓝牙连接，将会导致无感,一键启动功能失效，APP功能正常,确认关闭？")
        }

        try {
            if (mDialogBtConncet!=null){
                if (!mDialogBtConncet!!.isShowing){
                    mDialogBtConncet?.show()
                }
            }
        }catch (e:Exception){
            LogUtils.e("dialog","---bt showBtHinidialog erorr---"+e.message)
        }
    }


    /**
     * Both branches are empty, so clicks are ignored.
     */
    override fun onClick(view: View?) {
        if(viewID!=null&& viewID==3){

        }else if (viewID!=null){

        }
    }


    /**
     * A new dialog is built on every call, replacing the one held in mDialogCustom.
     */
    private fun showCostomDialog(title: String, content: String, edihini: String) {
        try {
            mDialogCustom = CustomDialog(mContext)
            mDialogCustom!!.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    // The edit field uses TYPE_CLASS_NUMBER, which allows digits only, with no
                    // sign or decimal point. A very long entry can still overflow Int, and toInt()
                    // would then throw inside the click handler.
                    val s = mDialogCustom!!.edimsg
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.showMsg(mContext!!, "数据不能为空", Gravity.CENTER)
                    } else {
                        val value = s.toInt()
                        // Only the current-limit item validates and sends the value. For any other
                        // viewID the input is parsed and the dialog closes without sending
                        // anything.
                        if (viewID!=null&& viewID== ItemType.ECU_SET_DIANLIU.type){
                            // The accepted range is 10 to 255 inclusive. On failure the dialog
                            // stays open so the value can be corrected.
                            if (value > 255 || value < 10) {
                                ToastUtils.showMsg(mContext!!, "设置失败,最大限流为:255,最小限流为:10", Gravity.CENTER)
                                return
                            }else {
                                if (mPhoneApplication != null) {
                                    val mBleCTools = mPhoneApplication!!.bleCTools
                                    // Event 55 carries the current limit. For example, an entry of
                                    // 60 sends 60 and the label shows "60A".
                                    mBleCTools?.sendEventSate(55, value)
                                }
                                // This looks the id up in this view's own hierarchy. If it is
                                // absent, viewById is null and setText throws.
                                val viewById = findViewById<TextView>(R.id.carset_txt_msg)
                                viewById.setText("${value}A")
                            }
                        }
                    }
                    // Empty input also reaches this point after its toast, so the dialog closes
                    // without setting anything.
                    mDialogCustom!!.setDialogContent("已设置")
                    mDialogCustom!!.dismiss()
                }

                override fun onCancelClick() {
                    mDialogCustom!!.dismiss()
                }


                override fun onTextTitleClick() {

                }
            })

            // The listener is attached before the dialog is shown, so it is ready for the first
            // button press.
            mDialogCustom!!.setDialogTitleColor(0, 1)
            mDialogCustom!!.setDialogTitle(title)
            mDialogCustom!!.setDialogContent(content)
            mDialogCustom!!.setDialogconfirmbtn("确定")
            mDialogCustom!!.setDialogcancel("取消")
            mDialogCustom!!.setEditype(InputType.TYPE_CLASS_NUMBER)
            mDialogCustom!!.setEdishow(true, edihini)
            if (!mDialogCustom!!.isShowing) {
                mDialogCustom!!.show()
            }
        }catch (e:Exception){
            LogUtils.e("showCostomDialog","---bt dialog erorr---"+e.message)
        }
    }
}
