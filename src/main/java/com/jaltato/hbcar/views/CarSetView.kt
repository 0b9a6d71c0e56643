/*
 * Shows one row of a vehicle settings screen, chosen by the integer viewID read from the view's
 * XML attributes. The attribute constructors read viewID, inflate carsetview_layout into this view
 * and then run init(). init() shows only the switch, seek bar or radio group that viewID uses and
 * wires their listeners. updateView() reads the current settings from PhoneApplication, from both
 * its fields and the bleCTools byte arrays, and copies them onto those controls and the message
 * text. The dialog methods show pairing, hint and confirmation prompts and report some choices
 * through CarsetCiewOnliclisnner.
 */
package com.jaltato.hbcar.views

import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.utils.ToastUtils

/**
 * 设置界面的View;根据viewid不同加载不同的配置信息
 */
class CarSetView : LinearLayout, View.OnClickListener {

    /**
     * Holds the result of inflate() with this view as the root; LayoutInflater returns the root in
     * that case, so this is the CarSetView itself.
     */
    private var mView: View? = null
    private var display_image: ImageView? = null

    // read from the first custom XML attribute of the view
    var viewID: Int? = 0


    /**
     * The dialogs below are created on first use and reused afterwards, except mDialogCustom,
     * which showCostomDialog() replaces on every call.
     */
    private var mCustomSetingDialog: CustomSetingDialog? = null
    private var mDialogCustom: CustomDialog? = null
    private var mDialogHIDBT: CustomBindDialog? = null//hid蓝牙配对
    private var mDialogOneKey: CustomDialog? = null
    private var mDialogBT: CustomDialog? = null
    private var mDialogBtConncet: CustomDialog? = null

    /**
     * Set in initView() from the application context; it stays null when no context was stored,
     * and every read below goes through ?. or !! for that reason.
     */
    var mPhoneApplication: PhoneApplication? = null

    /**
     * Read at click time inside the Bluetooth hint dialog, so a listener set after that dialog was
     * built still receives its events.
     */
    private var mCarsetCiewOnliclisnner: CarsetCiewOnliclisnner? = null

    /**
     * Receives the Bluetooth hint dialog's outcome: 1 for confirm and 0 for cancel.
     */
    interface CarsetCiewOnliclisnner {
        fun dialogOnitem(position: Int)
    }

    val HANDLER_MSG_autoFlame = 1

    /**
     * Built on the main looper, so any messages it handles run on the UI thread.
     */
    private val mHandler: Handler = CarSetViewHandler(this, Looper.getMainLooper())

    /**
     * These listener objects are created by property initializers, which run before any
     * constructor body, so they already exist when init() attaches them.
     */
    private var mSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = SeekBarChangeListener(this)

    private var mRadioGroupChangeListener: RadioGroup.OnCheckedChangeListener = RadioGroupChangeListener(this)

    private var mOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener = CarSetViewOnCheckedChangeListener(this)

    private var xianliu_max: Int? = 80

    var mContext: Context? = null
    private var layoutInflater: LayoutInflater? = null

    /**
     * This constructor only calls super: viewID keeps its initial 0, mContext and layoutInflater
     * stay null, and no layout is inflated or wired.
     */
    constructor(context: Context) : super(context)

