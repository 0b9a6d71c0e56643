/*
 * Sends a SeekBar's final position from a CarSetView when the user lets go. Changes while dragging
 * are ignored.
 */
package com.jaltato.hbcar.views

import android.widget.SeekBar

class SeekBarChangeListener(private val carSetView: CarSetView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (carSetView.viewID != null) {
            when (carSetView.viewID) {
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // 当滑动结束时的逻辑
        if (carSetView.viewID != null) {
            when (carSetView.viewID) {
                15 -> {
                    val totalProgress = seekBar?.progress!!

                    // For viewID 15 the progress is written into byte 12 of the shared
                    // read_BleEBA2_date array before event 10 is sent, so that array holds the
                    // sent value too. toByte keeps only the low eight bits, so a progress above
                    // 127 becomes a negative byte.
                    val bs = carSetView.mPhoneApplication?.bleCTools?.read_BleEBA2_date!!
                    bs[12] = totalProgress.toByte()
                    carSetView.mPhoneApplication?.bleCTools?.sendEventSate(10, totalProgress)
                }

            }
        }
    }
}
