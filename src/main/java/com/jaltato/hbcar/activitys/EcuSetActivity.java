/*
 * Shows an advanced ECU settings screen made of five CarSetView rows that refresh from Bluetooth
 * data. onCreate binds the rows, registers a listener with the shared BleCTools under this
 * activity's local class name, and then sends event 29 with value 1 through it. onDestroy
 * unregisters the listener under the same name. When data of type 1 arrives, the rows are redrawn
 * on the UI thread.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.views.CarSetView;

public class EcuSetActivity extends BaseActivity {
    private CarSetView ecu_startmode, ecu_xunhang, ecu_daoche, ecu_tcs, ecu_vol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecu_set);
        ImmersionBar.with(this).init();
        initView();
        initEvent();
        // The listener is registered after the rows are bound and before the request goes out, so
        // a reply finds both ready.
        mApplication.getBleCTools().registBleLissenner(mBleListener,
                getLocalClassName());
        mApplication.getBleCTools().sendEventSate(29,
                1);
    }


    //////////////////////////蓝牙回调////////////////////////////////////////////
    private BleCTools.BleLissenner mBleListener = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int state, int error) {

        }

        @Override
        public void onBleCommonMsg(int sendType) {

        }

        @Override
        public void onBleHealderMsg() {

        }

        @Override
        public void getdate(byte[] date, final int dateType) {
            // Only data type 1 triggers a refresh; this method ignores the other types.
            if (dateType == 1) {
                // runOnUiThread keeps the view updates on the main thread, whichever thread
                // delivers the data.
                EcuSetActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        }

        @Override
        public void onBleMsg(int type, String msg) {
        }
    };

    /**
     * 数据更新
     */
    private void updateView() {
        // Each row redraws itself; this method passes no data to the rows.
        ecu_startmode.updateView();
        ecu_xunhang.updateView();
        ecu_daoche.updateView();
        ecu_tcs.updateView();
        ecu_vol.updateView();

        byte s2 = mApplication.getBleCTools().hb_ecubyte_date[1];
    }

    private void initView() {
        TextView titleName = findViewById(
                R.id.black_title_bar_middle_name_text);
        titleName.setText("高级配置");

        View leftBack = findViewById(
                R.id.black_title_bar_left_back_image);
        leftBack.setOnClickListener(v -> finish());

        ecu_startmode = findViewById(R.id.car_set_ecu_startmode);
        ecu_xunhang = findViewById(R.id.car_set_ecu_xunhang);
        ecu_daoche = findViewById(R.id.car_set_ecu_daoche);
        ecu_tcs = findViewById(R.id.car_set_ecu_tcs);
        ecu_vol = findViewById(R.id.car_set_ecu_vol);

        // The fallback "default" does not start with GL, so both rows stay visible when no version
        // is stored.
        String spTVersion = mApplication.getSpHelper().getStringParameter("sp_t_version", "default");

        if (spTVersion.startsWith("GL")) {
            // GL 版本隐藏这两项设置
            findViewById(R.id.car_set_ecu_vol).setVisibility(View.GONE);
            findViewById(R.id.car_set_ecu_dangwei_set).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same key as at registration must be used, or the listener stays attached.
        mApplication.getBleCTools().unregistBleLissenner(mBleListener,
                getLocalClassName());

    }

    //////////////////////////各种点击////////////////////////////////////////////
    private void initEvent() {

    }
}
