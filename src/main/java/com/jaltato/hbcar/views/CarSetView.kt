package com.jaltato.hbcar.views

import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R

class CarSetView : LinearLayout, View.OnClickListener {

    private var mView: View? = null
    private var display_image: ImageView? = null

    // read from the first custom XML attribute of the view
    private var viewID: Int? = 0


    private var mCustomSetingDialog: CustomSetingDialog? = null
    private var mDialogCustom: CustomDialog? = null
    private var mDialogHIDBT: CustomBindDialog? = null//hid蓝牙配对
    private var mDialogOneKey: CustomDialog? = null
    private var mDialogBT: CustomDialog? = null
    private var mDialogBtConncet: CustomDialog? = null

    private var mPhoneApplication: PhoneApplication? = null

    private var mCarsetCiewOnliclisnner: CarsetCiewOnliclisnner? = null

    interface CarsetCiewOnliclisnner {
        fun dialogOnitem(position: Int)
    }

    private val HANDLER_MSG_autoFlame = 1

    private val mHandler = object : Handler(Looper.getMainLooper()) {
    }

    private var mSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }

    private var mRadioGroupChangeListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        }
    }

    private var mOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        }
    }

    private var xianliu_max: Int? = 80

    private var mContext: Context? = null
    private var layoutInflater: LayoutInflater? = null

    /**
     * This constructor sets neither mContext nor layoutInflater and calls neither initView() nor
     * init(). A view built this way has no inflated layout, and viewID stays 0.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray: TypedArray?
        mContext = context
        layoutInflater = LayoutInflater.from(context)
        //加载自定义属性
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaerSetView)
        // Index 0 is the first attribute declared in the styleable, and -1 is returned when the
        // XML omits it. The field starts at 0, so its value tells which constructor ran.
        viewID = typedArray?.getInt(0, -1)
        // The TypedArray must be recycled before it goes out of scope. The value read above is a
        // plain Int copied out, so it stays valid after recycling.
        typedArray?.recycle()
        // initView() must run before init(), because it sets mPhoneApplication and mView.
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
        // This cast succeeds only when the application class is PhoneApplication or a subclass of
        // it; any other application class throws ClassCastException. A null mContext gives null
        // instead.
        mPhoneApplication = mContext?.applicationContext as PhoneApplication?

        mView = layoutInflater?.inflate(R.layout.carsetview_layout, this)
    }
}
