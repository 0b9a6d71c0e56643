/*
 * Binds a vehicle to the logged-in user by device number, which is typed in or filled from a
 * Bluetooth device picked in the scan list. Scan results from BleCTools only trigger a list
 * refresh, because the adapter reads btScannListDvices directly. Tapping a device connects to it
 * and starts a 500 ms poll that fills the number field once that connection has put btSn into the
 * shared user info. The bind button sends the number through BindDevPresenter, and its callback
 * sets the static flags read by other classes, then opens MainActivity.
 */
package com.jaltato.hbcar.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BTUPDateLissenner;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.BluetoothDeviceInfo;
import com.jaltato.hbcar.interfaces.IBaseCallback;
import com.jaltato.hbcar.presenters.BindDevPresenter;
import com.jaltato.hbcar.utils.ToastUtils;

import java.util.List;

/**
 * 绑定车辆: 蓝牙扫描附近的车辆(连接后由设备认证回复得到设备号)或手动输入设备号, 通过平台绑定
 */
public class BindingDeviceActivity extends BaseActivity {

    /**
     * 绑定完成, BleService 据此配对经典蓝牙(音频), CustomBindDialog / CarSetActivity 读写
     */
    public static boolean Is_binded_finsh = false;
    /**
     * 设备版本号, BleCTools 收到版本回复时写入
     */
    public static String bind_version = null;
    /**
     * 0: 扫描连接中, 设备认证回复写入设备号; 1: 已绑定待设备认证; BleCTools 回复后改为 100 / 200
     */
    public static int IsAuthentication_bind = 0;

    /**
     * Both ids are handled by mHandler. The check id is a poll that re-posts itself until the
     * connected device's number is known.
     */
    private static final int MSG_HANDLER_UPDATE_UI = 0x0010;
    private static final int MSG_HANDLER_CHEK_SN = 0x0011;

    private BleCTools mBleCTools;
    private EditText mTerminalId;
    private ListView mListDevices;
    private BTListAdapter adapter;
    private BindDevPresenter mPresenter;
    private String mConnectMac = null;

    /**
     * Bound to the main looper, so list refreshes and EditText writes posted from Bluetooth
     * callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLER_UPDATE_UI:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                // The poll ends in one of two ways. If the connected address equals the tapped one
                // and btSn is non-empty, it fills the field and clears mConnectMac. If mConnectMac
                // is null, it stops without doing anything. In every other case it re-posts itself
                // 500 ms later, until one of these happens or onDestroy removes pending messages.
                case MSG_HANDLER_CHEK_SN:
                    //连接的设备认证后得到设备号
                    if (mConnectMac != null && mBleCTools.isBleConnect() && mConnectMac.equals(mBleCTools.BT_adrees)
                            && !TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                        mTerminalId.setText(mApplication.mUserInfo.btSn);
                        mConnectMac = null;
                        adapter.notifyDataSetChanged();
                    } else if (mConnectMac != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_HANDLER_CHEK_SN, 500);
                    }
                    break;
            }
        }
    };

    /**
     * The passed list is ignored because the adapter reads BleCTools' own list. Posting through
     * mHandler keeps the refresh on the main thread, whatever thread delivers the scan.
     */
    private BTUPDateLissenner mBTUPDateLissenner = new BTUPDateLissenner() {
        @Override
        public void scanndevices(List<BluetoothDeviceInfo> list) {
            mHandler.sendEmptyMessage(MSG_HANDLER_UPDATE_UI);
        }
    };

