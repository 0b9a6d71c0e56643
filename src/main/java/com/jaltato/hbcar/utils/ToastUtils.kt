/*
 * Shows a short toast, with optional placement given as a Gravity value.
 */
package com.jaltato.hbcar.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

class ToastUtils {
    companion object {
        fun showMsg(context: Context, msg: String,type:Int){

            var toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT)
            // Gravity.BOTTOM keeps the default placement. Any other value sets the gravity with
            // zero offsets.
            if(type!= Gravity.BOTTOM){
                toast.setGravity(type, 0,0);
            }
            toast.show();
        }
    }
}
