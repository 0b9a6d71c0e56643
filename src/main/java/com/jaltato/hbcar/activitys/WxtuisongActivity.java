/*
 * Shows a static screen: onCreate inflates the layout, tints the status bar with ImmersionBar and
 * calls initView, which is empty, so no views are bound.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;

public class WxtuisongActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxtuisong_activity_main);
        ImmersionBar.with(this)
                .statusBarColor(R.color.costom_activity_title_bg_bule)
                .init();
        initView();
    }

    private void initView() {
    }
}
