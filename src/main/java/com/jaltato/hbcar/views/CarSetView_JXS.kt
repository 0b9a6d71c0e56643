/*
 * A compound settings row that shows one controller setting and talks to the controller through
 * PhoneApplication.bleCTools.sendJXSMode; an integer layout attribute (viewID 1 to 7) picks which
 * setting it handles. Rows 1 to 4 offer fixed choices through a popup menu, a switch or a radio
 * group, while rows 5 to 7 take a typed number in a CustomDialog and check it against limits. Each
 * send first stores the label to show on success in shared fields, and the owner then passes the
 * reply to updatedate, which shows that label or a failure toast. updateView decodes a status byte
 * array into the row text and into the limits the dialogs check, so the limits are current only
 * after updateView has run. A main-thread Handler closes the waiting dialog if no reply comes
 * within five seconds.
 */
package com.jaltato.hbcar.views

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.utils.ToastUtils

/**
 * Clicks on the whole row come in through View.OnClickListener, and viewID routes them: 1 to 4
 * open the popup menu, 5 to 7 open the input dialog, and any other value does nothing.
 */
class CarSetView_JXS : LinearLayout, View.OnClickListener {
    private var mActivity: Activity? = null
    private var mDistancePop: PopupMenu? = null

    private var mPhoneApplication: PhoneApplication? = null
    /**
     * Label to show in carset_txt_msg once the controller confirms the pending request. It is
     * written just before each send so that updatedate can show it without knowing which control
     * started the request.
     */
    private var mcur_PopupMenutemp: String? = null
    /**
     * Command code of the pending request. For rows 1 to 4, updatedate shows the stored label only
     * when the reply's icmd equals this value. The typed-value paths for rows 5 to 7 do not set
     * it.
     */
    private var mcur_PopupMenu_cmdtemp: Int? = null
    /**
     * Read from styleable attribute index 0 in the constructors; -1 when the attribute is absent.
     * Every branch in this class tests it against 1 to 7, so any other value leaves the row with
     * no title, no popup and no dialog.
     */
    private var viewID: Int? = 0

    /**
     * Menu picks send the chosen value to the controller. The reply then goes to updatedate.
     */
    private val menuItemClickListener =
        PopupMenu.OnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.jxs_jiechuxiansu -> {
                    sendMenuPick(0x19, 1, "开")
                }
                R.id.jxs_xiansu -> {
                    sendMenuPick(0x19, 0, "关")
                }
                R.id.jxs_gear_mode_e -> {
                    sendMenuPick(0x1A, 1, "节能模式")
                }
                R.id.jxs_gear_mode_changgui -> {
                    sendMenuPick(0x1A, 2, "常规模式")
                }
                R.id.jxs_gear_mode_s -> {
                    sendMenuPick(0x1A, 3, "运动模式")
                }
                R.id.jxs_start_hw -> {
                    sendMenuPick(0x1B, 1, "硬启动")
                }

                R.id.jxs_start_sw -> {
                    sendMenuPick(0x1B, 0, "软启动")
                }

