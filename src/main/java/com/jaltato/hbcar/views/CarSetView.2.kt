package com.jaltato.hbcar.views

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R

/**
 * 设置界面的View;根据viewid不同加载不同的配置信息
 */
class CarSetView : LinearLayout,View.OnClickListener {


    var mPhoneApplication:PhoneApplication?=null
    /**
     * Selects which setting this view renders in updateView; an id with no branch leaves the view
     * unchanged.
     */
    private var viewID: Int? = 0
    /**
     * Refreshes the controls from the current values held by mPhoneApplication; call after those
     * values change so the screen matches them.
     */
    fun updateView(): Unit {

        when(viewID){
            1-> {
                // The switch is on when carbtConnect is anything but 1, including when the
                // application is null.
                findViewById<Switch>(R.id.carset_switch).isChecked=
                    !(mPhoneApplication?.yb_card_carbtConnect == 1)
            }
            // autoFlame 0 reads as 关闭, any other value as that many minutes, e.g. 3 shows "3分钟";
            // the seek bar always takes the raw value and throws if the application is null.
            2 -> {
                if (mPhoneApplication?.yb_card_autoFlame == 0) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("关闭")
                } else {
                    findViewById<TextView>(R.id.carset_txt_msg).text =
                        mPhoneApplication?.yb_card_autoFlame.toString() + "分钟"
                }
                    findViewById<SeekBar>(R.id.car_set_seekbar).setProgress(mPhoneApplication?.yb_card_autoFlame!!,)
            }
            3 -> {
                // Device message (10, 0) equal to 0 with one-key support forces the switch on
                // regardless of oneKeyState.
                if (mPhoneApplication?.getYiBiaoDeviceMsg(10, 0) == 0 && mPhoneApplication?.isSupportOneKey() == true) {
                    findViewById<Switch>(R.id.carset_switch).isChecked = true
                } else {
                    findViewById<Switch>(R.id.carset_switch).isChecked =
                        mPhoneApplication?.yb_card_oneKeyState == 1
                }
                showBtHIDdialog(0)
            }
            ItemType.CAR_SET_SET_DCF.getType() -> {
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_DCFState == 1
            }
            ItemType.CAR_SET_SET_GGDADENG.getType()->{//公共打灯
                if(mPhoneApplication?.getEBA3Msg(0,0)==1)
                    findViewById<Switch>(R.id.carset_switch).isChecked=true
                else    findViewById<Switch>(R.id.carset_switch).isChecked=false
            }
            // startType 1 and 2 select their own buttons; every other value, including null, falls
            // back to the default button.
            4->//车钥匙启动方式
            {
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
            // warnType 1 maps to the def button (低) and 0 to welcome (中), so button order does not
            // follow the numeric value; other values change nothing.
            6->//车钥匙报警方式设置
            {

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
            // Switch on means distance_auto_switch is 0, the reverse of the usual 1 = on reading
            // used by the other switches.
            11->{
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.bleCTools?.distance_auto_switch == 0
                showBtHIDdialog(0)
                // When both the auto value and distance switch are 0, autoFlame is forced to 3 and
                // the state is sent, but only for version types 1 or 2; any other type or a
                // missing application returns before anything is written.
                if (mPhoneApplication?.yb_card_autoFlame==0
                    && mPhoneApplication?.bleCTools?.distance_auto_switch==0)
                {
                    if(mPhoneApplication==null||!(mPhoneApplication!!.GetVersionNewstype()==2||mPhoneApplication!!.GetVersionNewstype()==1))return
                    mPhoneApplication?.yb_card_autoFlame=3;
                    mPhoneApplication?.bleCTools?.sendJsonSate(0);
                }
            }
            // autoFlame maps to a radio button by range: 1 selects def, 2..3 welcome, 4..5 carvol;
            // 0 or values above 5 check no button. The !! throws if the application is null.
            12->{
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_autoFlame != 0
                // Reaching here with a null application throws, because the value is forced with
                // !!.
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

            // Byte 12 of read_BleEBA2_date becomes the seek bar progress; a null application,
            // tools or array throws, and a shorter array throws on the index.
            15->{
                findViewById<SeekBar>(R.id.car_set_seekbar).setProgress(mPhoneApplication?.bleCTools?.read_BleEBA2_date!!.get(12).toInt())
            }

            16->{
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.getYiBiaoDeviceMsg(9, 1) == 1
            }

            // The title reads 一键启动 only when message (10, 0) is not 1, the version type is neither
            // 1 nor 2, and one-key is supported; every other case reads 感应距离.
            17->{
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


                // carKeyStarType 1, 2, 3 map to near, middle, far; other values leave the controls
                // untouched.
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
                findViewById<Switch>(R.id.carset_switch).isChecked =
                    mPhoneApplication?.yb_card_car_hid_swit == 1
            }

            // yb_card_beenp values outside 0..2 leave the previous selection and text in place.
            20->{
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

            // The upper four bits of byte 1 of hb_ecubyte_date pick the mode; any value other than
            // 1, 2 or 3 leaves the radio group and message text unchanged. Example: byte 0x25
            // shifts to 0x2, so 经济 is shown.
            ItemType.STARMODE.getType()->{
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
                        // The third mode is checked by a raw resource id rather than an R.id
                        // constant, so it only selects the intended button while the generated id
                        // keeps this value.
                        findViewById<RadioGroup>(R.id.car_set_radioGrop).check(2131230893)
                        findViewById<TextView>(R.id.carset_txt_msg).setText("运动")
                    }
                }
            }

            // DCFState takes precedence over oneKeyState; when neither is 1 the message text is
            // left as it was.
            ItemType.CAR_GANYING_MODE.getType()->{
                if (mPhoneApplication?.yb_card_DCFState == 1) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("旋钮锁")
                } else if (mPhoneApplication?.yb_card_oneKeyState == 1) {
                    findViewById<TextView>(R.id.carset_txt_msg).setText("一键启动")
                }
            }

            // Only bit 0 of byte 0 is read, so the two branches cover every result of the mask.
            ItemType.XUNHANGMODE.getType()->{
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
            // Bit 1 of byte 0 drives this item; for 0x06, shr(1) gives 3, and the mask leaves 1,
            // so it shows 开启.
            ItemType.DAOCHECAR.getType()->{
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
            // Bit 2 of byte 0 drives this item; for 0x04, shr(2) and the 0x01 mask give 1 (开启),
            // while 0x03 gives 0 (关闭).
            ItemType.TCSMODE.getType()->{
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
            ItemType.VOLTAGEL.getType()->{}
        }
    }}
