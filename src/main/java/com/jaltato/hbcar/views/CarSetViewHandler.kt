/*
 * Sets the car settings view's message text to off or a minute count when the auto-flame message
 * is dispatched on the given looper.
 */
package com.jaltato.hbcar.views

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView
import com.jaltato.hbcar.R

class CarSetViewHandler(
    private val carSetView: CarSetView,
    looper: Looper,
) : Handler(looper) {
    override fun dispatchMessage(msg: Message) {
        // Normal callback or handleMessage handling runs first.
        super.dispatchMessage(msg)
        if (msg.what == carSetView.HANDLER_MSG_autoFlame) {
            // Zero shows "关闭"; another value, e.g. 15, shows "15分钟".
            if (carSetView.mPhoneApplication != null &&
                carSetView.mPhoneApplication!!.yb_card_autoFlame == 0
            ) {
                carSetView.findViewById<TextView>(R.id.carset_txt_msg).text = "关闭"
            } else {
                carSetView.findViewById<TextView>(R.id.carset_txt_msg).text =
                    carSetView.mPhoneApplication?.yb_card_autoFlame.toString() + "分钟"
            }
        }
    }
}