                R.id.jxs_voltage_48 -> {
                    sendMenuPick(0x1C, 1, "48V")
                }
                R.id.jxs_voltage_60 -> {
                    sendMenuPick(0x1C, 2, "60V")
                }
                R.id.jxs_voltage_72 -> {
                    sendMenuPick(0x1C, 3, "72V")
                }
            }
            true
        }

    /**
     * Records the label and command code, then sends the value with the remaining four arguments
     * set to zero. Unlike the switch and radio paths, no "设置中..." dialog is shown and no timeout
     * is armed here; the reply still goes through updatedate.
     */
    private fun sendMenuPick(cmd: Int, value: Int, text: String) {
        mcur_PopupMenutemp = text
        mcur_PopupMenu_cmdtemp = cmd
        mPhoneApplication?.bleCTools?.sendJXSMode(cmd, value, 0, 0, 0, 0)
    }

    constructor(context: Context) : super(context)
    /**
     * The context is cast to Activity, so inflating this view with a non-Activity context throws
     * ClassCastException. mActivity is later used as the owner of CustomDialog.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context;
        mActivity = context as Activity
        layoutInflater = LayoutInflater.from(context)
        // The TypedArray is recycled right after reading, as the framework requires. initView must
        // run before init because init looks up child views that only exist once the layout has
        // been inflated into this row.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        viewID = ta.getInt(0, -1)
        ta.recycle()
        initView()
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        viewID = ta.getInt(0, -1)
        ta.recycle()
        initView()
        init()
    }

    /**
     * The menu is built once and cached in mDistancePop. setPopDefItem therefore runs only on the
     * first open, and later menu visibility does not follow changes to vol_tpye. The popup is
     * anchored to carset_txt_msg rather than to the clicked view.
     */
    private fun showDistancePopWindow1(view: View) {
        if (mDistancePop == null) {
            mDistancePop =
                PopupMenu(mContext!!, findViewById<TextView>(R.id.carset_txt_msg))
            mDistancePop?.menuInflater?.inflate(
                R.menu.jingxiaoshang_mode_menu,
                mDistancePop?.menu
            )
            mDistancePop?.setOnMenuItemClickListener(menuItemClickListener)

            setPopDefItem()
        }
        mDistancePop?.show()
    }

    /**
     * Hides every item first and then shows only the group for this row. For example, row 2 with
     * vol_tpye 1 shows 48V, 60V and 72V, while vol_tpye 0 shows only 48V and 60V. Rows other than
     * 1 to 4 end up with an empty menu.
     */
    private fun setPopDefItem() {
        mDistancePop?.menu?.findItem(R.id.jxs_jiechuxiansu)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_xiansu)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_e)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_s)?.isVisible = false

        mDistancePop?.menu?.findItem(R.id.jxs_start_hw)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_start_sw)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_voltage_72)?.isVisible = false
        mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_changgui)?.isVisible = false


        if (viewID!=null && viewID==1) {
            mDistancePop?.menu?.findItem(R.id.jxs_jiechuxiansu)?.isVisible = true
            mDistancePop?.menu?.findItem(R.id.jxs_xiansu)?.isVisible = true
        }else if (viewID!=null && viewID==2) {
            if (vol_tpye == 1){
                mDistancePop?.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = true
                mDistancePop?.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = true
                mDistancePop?.menu?.findItem(R.id.jxs_voltage_72)?.isVisible = true
            }else{
                mDistancePop?.menu?.findItem(R.id.jxs_voltage_48)?.isVisible = true
                mDistancePop?.menu?.findItem(R.id.jxs_voltage_60)?.isVisible = true
            }
        }else if (viewID!=null && viewID==3) {
            mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_e)?.isVisible = true
            mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_s)?.isVisible = true
            mDistancePop?.menu?.findItem(R.id.jxs_gear_mode_changgui)?.isVisible = true
        }else if (viewID!=null && viewID==4) {
            mDistancePop?.menu?.findItem(R.id.jxs_start_hw)?.isVisible = true
            mDistancePop?.menu?.findItem(R.id.jxs_start_sw)?.isVisible = true
        }
    }

    fun initView(){
        // Casts the application context to PhoneApplication; bleCTools on it is the sending
        // channel used by every path in this class.
        mPhoneApplication = mContext?.applicationContext as PhoneApplication?
        mView = layoutInflater?.inflate(R.layout.carsetview_layout_jxs,this)
    }

    /**
     * Sets the title for rows 1 to 7 and wires up listeners: the switch acts only for row 1, the
     * radio group acts only for rows 2 to 4, and the row itself is the click target for onClick.
     */
    fun init(){
        if (viewID!=null && viewID==1) {
            findViewById<TextView>(R.id.carset_title).text="极速模式"
        }else if (viewID!=null && viewID==2) {
            findViewById<TextView>(R.id.carset_title).text="控制器电压"
        }else if (viewID!=null && viewID==3) {
            findViewById<TextView>(R.id.carset_title).text="速度等级"
        }else if (viewID!=null && viewID==4) {
            findViewById<TextView>(R.id.carset_title).text="设置软硬启动"
        }else if (viewID!=null && viewID==5) {
            findViewById<TextView>(R.id.carset_title).text="设置限流"
        }else if (viewID!=null && viewID==6) {
            findViewById<TextView>(R.id.carset_title).text="设置过压"
        }else if (viewID!=null && viewID==7) {
            findViewById<TextView>(R.id.carset_title).text="设置欠压"
        }
        findViewById<Switch>(R.id.carset_switch). setOnCheckedChangeListener(mOnCheckedChangeListener)
        setOnClickListener(this)
        findViewById<RadioGroup>(R.id.car_set_radioGrop).setOnCheckedChangeListener(mRadioGroupChangeListener);
    }
    /**
     * Nominal pack voltage (48, 60 or 72) that selects the allowed range in the over-voltage and
     * under-voltage dialogs. It is set by updateView or by a radio pick on row 2.
     */
    private var mcurr_vol = -1
    /**
     * Top bit of status byte 0, copied by updateView. It decides whether row 2's menu offers the
     * 72V option.
     */
    private var vol_tpye = 1

    /**
     * Handles the controller's answer to a request from this row. retrunt 1 means success and
     * anything else means failure. For rows 1 to 4, the dialog is dismissed and the timeout
     * cancelled whatever the outcome.
     */
    fun updatedate(icmd : Int,retrunt :Int){
        if (viewID!=null && viewID==1) {
            if(retrunt == 1) {
                // The label is shown only if the reply's command matches the pending one. For
                // example, a pending 0x19 with a reply for 0x1A shows no label and no success
                // toast.
                if ( mcur_PopupMenutemp != null &&  mcur_PopupMenu_cmdtemp!=null && icmd== mcur_PopupMenu_cmdtemp) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText(mcur_PopupMenutemp);
                    ToastUtils.showMsg(mContext!!, "设置成功", Gravity.CENTER)
                }
            }else{
                ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
            }
            mDialogCustom?.dismiss()
            mHandler.removeMessages(1);
        }else if (viewID!=null && viewID==2) {
            if(retrunt == 1) {
                if ( mcur_PopupMenutemp != null &&  mcur_PopupMenu_cmdtemp!=null && icmd== mcur_PopupMenu_cmdtemp) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText(mcur_PopupMenutemp);
                    ToastUtils.showMsg(mContext!!, "设置成功", Gravity.CENTER)
                }
            }else{
                ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
            }
            mDialogCustom?.dismiss()
            mHandler.removeMessages(1);
        }else if (viewID!=null && viewID==3) {
            if(retrunt == 1) {
                if ( mcur_PopupMenutemp != null &&  mcur_PopupMenu_cmdtemp!=null && icmd== mcur_PopupMenu_cmdtemp) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText(mcur_PopupMenutemp);
                    ToastUtils.showMsg(mContext!!, "设置成功", Gravity.CENTER)
                }
            }else{
                ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
            }
            mDialogCustom?.dismiss()
            mHandler.removeMessages(1);
        }else if (viewID!=null && viewID==4) {
            if(retrunt == 1) {
                if ( mcur_PopupMenutemp != null &&  mcur_PopupMenu_cmdtemp!=null && icmd== mcur_PopupMenu_cmdtemp) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText(mcur_PopupMenutemp);
                    ToastUtils.showMsg(mContext!!, "设置成功", Gravity.CENTER)
                }
            }else{
                ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
            }
            mDialogCustom?.dismiss()
            mHandler.removeMessages(1);
        }else if (viewID!=null && viewID==5 || viewID!=null && viewID==6 || viewID!=null && viewID==7) {
            // For rows 5 to 7, a reply is acted on only while the dialog is showing. A reply after
            // the five-second timeout has closed the dialog is therefore ignored, and the label is
            // not compared against any command code.
            if (mDialogCustom != null) {
                if(retrunt == 1) {
                    if (mDialogCustom?.isShowing == true) {
                        mDialogCustom?.dismiss()
                        ToastUtils.showMsg(mContext!!, "设置成功", Gravity.CENTER)
                        mHandler.removeMessages(1)
                        mcur_PopupMenutemp?.let {
                            findViewById<TextView>(R.id.carset_txt_msg).setText(
                                mcur_PopupMenutemp
                            )
                        }
                    }
                }else{
                    if(mDialogCustom?.isShowing==true) {
                        mDialogCustom?.dismiss()
                        ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
                        mHandler.removeMessages(1)
                    }
                }
            }

        }
    }

    /**
     * Upper limit for the current-limit dialog (row 5). It starts at 80 and is replaced by status
     * byte 10 only when that byte exceeds 10.
     */
    private var xianliu_max: Int? = 80;
    /**
     * Decodes a status frame; it needs at least 11 bytes (indexes 0 to 10). A null array throws at
     * the first index through the !! operator. The shared fields are refreshed for every row;
     * after that only this row's text is updated.
     */
    fun updateView(icmd : Int, retrunt :Int, dates: ByteArray?){
             // The byte is read unsigned. For example, 0x5A gives 90 and becomes the new maximum,
             // while 0x05 gives 5 and keeps the previous maximum.
             if ((dates!![10].toInt() and 0xff) > 10)
                 xianliu_max = dates[10].toInt() and 0xff

             // Bit 7 of byte 0. For example, 0x80 gives vol_tpye 1 and 0x10 gives 0.
             vol_tpye = ((dates[0].toInt() and 0xff) shr 7) and 0x01
             // The low two bits of byte 1 map 1, 2 and 3 to 48, 60 and 72. The value 0 also falls
             // back to 48, so after any updateView the dialogs' range check never sees -1.
             val tmp_vol = dates[1].toInt() and 0x03
             if (tmp_vol==1){
                 mcurr_vol = 48;
             }
             else if (tmp_vol==2){
                 mcurr_vol = 60;
             }
             else if (tmp_vol==3){
                 mcurr_vol = 72;
             }
            else
                 mcurr_vol = 48
        if (viewID!=null && viewID==1) {
            // Bit 1 of byte 0 set shows "关", clear shows "开". For example, 0x02 gives "关".
            if (((dates[0].toInt() shr 1) and 0x01) ==1)
                findViewById<TextView>(R.id.carset_txt_msg).setText("关")
            else
                findViewById<TextView>(R.id.carset_txt_msg).setText("开");
        }else if (viewID!=null && viewID==2) {
            var mmode = dates[1].toInt() and 0x03
            when (mmode) {
                1-> findViewById<TextView>(R.id.carset_txt_msg).setText("48V")
                2-> findViewById<TextView>(R.id.carset_txt_msg).setText("60V")
                3-> findViewById<TextView>(R.id.carset_txt_msg).setText("72V")
                else ->  {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("48V")
                }
            }
        }else if (viewID!=null && viewID==3) {
            // Bits 4 and 5 of byte 1. For example, 0x20 gives (0x20 shr 4) and 3 = 2, which shows
            // "常规模式"; a value of 0 leaves the text unchanged.
            var mmode = (dates[1].toInt() shr 4) and 0x03
            when (mmode) {
                1-> findViewById<TextView>(R.id.carset_txt_msg).setText("节能模式")
                2-> findViewById<TextView>(R.id.carset_txt_msg).setText("常规模式")
                3-> findViewById<TextView>(R.id.carset_txt_msg).setText("运动模式")
            }
        }else if (viewID!=null && viewID==4) {
            // Bit 4 of byte 0 set shows "硬启动", otherwise "软启动"; this matches the 1/0 values the
            // menu sends for command 0x1B.
            var mmode = (dates[0].toInt() shr 4) and 0x01
            if (mmode == 1){
                findViewById<TextView>(R.id.carset_txt_msg).setText("硬启动");
            }else{
                findViewById<TextView>(R.id.carset_txt_msg).setText("软启动");
            }
        }else if (viewID!=null && viewID==5) {
            // Byte 5 is read unsigned as whole amperes, so 0x32 shows "50A".
            findViewById<TextView>(R.id.carset_txt_msg).setText((dates[5].toInt() and 0xFF).toString()+"A");
        }else if (viewID!=null && viewID==6) {
            // Bytes 6 and 7 form a big-endian 16-bit count of tenths of a volt. For example, 0x02
            // and 0x9A give 666, shown as "66.6V". Row 7 reads bytes 8 and 9 the same way.
            findViewById<TextView>(R.id.carset_txt_msg).setText(((((dates[6].toInt() and 0xFF) shl 8) or (dates[7].toInt() and 0xFF)).toFloat()/10).toString()+"V")
        }else if (viewID!=null && viewID==7) {
            findViewById<TextView>(R.id.carset_txt_msg).setText(((((dates[8].toInt() and 0xFF) shl 8) or (dates[9].toInt() and 0xFF)).toFloat()/10).toString()+"V")
        }
    }


    override fun onClick(view: View?) {
        if (viewID!=null && viewID==1) {
            showDistancePopWindow1(view!!)
        }else if (viewID!=null && viewID==2) {
            showDistancePopWindow1(view!!)
        }else if (viewID!=null && viewID==3) {
            showDistancePopWindow1(view!!)
        }else if (viewID!=null && viewID==4) {
            showDistancePopWindow1(view!!)
        }else if (viewID!=null && viewID==5) {
            showCostomDialog("设置限流","数值不得超过控制器实际范围","请输入限流值")
        }else if (viewID!=null && viewID==6) {
            showCostomDialog("设置过压","数值不得超过控制器实际范围","请输入过压值")
        }else if (viewID!=null && viewID==7) {
            showCostomDialog("设置欠压","数值不得超过控制器实际范围","请输入欠压值")
        }
    }

    private var mView: View? = null
    private var mContext: Context? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * A new CustomDialog is built on every open and replaces mDialogCustom, so updatedate and the
     * timeout act on the newest dialog. An exception during setup is logged, and no dialog is
     * shown.
     */
    private fun showCostomDialog( title : String , content : String , edihini : String ) {
        try {
            mDialogCustom = CustomDialog(mActivity as Context?)
            // The confirm listener validates the typed text and sends it. Only the non-numeric and
            // out-of-range cases return early; all other paths reach the "设置中..." state and the
            // five-second timeout at the end.
            mDialogCustom!!.setOnDialogActionClickListener(object : CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    //设置数据
                    val wemos: String = mDialogCustom!!.edimsg
                    if (TextUtils.isEmpty(wemos)  )
                        ToastUtils.showMsg(mContext!!, "数据不能为空", Gravity.CENTER)
                    else {
                        // Text that is not a number is rejected here. This runs later from the
                        // dialog callback, outside the try that wraps the dialog setup.
                        val tmp_wemos = wemos.toFloatOrNull()
                        if (tmp_wemos == null) {
                            ToastUtils.showMsg(mContext!!, "数据格式错误", Gravity.CENTER)
                            return
                        }
                        if (viewID!=null && viewID==5) {
                            // Accepted range is 20 to xianliu_max inclusive. With the default 80,
                            // a value of 85 is rejected and 20 is accepted. The value sent is
                            // truncated by toInt, so 35.7 sends 35, while the stored label reads
                            // "35.7A".
                            if ( tmp_wemos >xianliu_max!!|| tmp_wemos < 20 ) {
                                ToastUtils.showMsg(mContext!!, "设置失败,最大限流为:$xianliu_max,最小限流为:20" , Gravity.CENTER)
                                return
                            }
                            mcur_PopupMenutemp = tmp_wemos.toString()+"A"
                            mPhoneApplication?.bleCTools?.sendJXSMode( 0x06, tmp_wemos.toInt(), 0, 0, 0, 0)

                        }else if (viewID!=null && viewID==6) {
                            //控制器电压
                            when(mcurr_vol){
                                48 -> {
                                    if (tmp_wemos>67.2||tmp_wemos<59.0) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:63.3,最小值为:59.0" , Gravity.CENTER)
                                        return
                                    }
                                }
                                60->{
                                    if (tmp_wemos>84||tmp_wemos<73.8) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:84.0,最小值为:73.8" , Gravity.CENTER)
                                        return
                                    }
                                }
                                72->{
                                    if (tmp_wemos>95||tmp_wemos<88.5) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:95,最小值为:88.5" , Gravity.CENTER)
                                        return
                                    }
                                }
                                // -1 until the controller has reported its voltage: no range to check against
                                else -> {
                                    ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
                                    return
                                }
                            }
                            // The voltage is sent in tenths as two bytes, high byte first. For
                            // example, 60.5 becomes 605 = 0x025D, so the bytes are 0x02 and 0x5D.
                            // This is the same layout updateView reads back.
                            val tmp_int_wemos = (tmp_wemos *10).toInt()

                            mcur_PopupMenutemp = tmp_wemos.toString()+"V"
                            mPhoneApplication?.bleCTools?.sendJXSMode( 0x07, (tmp_int_wemos.ushr(8) and 0xFF)
                                ,tmp_int_wemos and 0xFF, 0, 0, 0)
                        }else if (viewID!=null && viewID==7) {
                            //控制器电压
                            when(mcurr_vol){
                                48 -> {
                                    if (tmp_wemos>42||tmp_wemos<38.4) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:42,最小值为:38.4" , Gravity.CENTER)
                                        return
                                    }
                                }
                                60->{
                                    if (tmp_wemos>52.5||tmp_wemos<48.0) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:52.5,最小值为:48" , Gravity.CENTER)
                                        return
                                    }
                                }
                                72->{
                                    if (tmp_wemos>63||tmp_wemos<57.6) {
                                        ToastUtils.showMsg(mContext!!, "设置失败,最大值为:63,最小值为:57.6" , Gravity.CENTER)
                                        return
                                    }
                                }
                                // -1 until the controller has reported its voltage: no range to check against
                                else -> {
                                    ToastUtils.showMsg(mContext!!, "设置失败", Gravity.CENTER)
                                    return
                                }
                            }
                            val tmp_int_wemos = (tmp_wemos *10).toInt()
                            mcur_PopupMenutemp = tmp_wemos.toString()+"V"
                            mPhoneApplication?.bleCTools?.sendJXSMode( 0x08, (tmp_int_wemos.ushr(8) and 0xFF)
                                ,tmp_int_wemos and 0xFF, 0, 0, 0)
                        }
                    }
                    // Reached after a send or an empty entry. The dialog stays open with new
                    // content, and any earlier timeout is replaced so that exactly one five-second
                    // deadline is pending.
                    mDialogCustom!!.setDialogContent("设置中...")
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1 ,1000*5);
                }
                override fun onCancelClick() {
                    mDialogCustom!!.dismiss()
                }

                override fun onTextTitleClick() {

                }

            })

            mDialogCustom!!.setDialogTitleColor(0,1)
            mDialogCustom!!.setDialogTitle(title)
            mDialogCustom!!.setDialogContent(content)
            mDialogCustom!!.setDialogconfirmbtn("确定")
            mDialogCustom!!.setDialogcancel("取消")
            mDialogCustom!!.setEdishow( true , edihini )
            // The show call is guarded so that calling it on an already visible dialog is skipped.
            if (!mDialogCustom!!.isShowing)
                mDialogCustom!!.show()
        } catch (e: Exception) {
            LogUtils.e("showCostomDialog", "---bt dialog erorr---" + e.message)
        }
    }

    private var mDialogCustom: CustomDialog? = null
    /**
     * Bound to the main looper, so the timeout's dismiss runs on the UI thread. removeMessages(1)
     * in updatedate and before each new send keeps a stale deadline from closing a later dialog.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // message 1 marks a setting request that got no answer in time
            if (msg.what == 1) {
                mDialogCustom?.dismiss()
            }
        }
    }

    /**
     * Acts only for row 1. A checked switch sends value 0 with label "关", and an unchecked switch
     * sends 1 with label "开", both under command 0x19. This matches updateView, where bit 1 set
     * shows "关".
     */
    private var mOnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            val id = compoundButton.id
            if(viewID!=null && viewID ==1 )
            when (id) {
                R.id.carset_switch -> {
                    if (b){
                        mcur_PopupMenutemp = "关"
                        mcur_PopupMenu_cmdtemp = 0x19
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x19, 0, 0, 0, 0, 0)
                    }
                    else{
                        mcur_PopupMenutemp = "开"
                        mcur_PopupMenu_cmdtemp = 0x19
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x19, 1, 0, 0, 0, 0)
                    }
                    // The existing dialog is reused if there is one; dismissing before setting the
                    // content and showing again restarts it cleanly when it is already visible.
                    if(mDialogCustom ==null)
                        mDialogCustom = CustomDialog(mActivity as Context)
                    mDialogCustom?.dismiss()
                    mDialogCustom?.setDialogContent("设置中...")
                    mDialogCustom?.show()
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1 ,1000*5);
                }

            }
        }

    private var mSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
    /**
     * The checked button id selects the value: for rows 2 and 3, buttons 1 to 3 send 1 to 3; for
     * row 4, button 1 sends 1 and button 2 sends 0. Any other id sends nothing but still shows the
     * waiting dialog and arms the timeout.
     */
    private var mRadioGroupChangeListener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { radioGroup, i ->
            if (viewID!=null && viewID==2) {
                when (i) {
                    R.id.car_set_radioBtn1 -> {
                        // Row 2 updates mcurr_vol straight away, before the controller confirms;
                        // the next updateView overwrites it with the reported value.
                        mcurr_vol = 48
                        mcur_PopupMenutemp = "48V"
                        mcur_PopupMenu_cmdtemp = 0x1C
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1c, 1, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn2 -> {
                        mcurr_vol = 60
                        mcur_PopupMenutemp = "60V"
                        mcur_PopupMenu_cmdtemp = 0x1C
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1c, 2, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn3 -> {
                        mcurr_vol = 72
                        mcur_PopupMenutemp = "72V"
                        mcur_PopupMenu_cmdtemp = 0x1C
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1c, 3, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn4 -> {
                    }
                }
                if(mDialogCustom ==null)
                    mDialogCustom = CustomDialog(mActivity as Context)
                mDialogCustom?.dismiss()
                mDialogCustom?.setDialogContent("设置中...")
                mDialogCustom?.show()
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1 ,1000*5);
            }else  if (viewID!=null && viewID==3) {
                when (i) {
                    R.id.car_set_radioBtn1 -> {
                        mcur_PopupMenutemp = "节能模式"
                        mcur_PopupMenu_cmdtemp = 0x1A
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1A, 1, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn2 -> {
                        mcur_PopupMenutemp = "常规模式"
                        mcur_PopupMenu_cmdtemp = 0x1A
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1A, 2, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn3 -> {
                        mcur_PopupMenutemp = "运动模式"
                        mcur_PopupMenu_cmdtemp = 0x1A
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1A, 3, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn4 -> {
                    }
                }
                if(mDialogCustom ==null)
                    mDialogCustom = CustomDialog(mActivity as Context)
                mDialogCustom?.dismiss()
                mDialogCustom?.setDialogContent("设置中...")
                mDialogCustom?.show()
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1 ,1000*5);
            }
            else  if (viewID!=null && viewID==4) {
                when (i) {
                    R.id.car_set_radioBtn1 -> {
                        mcur_PopupMenutemp = "硬启动"
                        mcur_PopupMenu_cmdtemp = 0x1B
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1B, 1, 0, 0, 0, 0)
                    }
                    R.id.car_set_radioBtn2 -> {
                        mcur_PopupMenutemp = "软启动"
                        mcur_PopupMenu_cmdtemp = 0x1B
                        mPhoneApplication?.bleCTools?.sendJXSMode( 0x1B, 0, 0, 0, 0, 0)
                    }

                    R.id.car_set_radioBtn5 -> {
                    }
                }
                if(mDialogCustom ==null)
                    mDialogCustom = CustomDialog(mActivity as Context)
                mDialogCustom?.dismiss()
                mDialogCustom?.setDialogContent("设置中...")
                mDialogCustom?.show()
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1 ,1000*5);
            }
        }


}
