/*
 * Dialog listing either BLE devices found by the shared BleCToolsTFT scanner or Wi-Fi entries
 * added through addWifiInfo, chosen by the type passed to the constructor. The constructor
 * inflates the layout and wires the list, onCreate wires the buttons and resizes the window, and
 * show starts a BLE scan when no device is connected or shows the loading indicator. Scan
 * callbacks are coalesced through a main-looper Handler that re-sorts the device list by signal
 * strength and refreshes one adapter, which reads the scanner's list for BLE and mWifiList
 * otherwise. Tapping a BLE row connects to it, long-pressing the connected one closes it, and
 * tapping a Wi-Fi row goes to the registered listener.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.HbWifiInfo;
import com.jaltato.hbcar.ble.BTUPDateLissenner;
import com.jaltato.hbcar.ble.BleCToolsTFT;
import com.jaltato.hbcar.ble.BluetoothDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomDeviceDialog extends Dialog {

    private Context mContext;

    private TextView mConfirmBtn, mCancelBtn;

    private float mHeight_dialog = 210f;
    private float mWidth_dialog = 250f;

    private int dialogType = 1;//0 表示蓝牙设备 1表示WIFI设备
    private ArrayList<HbWifiInfo> mWifiList = new ArrayList<HbWifiInfo>();
    /**
     * 蓝牙扫描回调
     */
    private BTUPDateLissenner mBTUPDateLissenner = new BTUPDateLissenner() {
        @Override
        public void scanndevices(List<BluetoothDeviceInfo> btScannListDvices) {
            // Removing the pending message before posting again turns a burst of scan results into
            // one refresh, 500 ms after the last result.
            mHandler.removeMessages(MSG_HANDLER_UPDATE_UI);
            mHandler.sendEmptyMessageDelayed(MSG_HANDLER_UPDATE_UI, 500);
        }
    };

    private int MSG_HANDLER_UPDATE_UI = 0x10;

    /**
     * Bound to the main looper, so the sort, adapter refresh and view changes run on the UI thread
     * whichever thread reports scan results.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Wi-Fi dialogs ignore this message; their list is refreshed by addWifiInfo instead.
            if (msg.what == MSG_HANDLER_UPDATE_UI && dialogType == 0) {
                if (mBleCToolsTFT.btScannListDvices_tft.size() > 1) {
                    sortByRssid();
                }
                if (mBtAdapter != null) {
                    mBtAdapter.notifyDataSetChanged();
                }
                // The loading indicator is hidden only once the scanner reports it has stopped
                // scanning.
                if (!mBleCToolsTFT.getScanning()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    };
    private PhoneApplication mApp;
    private BleCToolsTFT mBleCToolsTFT;

    /**
     * The scanner singleton is fetched only for type 0, and the type is set only here, so every
     * BLE branch below relies on it having been 0 at construction.
     */
    public CustomDeviceDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        mApp = (PhoneApplication) context.getApplicationContext();
        dialogType = type;
        mContext = context;
        if (dialogType == 0) {
            mBleCToolsTFT = BleCToolsTFT.getIntence(mApp);
        }
        initView();
    }

    public void setOnDialogActionClickListener(OnDialogDeviceClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Entries are de-duplicated by SSID: an entry whose SSID is already listed is dropped, keeping
     * the first entry's signal level. The adapter is refreshed even when nothing was added.
     */
    public void addWifiInfo(HbWifiInfo hbWifiInfo) {
        boolean hasMac = false;
        for (HbWifiInfo wifiInfo : mWifiList) {
            if (wifiInfo.ssid.equals(hbWifiInfo.ssid)) {
                hasMac = true;
            }
        }
        if (!hasMac) {
            mWifiList.add(hbWifiInfo);
        }
        mBtAdapter.notifyDataSetChanged();
    }

    private OnDialogDeviceClickListener mClickListener;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEvent();
        // Width and height default to 250 and 210, so the resize runs unless setmWidth_h set one
        // of them to 0 before the dialog was first shown.
        if (mHeight_dialog != 0 && mWidth_dialog != 0) {
            setAttributes();
        }
    }

    public void setmWidth_h(float mWidth_dialog, float mHeight_dialog) {
        this.mHeight_dialog = mHeight_dialog;
        this.mWidth_dialog = mWidth_dialog;
    }

    /**
     * Sizes the window from the screen, not from the stored dimensions; on a 1080 by 1920 screen
     * it becomes 864 by 960 pixels.
     */
    public void setAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics dm;
        dm = mApp.getResources().getDisplayMetrics();
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        p.height = (int) (dm.heightPixels * 0.5); // 高度设置为屏幕的0.5
        dialogWindow.setAttributes(p);
    }

    @Override
    public void show() {
        // The base show calls onCreate on first display, so the buttons are wired and the window
        // is sized before the list is refreshed.
        super.show();
        if (mBtAdapter != null) {
            mBtAdapter.notifyDataSetChanged();
        }

        if (dialogType == 0) {
            // A scan starts only while no device is connected; with a connection, the scanner's
            // existing list is shown as it is.
            if (!mBleCToolsTFT.isBleConnect()) {
                mBleCToolsTFT.StartScanLeDevice(true, mBTUPDateLissenner);
            }
            if (mBleCToolsTFT.getScanning()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else if (dialogType == 1) {
            // For Wi-Fi dialogs the indicator is made visible on every show.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private ListView bt_list_devices;
    private BTDeviceListAdapter mBtAdapter;

    private void initView() {
        setContentView(R.layout.bt_devices_dialog);
        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        bt_list_devices = (ListView) findViewById(R.id.bt_list_devices);
        // The handler, show and getView all use loadingView without a null check, so this layout
        // must contain it.
        loadingView = (LoadingView) findViewById(R.id.device_loading);
        mBtAdapter = new BTDeviceListAdapter();
        bt_list_devices.setAdapter(mBtAdapter);
        bt_list_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialogType == 0) {
                    // The position indexes the scanner's shared list, the same list the adapter
                    // reads, so each row maps directly to an entry.
                    BluetoothDevice device = mBleCToolsTFT.btScannListDvices_tft.get(position).mBluetoothDevice;
                    if (device.getAddress() != null) {
                        // Tapping the device already connected does nothing. Tapping another one
                        // closes the current link, waits 300 ms on this thread, then connects to
                        // the new address; if any step throws, the link is closed again.
                        if (mBleCToolsTFT.isBleConnect()) {
                            if (!mBleCToolsTFT.getmCureentdevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                                try {
                                    mBleCToolsTFT.close(true);
                                    Thread.sleep(300);
                                    mBleCToolsTFT.connect(device.getAddress());
                                    Toast.makeText(mContext, "连接中...", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mBleCToolsTFT.close(true);
                                }
                            }
                        } else {
                            mBleCToolsTFT.connect(device.getAddress());
                            Toast.makeText(mContext, "连接中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (dialogType == 1) {
                    if (mClickListener != null) {
                        mClickListener.onWifiClick(mWifiList.get(position));
                    }
                }
            }
        });
        bt_list_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the currently connected device reacts, through close_bybind, with
                // close(true) as the fallback if that throws. Returning true consumes the long
                // press, so no tap is delivered after it.
                if (dialogType == 0) {
                    BluetoothDevice device = mBleCToolsTFT.btScannListDvices_tft.get(position).mBluetoothDevice;
                    if (mBleCToolsTFT.isBleConnect()) {
                        if (mBleCToolsTFT.getmCureentdevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                            try {
                                mBleCToolsTFT.close_bybind();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mBleCToolsTFT.close(true);
                            }
                        }
                    }
                }
                return true;
            }
        });

    }

    /***
     * 按信号强度从强到弱排序
     */
    public void sortByRssid() {
        // Strongest signal first; equal RSSI values keep their current order.
        Collections.sort(mBleCToolsTFT.btScannListDvices_tft, new Comparator<BluetoothDeviceInfo>() {
            @Override
            public int compare(BluetoothDeviceInfo lhs, BluetoothDeviceInfo rhs) {
                // For example, comparing -40 with -70 returns -1, which places the -40 dBm device
                // first.
                if (lhs.rssid > rhs.rssid) {
                    return -1;
                } else if (lhs.rssid < rhs.rssid) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Both buttons only dismiss the dialog; neither calls the listener's confirm or cancel
     * methods.
     */
    private void initEvent() {
        mCancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });
        mConfirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private LoadingView loadingView;

    public interface OnDialogDeviceClickListener {
        public void onConfirmClick();

        public void onCancelClick();

        public void onWifiClick(HbWifiInfo wifiInfo);
    }

    /**
     * Every method branches on dialogType, so the two sources are never mixed; any type other than
     * 0 reads mWifiList.
     */
    class BTDeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (dialogType == 0) {
                return mBleCToolsTFT.btScannListDvices_tft.size();
            } else {
                return mWifiList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (dialogType == 0) {
                return mBleCToolsTFT.btScannListDvices_tft.get(position);
            } else {
                return mWifiList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which change whenever the BLE list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row inflates list_bt_item and caches its four TextViews in
            // its tag, and a reused row takes them back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_bt_item, parent, false);
                viewHolder.bt_name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.bt_adress = (TextView) convertView.findViewById(R.id.adress);
                viewHolder.bt_state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.bt_rssid = (TextView) convertView.findViewById(R.id.rssid);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            if (dialogType == 0) {
                viewHolder.bt_name.setText(mBleCToolsTFT.btScannListDvices_tft.get(position).mBluetoothDevice.getName());
                viewHolder.bt_adress.setText(mBleCToolsTFT.btScannListDvices_tft.get(position).mBluetoothDevice.getAddress());
                viewHolder.bt_adress.setVisibility(View.VISIBLE);
                viewHolder.bt_rssid.setText(mBleCToolsTFT.btScannListDvices_tft.get(position).rssid + " dBm");
                // A row is marked connected only when a link exists and its address matches the
                // current device's address, ignoring case; binding that row also hides the loading
                // indicator.
                if (mBleCToolsTFT.isBleConnect()) {
                    if (mBleCToolsTFT.getmCureentdevice() != null) {
                        if (mBleCToolsTFT.getmCureentdevice().getAddress().equalsIgnoreCase(mBleCToolsTFT.btScannListDvices_tft.get(position).mBluetoothDevice.getAddress())) {
                            viewHolder.bt_state.setText("已连接");
                            viewHolder.bt_state.setTextColor(Color.BLUE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            viewHolder.bt_state.setText("未连接");
                            viewHolder.bt_state.setTextColor(Color.BLACK);
                        }
                    } else {
                        viewHolder.bt_state.setText("未连接");
                        viewHolder.bt_state.setTextColor(Color.BLACK);
                    }
                } else {
                    viewHolder.bt_state.setText("未连接");
                    viewHolder.bt_state.setTextColor(Color.BLACK);
                }

            } else {
                viewHolder.bt_name.setText(mWifiList.get(position).ssid);
                // Wi-Fi rows hide the address field and take the signal level from the entry's
                // info.
                viewHolder.bt_adress.setVisibility(View.GONE);
                viewHolder.bt_rssid.setText(mWifiList.get(position).info.level + " dBm");
            }
            // Sizes and text colors are set on every bind after the per-type branch, so these are
            // the values each row ends up with.
            viewHolder.bt_name.setTextSize(14f);
            viewHolder.bt_adress.setTextSize(10f);
            viewHolder.bt_rssid.setTextSize(12f);
            viewHolder.bt_state.setTextSize(12f);

            viewHolder.bt_name.setTextColor(Color.BLACK);
            viewHolder.bt_adress.setTextColor(Color.BLACK);
            viewHolder.bt_rssid.setTextColor(Color.BLACK);
            viewHolder.bt_state.setTextColor(Color.BLACK);

            return convertView;
        }

        private class ViewHolder {
            TextView bt_name = null;
            TextView bt_adress = null;
            TextView bt_state = null;
            TextView bt_rssid = null;
        }
    }
}
