/*
 * Shared dialog button listener whose onClick ignores both the dialog and the button index.
 */
package com.jaltato.hbcar.activitys

import android.content.DialogInterface

/**
 * 点击后不做任何处理
 */
internal object OpenPermisshiniClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