    private IBaseCallback callBack = new IBaseCallback() {
        @Override
        public void onReqSuccess() {
            dismissProgress();
            // The flags change only while a Bluetooth link is up. A bind by typed number with no
            // connection leaves IsAuthentication_bind at the 0 set in onCreate.
            if (mBleCTools.isBleConnect()) {
                //设备已连接, 等待设备认证回复; 绑定完成后配对经典蓝牙
                IsAuthentication_bind = 1;
                Is_binded_finsh = true;
            }
            ToastUtils.Companion.showMsg(BindingDeviceActivity.this, "绑定成功", Gravity.CENTER);
            Intent intent = new Intent(BindingDeviceActivity.this, MainActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
            finish();
        }

        @Override
        public void onReqFailed(String errorMsg) {
            dismissProgress();
            ToastUtils.Companion.showMsg(BindingDeviceActivity.this, errorMsg, Gravity.CENTER);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_device);
        ImmersionBar.with(this).init();
        mBleCTools = mApplication.getBleCTools();
        mPresenter = new BindDevPresenter(this, callBack);
        // Each visit starts in state 0 (scanning or connecting), so a state left by an earlier
        // visit is dropped.
        IsAuthentication_bind = 0;
        initView();
    }

    private void initView() {
        ImageView mGoBack = findViewById(R.id.close);
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTerminalId = findViewById(R.id.et_terminal_id);
        Button bind_btn = findViewById(R.id.bind_btn);
        bind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String terminalId = mTerminalId.getText().toString().trim();
                if (TextUtils.isEmpty(terminalId)) {
                    ToastUtils.Companion.showMsg(BindingDeviceActivity.this, "请输入设备号", Gravity.CENTER);
                    return;
                }
                showProgress();
                // The application keeps the user id as text, so it is converted to int here. The
                // third argument is passed empty.
                mPresenter.bindingDevice(Integer.parseInt(mApplication.getUserId_2()), terminalId, "");
            }
        });
        findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scan starts only while no device is connected; with a link up, the tap does
                // nothing.
                if (!mBleCTools.isBleConnect()) {
                    mBleCTools.StartScanLeDevice(true, mBTUPDateLissenner);
                }
            }
        });
        adapter = new BTListAdapter();
        mListDevices = findViewById(R.id.list_devices);
        mListDevices.setAdapter(adapter);
        mListDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap on a row that has left the shared scan list since the last
                // refresh.
                if (mBleCTools.btScannListDvices.size() <= position) return;
                String mac = mBleCTools.btScannListDvices.get(position).mBluetoothDevice.getAddress();
                if (mBleCTools.isBleConnect()) {
                    // Tapping the device that is already connected skips reconnecting. It only
                    // copies that device's number into the field when the account has no binding
                    // yet.
                    if (mac.equals(mBleCTools.BT_adrees)) {
                        if (!mApplication.mUserInfo.isBind && !TextUtils.isEmpty(mApplication.mUserInfo.btSn))
                            mTerminalId.setText(mApplication.mUserInfo.btSn);
                        return;
                    }
                    // A link to any other device is closed before connecting to the tapped one.
                    mBleCTools.close(false);
                }
                // Clearing btSn for an unbound account makes the poll wait for the new device's
                // reply rather than pick up the previous device's number.
                if (!mApplication.mUserInfo.isBind) {
                    mApplication.mUserInfo.btSn = "";
                }
                IsAuthentication_bind = 0;
                mBleCTools.scanLeDevice(false);
                if (mBleCTools.connect(mac)) {
                    mConnectMac = mac;
                    // Removing any pending check before posting keeps a single poll running when
                    // several devices are tapped in quick succession.
                    mHandler.removeMessages(MSG_HANDLER_CHEK_SN);
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLER_CHEK_SN, 500);
                    ToastUtils.Companion.showMsg(BindingDeviceActivity.this, "连接中...", Gravity.CENTER);
                } else {
                    ToastUtils.Companion.showMsg(BindingDeviceActivity.this, "蓝牙未连接", Gravity.CENTER);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning on return is requested only when no device is linked; while connected, false is
        // passed.
        mBleCTools.StartScanLeDevice(!mBleCTools.isBleConnect(), mBTUPDateLissenner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all messages ends the number poll so that it cannot write to the views of a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mBleCTools.getScanning()) mBleCTools.scanLeDevice(false);
        dismissProgress();
    }

    class BTListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items come straight from BleCTools' live scan list, so the rows show
            // whatever that list holds at the next refresh.
            return mBleCTools.btScannListDvices.size();
        }

        @Override
        public BluetoothDeviceInfo getItem(int i) {
            return mBleCTools.btScannListDvices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Row views are cached in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView bt_name;
            TextView bt_adress;
            TextView bt_state;
            TextView bt_rssid;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(BindingDeviceActivity.this).inflate(R.layout.list_bt_item, viewGroup, false);
                viewHolder.bt_name = view.findViewById(R.id.name);
                viewHolder.bt_adress = view.findViewById(R.id.adress);
                viewHolder.bt_state = view.findViewById(R.id.state);
                viewHolder.bt_rssid = view.findViewById(R.id.rssid);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BluetoothDeviceInfo info = getItem(i);
            viewHolder.bt_name.setText(info.mBluetoothDevice.getName());
            viewHolder.bt_adress.setText(info.mBluetoothDevice.getAddress());
            viewHolder.bt_rssid.setText(info.rssid + " dBm");
            // A row shows as connected only if the link is up and its address equals BT_adrees.
            // For example, after a disconnect every row goes back to the blue connect label.
            if (mBleCTools.isBleConnect() && info.mBluetoothDevice.getAddress().equals(mBleCTools.BT_adrees)) {
                viewHolder.bt_state.setText("已连接");
                viewHolder.bt_state.setTextColor(Color.GREEN);
            } else {
                viewHolder.bt_state.setText("连接");
                viewHolder.bt_state.setTextColor(Color.BLUE);
            }
            return view;
        }
    }
}
