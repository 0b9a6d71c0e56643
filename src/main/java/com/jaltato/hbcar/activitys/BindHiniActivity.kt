/*
 * Shows the activity_bind_hini layout and closes the screen as soon as it is paused.
 */
package com.jaltato.hbcar.activitys

import android.os.Bundle
import com.jaltato.hbcar.R

val url = "file:///android_asset/bindhini.html"

class BindHiniActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_hini)

    }

    override fun onPause() {
        super.onPause()
        // Because finish runs on every pause, returning to this screen after leaving it requires
        // starting it again.
        finish()
    }

}