    /**
     * initView() must run before init(), because init() looks up child views that exist only after
     * the layout is inflated into this view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray: TypedArray?
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        //加载自定义属性
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        // Reads index 0 of the CaerSetView styleable; -1 is returned when the attribute is absent,
        // and that value matches no branch in init() or updateView().
        viewID = typedArray?.getInt(0, -1)
        // The TypedArray is recycled right after the single read because nothing else is taken
        // from it.
        typedArray?.recycle()
        initView()
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray: TypedArray?
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        //加载自定义属性
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        viewID = typedArray?.getInt(0, -1)
        typedArray?.recycle()
        initView()
        init()
    }

    fun initView() {
        // The nullable cast yields null when mContext is null, but it throws ClassCastException if
        // the application object is not a PhoneApplication.
        mPhoneApplication = mContext?.applicationContext as PhoneApplication?

        mView = layoutInflater?.inflate(R.layout.carsetview_layout, this)
    }

    /**
     * Looks up the inflated carsetview_layout controls, shows the ones this viewID uses (the
     * branches of updateView() and of the listener classes) and attaches their listeners.
     */
    fun init() {
        val carsetSwitch = findViewById<Switch>(R.id.carset_switch)
        val seekBar = findViewById<SeekBar>(R.id.car_set_seekbar)
        val radioGroup = findViewById<RadioGroup>(R.id.car_set_radioGrop)
        // The id sets below decide which controls are visible. Ids 11 and 12 appear in both the
        // switch list and the radio list, so those rows show both. Ids in no list, such as 14 or
        // CAR_GANYING_MODE (47), show none of the three controls.
        val id = viewID
        // 开关: CarSetViewOnCheckedChangeListener
        val useSwitch = id in listOf(1, 3, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18,
            ItemType.CAR_SET_SET_DCF.type, ItemType.CAR_SET_SET_GGDADENG.type)
        // 滑动条: SeekBarChangeListener
        val useSeekBar = id == 2 || id == 15
        // RadioGroupChangeListener 按行内第1/2/3个按钮(checkRadioButton1/2/3)区分: 车辆行为 默认/欢迎/第三个, 控制器行为 欢迎/第二/第三个
        val ecuRow = id in listOf(ItemType.STARMODE.type, ItemType.XUNHANGMODE.type, ItemType.DAOCHECAR.type,
            ItemType.TCSMODE.type, ItemType.VOLTAGEL.type)
        // 单选: RadioGroupChangeListener
        val useRadio = ecuRow || id in listOf(4, 5, 6, 11, 12, 17, 20)
        // Visibility is fixed once here; updateView() never changes it.
        carsetSwitch.visibility = if (useSwitch) View.VISIBLE else View.GONE
        seekBar.visibility = if (useSeekBar) View.VISIBLE else View.GONE
        radioGroup.visibility = if (useRadio) View.VISIBLE else View.GONE
        carsetSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener)
        seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener)
        // ECU rows swap the default button for the second button, so their visible row differs
        // from the key and horn rows. The radio listener below depends on exactly which buttons
        // are visible.
        findViewById<View>(R.id.car_set_radiobtn_def).visibility = if (ecuRow) View.GONE else View.VISIBLE
        findViewById<View>(R.id.car_set_radiobtn_second).visibility = if (ecuRow) View.VISIBLE else View.GONE
        // The checked button is mapped to its position among the group's visible children, and
        // that position is forwarded as checkRadioButton1/2/3. RadioGroupChangeListener therefore
        // sees the same ids whichever buttons are visible. For example, checking the second
        // visible button forwards checkRadioButton2. A checked id not found among the visible
        // children gives -1, as does a cleared group, and a fourth or later visible button gives a
        // position of 3 or more. In both cases nothing is forwarded.
        val order = listOf(R.id.checkRadioButton1, R.id.checkRadioButton2, R.id.checkRadioButton3)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val pos = (0 until group.childCount).map { group.getChildAt(it) }
                .filter { it.visibility == View.VISIBLE }.indexOfFirst { it.id == checkedId }
            if (pos in order.indices) mRadioGroupChangeListener.onCheckedChanged(group, order[pos])
        }
        setOnClickListener(this)
    }

    /**
     * Copies the stored state for this viewID onto the controls and the message text; ids with no
     * branch, such as 14 and 19, change nothing. Setting isChecked or calling check() fires the
     * listeners attached in init() whenever the state actually changes, so a refresh also passes
     * through those listeners.
     */
    fun updateView(): Unit {

        when(viewID){
            1-> {
                // The switch is on for every value other than 1, including a null application. The
                // Bluetooth close dialog sets this field to 1 and then calls updateView(), which
                // turns the switch off.
                findViewById<Switch>(R.id.carset_switch).isChecked=
                    !(mPhoneApplication?.yb_card_carbtConnect == 1)
            }
            2 -> {
                // A value of 0 shows "关闭"; any other value is shown as minutes, for example 5
                // becomes "5分钟".
                if (mPhoneApplication?.yb_card_autoFlame == 0) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("关闭")
                } else {
                    findViewById<TextView>(R.id.carset_txt_msg).text =
                        mPhoneApplication?.yb_card_autoFlame.toString() + "分钟"
                }
                    // The !! requires a non-null application here; the seek bar position is the
                    // stored value itself.
                    findViewById<SeekBar>(R.id.car_set_seekbar).setProgress(mPhoneApplication?.yb_card_autoFlame!!,)
            }
            3 -> {
                // The switch is forced on when getYiBiaoDeviceMsg(10, 0) is 0 and one-key start is
                // supported; otherwise it follows yb_card_oneKeyState == 1.
                if (mPhoneApplication?.getYiBiaoDeviceMsg(10, 0) == 0 && mPhoneApplication?.isSupportOneKey() == true) {
                    findViewById<Switch>(R.id.carset_switch).isChecked = true
                } else {
                    findViewById<Switch>(R.id.carset_switch).isChecked =
                        mPhoneApplication?.yb_card_oneKeyState == 1
                }
                // Type 0 only refreshes or re-shows an existing pairing dialog; it never creates
                // one.
                showBtHIDdialog(0)
            }
            ItemType.CAR_SET_SET_DCF.type -> {
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_DCFState == 1
            }
            ItemType.CAR_SET_SET_GGDADENG.type->{//公共打灯
                // The public light switch is on only when getEBA3Msg(0, 0) returns 1.
                if(mPhoneApplication?.getEBA3Msg(0,0)==1)
                    findViewById<Switch>(R.id.carset_switch).isChecked=true
                else    findViewById<Switch>(R.id.carset_switch).isChecked=false
            }
            4->//车钥匙启动方式
            {
                // A value of 1 selects welcome and 2 selects the carvol button; any other value,
                // including null, falls back to the default button and "默认".
                if (mPhoneApplication?.yb_card_startType == 1) {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_welcome)).isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("欢迎语")
                } else if (mPhoneApplication?.yb_card_startType == 2) {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_carvol))
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("跑车")
                } else {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_def)).isChecked= true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("默认")
                }
            }
            5->//车钥匙寻车方式
            {
                // Only 1 selects welcome; every other value selects the default button.
                if (mPhoneApplication?.yb_card_carFindType == 1) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_welcome)
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("欢迎语")
                } else {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_def)
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("默认")
                }

            }
            6->//车钥匙报警方式设置
            {

                // The button order is not numeric: 1 selects the default button ("低"), 0 selects
                // welcome ("中") and 2 selects carvol ("高"). Any other value leaves the controls
                // unchanged.
                if (mPhoneApplication?.yb_card_warnType == 1) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_def)
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("低")
                } else if (mPhoneApplication?.yb_card_warnType == 0) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_welcome)
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("中")
                } else if (mPhoneApplication?.yb_card_warnType == 2) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_carvol)
                        .isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("高")
                }
            }
            7->{

                // Ids 7, 8, 9, 10 and 13 share one rule: the switch is on only when the stored
                // flag equals 1.
                findViewById<Switch>(R.id.carset_switch).isChecked=
                    if (mPhoneApplication?.yb_card_carspeedWarnSwitch == 1) true else false
            }
            8->{                findViewById<Switch>(R.id.carset_switch).isChecked=
                if (mPhoneApplication?.yb_card_cartimeSwitch == 1) true else false
            }

            9->{                findViewById<Switch>(R.id.carset_switch).isChecked=
                if (mPhoneApplication?.yb_card_carnaviSwitch == 1) true else false
            }//导航播报

            10->{                findViewById<Switch>(R.id.carset_switch).isChecked=
                if (mPhoneApplication?.yb_card_cardaymodeSwitch == 1) true else false
            }//日间行车灯
            11->{
                // The switch is inverted here and is on when distance_auto_switch is 0. When
                // auto-flame is also 0, version types 1 and 2 set auto-flame to 3 and send state
                // 0. Any other version type, or a null application, returns from updateView() at
                // once.
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.bleCTools?.distance_auto_switch == 0
                showBtHIDdialog(0)
                if (mPhoneApplication?.yb_card_autoFlame==0
                    && mPhoneApplication?.bleCTools?.distance_auto_switch==0)
                {
                    if(mPhoneApplication==null||!(mPhoneApplication!!.GetVersionNewstype()==2||mPhoneApplication!!.GetVersionNewstype()==1))return
                    mPhoneApplication?.yb_card_autoFlame=3;
                    mPhoneApplication?.bleCTools?.sendJsonSate(0);
                }
            }
            12->{
                // The switch is on for any non-zero auto-flame value. Values are grouped into
                // bands: 1 selects default, 2–3 selects welcome and 4–5 selects carvol. For
                // example, 3 checks welcome, while 0 or values above 5 leave the radio buttons as
                // they are. The !! calls require a non-null application.
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_autoFlame != 0
                if (mPhoneApplication?.yb_card_autoFlame!! > 0) {
                    if (mPhoneApplication?.yb_card_autoFlame!! <= 1) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    } else if (mPhoneApplication?.yb_card_autoFlame!! <= 3) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    } else if (mPhoneApplication?.yb_card_autoFlame!! <= 5) {
                        findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                    }
                }
            }
            13->{                findViewById<Switch>(R.id.carset_switch).isChecked=
                if (mPhoneApplication?.yb_card_carSpk_box == 1) true else false
            }

            15->{
                // The progress comes from entry 12 of read_BleEBA2_date, so that array must be
                // non-null and hold at least 13 entries.
                findViewById<SeekBar>(R.id.car_set_seekbar).setProgress(mPhoneApplication?.bleCTools?.read_BleEBA2_date!!.get(12).toInt())
            }

            16->{
                // The switch is on only when getYiBiaoDeviceMsg(9, 1) returns 1.
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.getYiBiaoDeviceMsg(9, 1) == 1
            }

            17->{
                // The title becomes "一键启动" only when getYiBiaoDeviceMsg(10, 0) is not 1, the
                // version type is neither 1 nor 2, and one-key start is supported. Every other
                // path shows "感应距离".
                if(mPhoneApplication?.getYiBiaoDeviceMsg(10,0)==1)
                { findViewById<TextView>(R.id.carset_title).setText("感应距离")
                }
                else if(mPhoneApplication?.GetVersionNewstype()==2)
                {
                    findViewById<TextView>(R.id.carset_title).setText("感应距离")
                }
                else if(mPhoneApplication?.GetVersionNewstype()==1)
                {
                    findViewById<TextView>(R.id.carset_title).setText("感应距离")
                }
                else if(mPhoneApplication?.isSupportOneKey()==true)
                {
                    findViewById<TextView>(R.id.carset_title).setText("一键启动")
                }
                else
                    findViewById<TextView>(R.id.carset_title).setText("感应距离")


                // Values 1, 2 and 3 map to near, middle and far; any other value leaves the
                // buttons and text unchanged.
                if(mPhoneApplication?.yb_card_carKeyStarType==1)
                {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_def))
                        .setChecked(true)
                    findViewById<TextView>(R.id.carset_txt_msg).setText("近")
                }
                else if(mPhoneApplication?.yb_card_carKeyStarType==2)
                {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_welcome))
                        .setChecked(true)
                    findViewById<TextView>(R.id.carset_txt_msg).setText("中")
                }
                else if(mPhoneApplication?.yb_card_carKeyStarType==3)
                {
                    (findViewById<RadioButton>(R.id.car_set_radiobtn_carvol))
                        .setChecked(true)
                    findViewById<TextView>(R.id.carset_txt_msg).setText("远")
                }

            }

            18->{
                // The switch is on only when yb_card_car_hid_swit equals 1.
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_car_hid_swit == 1
            }

            20->{
                // Values 0, 1 and 2 select the default, welcome and carvol buttons; other values
                // change nothing.
                if (mPhoneApplication?.yb_card_beenp == 0) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_def).isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("默认")
                } else if (mPhoneApplication?.yb_card_beenp == 1) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_welcome).isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("大小姐")
                } else if (mPhoneApplication?.yb_card_beenp == 2) {
                    findViewById<RadioButton>(R.id.car_set_radiobtn_carvol).isChecked = true
                    findViewById<TextView>(R.id.carset_txt_msg).setText("喇叭")
                }
            }

            ItemType.STARMODE.type->{
                // upper four bits of byte 1: 1 = 节能, 2 = 经济, 3 = 运动
                when ((mPhoneApplication?.bleCTools?.hb_ecubyte_date!!.get(1).toInt().shr(4)) and 0x0F) {
                    1->         {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_welcome)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("节能")
                    }
                    2->         {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_second)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("经济")
                    }
                    3->         {
                        // The third mode checks the third visible button of the row.
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_carvol)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("运动")
                    }
                }
            }

            ItemType.CAR_GANYING_MODE.type->{
                // The knob lock state (yb_card_DCFState) is checked first and wins over one-key
                // start; if neither flag is 1, the text is left as it was.
                if (mPhoneApplication?.yb_card_DCFState == 1) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("旋钮锁")
                } else if (mPhoneApplication?.yb_card_oneKeyState == 1) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("一键启动")
                }
            }

            ItemType.XUNHANGMODE.type->{
                // Cruise, reverse and TCS each read one bit of entry 0: bits 0, 1 and 2. For
                // example, 0x05 (binary 101) shows cruise on, reverse off and TCS on. Each row
                // checks welcome for 1 and second for 0.
                when (mPhoneApplication?.bleCTools?.hb_ecubyte_date!!.get(0).toInt() and 0x01) {
                    1 -> {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_welcome)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("开启")
                    }
                    0 -> {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_second)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("关闭")
                    }
                }
            }
            ItemType.DAOCHECAR.type->{
                when (mPhoneApplication?.bleCTools?.hb_ecubyte_date!!.get(0).toInt().shr(1) and 0x01) {
                    1 ->       {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_welcome)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("开启")
                    }
                    0 ->  {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_second)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("关闭")
                    }
                }

            }
            ItemType.TCSMODE.type->{
                when (mPhoneApplication?.bleCTools?.hb_ecubyte_date!!.get(0).toInt().shr(2) and 0x01) {
                    1 ->      {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_welcome)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("开启")
                    }
                    0 -> {
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(R.id.car_set_radiobtn_second)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("关闭")
                    }
                }
            }
            ItemType.VOLTAGEL.type->{}
        }
    }

    /**
     * With type 0 this only acts on an existing dialog. It returns when a non-null bleCTools
     * reports that HID is not bound. If the dialog is showing and the HID switch is 1, a
     * bind_state of 1 becomes 3 and any other state resets to 0 and closes the dialog. A dialog
     * that is not showing gets its texts reset and is shown again.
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

        // A dialog that is already showing is never rebuilt or re-shown; the method returns after
        // adjusting its bind state.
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

        // The work mode and reconnect type are set only when the dialog is created. The title,
        // texts and a bind_state of 0 are applied every time execution reaches this point.
        if (mDialogHIDBT == null) {
            mDialogHIDBT = CustomBindDialog(mContext)
            mDialogHIDBT!!.setMy_work_mode(1)
            mDialogHIDBT!!.setHid_reconnect_type(1)
        }
            mDialogHIDBT!!.setDialogTitle("感应连接")
            mDialogHIDBT!!.setCanceledOnTouchOutside(false)
            mDialogHIDBT!!.bind_state=0
            mDialogHIDBT!!.setDialogContent("需要配对感应蓝牙:${name}，请配对")
            mDialogHIDBT!!.setDialogconfirmbtn("下一步")
            mDialogHIDBT!!.setDialogcancel("取消")


        // Any exception from show() is logged instead of being passed to the caller.
        try {
            if (!mDialogHIDBT!!.isShowing){
                mDialogHIDBT!!.show()
            }
        }catch (e:Exception){
            LogUtils.e("mDialogHIDBT","---bt showBtHIDdialog erorr---"+e.message)
        }
    }
    /**
     * Each type value is a viewID value; init() and updateView() match on it alongside the plain
     * ids 1–20, and showCostomDialog() compares against ECU_SET_DIANLIU.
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

    /**
     * Built once. Confirm reports 1 and cancel reports 0 through mCarsetCiewOnliclisnner; on later
     * calls only the content text is set again before showing.
     */
    internal fun showBtHinidialog() {
        mPhoneApplication?.GetBtName().toString()
        if (mDialogBT == null) {
            mDialogBT = CustomDialog(mContext)
            mDialogBT?.setDialogTitle("提示")
            mDialogBT?.setDialogContent("该功能需要配对感应控车蓝牙,请在感应控车配对好感应蓝牙")
            mDialogBT?.setDialogconfirmbtn("确定")
            mDialogBT?.setDialogcancel("取消")
            mDialogBT?.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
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

    /**
     * Passing null clears the listener, so later dialog choices are not reported to anyone.
     */
    fun setOnCarsetCiewOnliclisnner(lisenner: CarsetCiewOnliclisnner?) {
        mCarsetCiewOnliclisnner = lisenner
    }


    /**
     * Built once. None of its three callbacks do anything here, and a dialog that is already
     * showing is not shown again.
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
                // The flag is written before updateView() so the refresh reads the new value (for
                // id 1 this turns the switch off), and only then is state 0 sent through
                // bleCTools.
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


    override fun onClick(view: View?) {
        if(viewID!=null&& viewID==3){

        }else if (viewID!=null){

        }
    }


    /**
     * Each call creates a new numeric-input dialog and replaces mDialogCustom. Only the
     * ECU_SET_DIANLIU row acts on the value; for other viewIDs the entry is parsed and the dialog
     * closes without sending anything.
     */
    private fun showCostomDialog(title: String, content: String, edihini: String) {
        try {
            mDialogCustom = CustomDialog(mContext)
            mDialogCustom!!.setOnDialogActionClickListener(object :
                CustomDialog.OnDialogActionClickListener {
                override fun onConfirmClick() {
                    val s = mDialogCustom!!.edimsg
                    // An empty entry shows the toast, then still falls through to the lines that
                    // close the dialog.
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.showMsg(mContext!!, "数据不能为空", Gravity.CENTER)
                    } else {
                        val value = s.toInt()
                        if (viewID!=null&& viewID== ItemType.ECU_SET_DIANLIU.type){
                            // The accepted range is 10 to 255 inclusive. For example, 120 sends
                            // event 55 with 120 and shows "120A". A value such as 300 shows the
                            // limits toast and returns, leaving the dialog open.
                            if (value > 255 || value < 10) {
                                ToastUtils.showMsg(mContext!!, "设置失败,最大限流为:255,最小限流为:10", Gravity.CENTER)
                                return
                            }else {
                                if (mPhoneApplication != null) {
                                    val mBleCTools = mPhoneApplication!!.bleCTools
                                    mBleCTools?.sendEventSate(55, value)
                                }
                                val viewById = findViewById<TextView>(R.id.carset_txt_msg)
                                viewById.setText("${value}A")
                            }
                        }
                    }
                    mDialogCustom!!.setDialogContent("已设置")
                    mDialogCustom!!.dismiss()
                }

                override fun onCancelClick() {
                    mDialogCustom!!.dismiss()
                }


                override fun onTextTitleClick() {

                }
            })

            mDialogCustom!!.setDialogTitleColor(0, 1)
            mDialogCustom!!.setDialogTitle(title)
            mDialogCustom!!.setDialogContent(content)
            mDialogCustom!!.setDialogconfirmbtn("确定")
            mDialogCustom!!.setDialogcancel("取消")
            // Restricts the edit box to the numeric keyboard and shows it with the given hint
            // before the dialog opens.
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
