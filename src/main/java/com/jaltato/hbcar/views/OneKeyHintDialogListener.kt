/*
 * Implements the dialog action callbacks with empty bodies, so clicks do nothing.
 */
package com.jaltato.hbcar.views

class OneKeyHintDialogListener : CustomDialog.OnDialogActionClickListener {
    override fun onConfirmClick() {
    }

    override fun onCancelClick() {
    }

    override fun onTextTitleClick() {
    }
}
