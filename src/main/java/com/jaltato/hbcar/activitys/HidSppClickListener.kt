/*
 * Handles taps on the Bluetooth-mode control. If the application already reports a HID device, it
 * opens the HID dialog directly. Otherwise it lets the user pick HID or SPP from a radio dialog,
 * and each choice opens its own setup dialog with argument 1.
 */
package com.jaltato.hbcar.activitys

import android.view.View
import android.widget.RadioGroup
import com.jaltato.hbcar.R
import com.jaltato.hbcar.utils.HBDialogUtils

internal class HidSppClickListener(private val activity: CarSetActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        //选择spp蓝牙或者hid蓝牙
        if (activity.mApplication != null && activity.mApplication!!.IsHIDDevice()) {
            activity.showBtHIDdialog(1)
        } else {
            // The radio listener ignores any checked id other than the two buttons. The choice
            // takes effect as soon as a button is checked.
            HBDialogUtils.getIntance().showDialog_hidspp(
                activity,
                RadioGroup.OnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.car_set_radiobtn_hid -> activity.showBtHIDdialog(1)
                        R.id.car_set_radiobtn_spp -> activity.showBtHinidialog(1)
                    }
                },
                activity.mApplication
            )
        }
    }
}
