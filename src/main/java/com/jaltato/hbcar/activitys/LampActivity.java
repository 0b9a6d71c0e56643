/*
 * Hosts two ambient-lamp pages in one container, switched by a radio group, and gives them a thin
 * layer over the BleCTools singleton for scanning, connecting and sending. Scan results pass
 * through mScanLissenner, which refreshes bt_name and BLE_adrees before forwarding to the listener
 * the page last gave to StartScanLeDevice. sendBleCmd wraps a page's payload in a four-byte header
 * before writing it.
 */
package com.jaltato.hbcar.activitys;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BTUPDateLissenner;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.BluetoothDeviceInfo;
import com.jaltato.hbcar.fragments.LampConnectFragment;
import com.jaltato.hbcar.fragments.LampFragment;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 氛围灯: 连接页(LampConnectFragment)扫描连接灯控, 灯光页(LampFragment)发送颜色和动画, 走 BleCTools.
 */
public class LampActivity extends AppCompatActivity {
    private static final String TAG = "Ble_Lamp";
    private BleCTools mBleCTools;
    private LampConnectFragment mLampConnectFragment;
    private LampFragment mLampFragment;
    private RadioGroup switch_pager;
    private BTUPDateLissenner mBTUPDateLissenner;

    /** 当前设备名 */
    public String bt_name = "";
    /** 扫描到的设备列表 */
    public ArrayList<BluetoothDeviceInfo> bt_conncet_List;
    /** 当前连接的地址 */
    public String BLE_adrees = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_lamp);
        mBleCTools = BleCTools.getIntence(this);
        // Holds a reference to BleCTools' own scan list, not a copy, so the pages see entries as
        // scanning adds them.
        bt_conncet_List = mBleCTools.btScannListDvices;
        updateBleState();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        switch_pager = findViewById(R.id.switch_pager);
        switch_pager.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.lamp_connect) {
                    // Each page is created on its first selection and reused after that.
                    if (mLampConnectFragment == null) {
                        mLampConnectFragment = LampConnectFragment.Companion.newInstance();
                    }
                    switchPage(mLampConnectFragment);
                } else if (checkedId == R.id.lamp_color) {
                    if (mLampFragment == null) {
                        mLampFragment = LampFragment.Companion.newInstance();
                    }
                    switchPage(mLampFragment);
                }
            }
        });
        // No button is checked before this call, so checking one fires the listener and shows the
        // connect page at start.
        switch_pager.check(R.id.lamp_connect);
    }

    /**
     * commitNow applies the replace at once, so the page is attached when this method returns.
     */
    private void switchPage(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lamp_content_fragment, fragment)
                .commitNow();
    }

    private void updateBleState() {
        BluetoothDevice device = mBleCTools.mCureentdevice;
        bt_name = device != null ? device.getName() : "";
        // BLE_adrees keeps its last value while disconnected. It is overwritten only by a live
        // connection here or by connect().
        if (mBleCTools.isBleConnect() && mBleCTools.BT_adrees != null) {
            BLE_adrees = mBleCTools.BT_adrees;
        }
    }

    //扫描结果先刷新当前设备再交给页面
    private BTUPDateLissenner mScanLissenner = new BTUPDateLissenner() {
        @Override
        public void scanndevices(List<BluetoothDeviceInfo> list) {
            updateBleState();
            if (mBTUPDateLissenner != null) {
                mBTUPDateLissenner.scanndevices(list);
            }
        }
    };

    public void StartScanLeDevice(boolean enable, BTUPDateLissenner lissenner) {
        // Only one page listener is kept; a later call replaces the earlier one.
        mBTUPDateLissenner = lissenner;
        mBleCTools.StartScanLeDevice(enable, mScanLissenner);
    }

    public boolean connect(String mac) {
        // The address is recorded before the attempt, so it holds the tapped address even when
        // connect returns false.
        BLE_adrees = mac;
        return mBleCTools.connect(mac);
    }

    public void disconnect() {
        mBleCTools.disconnect();
    }

    public boolean isBleConnect() {
        return mBleCTools.isBleConnect();
    }

    /**
     * 发送灯光命令 AA 7D cmd len data
     *
     * @param cmd 0xD1 颜色 0xD2 动画
     * @param len data 中发送的字节数
     */
    public void sendBleCmd(int cmd, byte[] data, int len) {
        LogUtils.i(TAG, "---sendBleCmd---cmd = " + cmd + ",len = " + len + ",isBleConnect = " + isBleConnect());
        // Nothing is sent while disconnected; the user gets a toast instead.
        if (!isBleConnect()) {
            ToastUtils.Companion.showMsg(this, "蓝牙未连接", Gravity.CENTER);
            return;
        }
        // The frame is AA 7D, cmd, len, then len bytes of data. For example, cmd 0xD1 with 3 data
        // bytes gives a 7-byte frame. data must hold at least len bytes, or arraycopy throws.
        byte[] frame = new byte[4 + len];
        frame[0] = (byte) 0xaa;
        frame[1] = (byte) 0x7d;
        frame[2] = (byte) cmd;
        frame[3] = (byte) len;
        System.arraycopy(data, 0, frame, 4, len);
        mBleCTools.sendBle(frame);
    }
}
