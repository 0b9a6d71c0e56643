/*
 * Keeps one process-wide link to a BLE device whose name starts with BleCTools.BLE_NAME_Mark2.
 * Scanning fills a shared device list and stops itself after SCAN_PERIOD seconds through a
 * main-thread message; connect opens a GATT client by MAC, and the GATT callback discovers
 * services, caches the write characteristic and turns on notifications for the notify
 * characteristic. The flags IsConnect and mScanning, the GATT handle, the cached characteristic
 * and the listener are shared by all these paths. After each scan result, scan stop, close of an
 * open GATT and connection change, the same list object is pushed to the listener so the UI can
 * redraw.
 */
package com.jaltato.hbcar.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.log.LogUtils;

import java.util.ArrayList;

/**
 * 第二路蓝牙: 导航仪表(TFT)连接, 扫描/连接/断开/发送导航信息, 做法同 BleCTools.
 */
public class BleCToolsTFT {
    public static final String TAG = "BleCToolsTFT";
    private static BleCToolsTFT intence;
    /**
     * Seconds; the auto-stop message is posted SCAN_PERIOD * 1000 = 25000 ms after a scan starts.
     */
    private static final int SCAN_PERIOD = 25;
    private static final int MSG_HAND_STOP_SAN = 3;

    /**
     * The same list instance is cleared at each scan start and handed to the listener, so holders
     * see it change in place.
     */
    public ArrayList<BluetoothDeviceInfo> btScannListDvices_tft = new ArrayList<>();//扫描的蓝牙列表
    public String BT_adrees;//当前连接的蓝牙地址
    private BluetoothDevice mCureentdevice;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristicWrite;
    private BTUPDateLissenner mBTUPDateLissenner;
    private boolean mScanning = false;
    private boolean IsConnect = false;
    private Context mContext;
    private PhoneApplication application;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_HAND_STOP_SAN) {
                scanLeDevice(false);
            }
        }
    };

    private BleCToolsTFT(Context mContext) {
        this.mContext = mContext;
        // The cast requires the application object to be a PhoneApplication, otherwise
        // construction throws ClassCastException.
        application = (PhoneApplication) mContext.getApplicationContext();
        init();
    }

    /**
     * Creates the instance on the first call with that context; later calls return it and ignore
     * their context argument.
     */
    public static BleCToolsTFT getIntence(Context context) {
        if (intence == null) {
            intence = new BleCToolsTFT(context);
        }
        return intence;
    }

    public void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public boolean getScanning() {
        return mScanning;
    }

    public boolean isBleConnect() {
        return IsConnect;
    }

    public BluetoothDevice getmCureentdevice() {
        return mCureentdevice;
    }

    /**
     * @param enable 是否开始扫描
     */
    public void StartScanLeDevice(boolean enable, BTUPDateLissenner isBTOpenLissenner) {
        // When IsBTScan returns false nothing happens, not even the listener replacement or
        // refresh.
        if (!application.IsBTScan(application)) return;
        // A null listener argument keeps the previously registered one.
        if (isBTOpenLissenner != null)
            this.mBTUPDateLissenner = isBTOpenLissenner;
        // The listener first gets the current list, so it shows the last results even when enable
        // is false.
        if (mBTUPDateLissenner != null)
            mBTUPDateLissenner.scanndevices(btScannListDvices_tft);
        if (enable) {
            // Stopping first makes the restart real: scanLeDevice(true) returns at once while
            // mScanning is set, so without it the list and the 25-second timer would not be reset.
            if (mScanning)
                scanLeDevice(false);
            scanLeDevice(true);
        }
    }

    public void scanLeDevice(final boolean enable) {
        LogUtils.i(TAG, "---tft scanLeDevice---enable = " + enable + ",mScanning = " + mScanning);
        // Stopping is allowed with the adapter off; starting needs it on.
        if (mBluetoothAdapter == null || (enable && !mBluetoothAdapter.isEnabled())) {
            return;
        }
        BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (enable) {
            if (mScanning) return;
            btScannListDvices_tft.clear();
            // Drops a stop message left by an earlier scan so it cannot end this one early.
            mHandler.removeMessages(MSG_HAND_STOP_SAN);
            mHandler.sendEmptyMessageDelayed(MSG_HAND_STOP_SAN, SCAN_PERIOD * 1000);
            mScanning = true;
            ScanSettings.Builder builder2 = new ScanSettings.Builder();
            builder2.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // No filters, so every advertiser is reported and the name check happens in the
            // callback; mScanning stays true even when the scanner is null, until the timer calls
            // stop.
            if (bleScanner != null)
                bleScanner.startScan(null, builder2.build(), mLeScanCallbackNew);
        } else {
            mScanning = false;
            if (bleScanner != null)
                bleScanner.stopScan(mLeScanCallbackNew);
            if (mBTUPDateLissenner != null)
                mBTUPDateLissenner.scanndevices(btScannListDvices_tft);
        }
    }

    private ScanCallback mLeScanCallbackNew = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            // Devices without a name or with another prefix are ignored.
            if (device.getName() == null || !device.getName().startsWith(BleCTools.BLE_NAME_Mark2)) {
                return;
            }
            boolean isHave = false;
            // Addresses compare case-insensitively; a known device only gets its RSSI refreshed,
            // so each address is added once.
            for (BluetoothDeviceInfo info : btScannListDvices_tft) {
                if (info.mBluetoothDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
                    isHave = true;
                    info.rssid = result.getRssi();
                }
            }
            if (!isHave) {
                btScannListDvices_tft.add(new BluetoothDeviceInfo(device, result.getRssi()));
            }
            if (mBTUPDateLissenner != null)
                mBTUPDateLissenner.scanndevices(btScannListDvices_tft);
        }
    };

    /**
     * 连接导航仪表
     */
    public boolean connect(String mac) {
        // Returns false without side effects when scanning is not allowed, Bluetooth is off or mac
        // is empty.
        if (!application.IsBTScan(application) || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() || TextUtils.isEmpty(mac)) {
            return false;
        }
        // Any running scan is stopped before connecting.
        scanLeDevice(false);
        if (mBluetoothGatt != null) {
            // Same address and already connected keeps the link; any other case closes and
            // releases the old GATT before a new one is opened.
            if (mac.equals(BT_adrees) && isBleConnect()) {
                return true;
            }
            close(true);
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        BT_adrees = mac;
        mCureentdevice = device;
        // autoConnect false makes one direct attempt; returning true only means the attempt
        // started, and the outcome arrives in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return true;
    }

    /**
     * Disconnects but keeps the GATT object; the following disconnect callback, or the next
     * connect, then closes it.
     */
    public void close_bybind() {
        close(false);
    }

    /**
     * Synchronized because both callers and the GATT callback reach it; with isgattclose false the
     * handle stays set, so connect will still close it.
     */
    public synchronized void close(boolean isgattclose) {
        LogUtils.i(TAG, "---tft close----" + IsConnect + ",isgattclose = " + isgattclose);
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        if (isgattclose) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        IsConnect = false;
        mCureentdevice = null;
        mCharacteristicWrite = null;
        if (mBTUPDateLissenner != null)
            mBTUPDateLissenner.scanndevices(btScannListDvices_tft);
    }

    /**
     * 导航信息 -1 开始导航 -2 结束导航, 其他为高德转向图标
     */
    public void sendNaviInfo(int iconType, int distance, int timeSec, String nextRoad) {
        // Nothing is sent while application.yb_card_carnaviSwitch is 0.
        if (application.yb_card_carnaviSwitch == 0) {
            return;
        }
        LogUtils.i(TAG, "tft send navi info--- dir = " + iconType + ",distance = " + distance + ",time = " + timeSec + ",road = " + nextRoad);
        sendBle(new byte[]{});
    }

    public void sendBle(byte[] value) {
        // Writes are dropped without notice until the connected callback has run.
        if (!IsConnect || mBluetoothGatt == null) {
            return;
        }
        // Looks the characteristic up again when discovery has not cached it yet; if the service
        // is still absent it stays null and the write is skipped.
        if (mCharacteristicWrite == null && mBluetoothGatt.getService(BleCTools.UUID_SERVICE) != null) {
            mCharacteristicWrite = mBluetoothGatt.getService(BleCTools.UUID_SERVICE).getCharacteristic(BleCTools.UUID_CHAR_WRITE);
        }
        if (mCharacteristicWrite != null) {
            mCharacteristicWrite.setValue(value);
            mBluetoothGatt.writeCharacteristic(mCharacteristicWrite);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.i(TAG, "tft status:" + status + ",newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                IsConnect = true;
                // Keeps a device set by connect and fills it only for a connection not started
                // through connect.
                if (mCureentdevice == null)
                    mCureentdevice = gatt.getDevice();
                // Discovery must finish before the lookups in onServicesDiscovered can find
                // anything.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                IsConnect = false;
                // Releases the GATT on every disconnect, so a later connect always builds a new
                // one.
                close(true);
            }
            if (mBTUPDateLissenner != null)
                mBTUPDateLissenner.scanndevices(btScannListDvices_tft);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, or a device without UUID_SERVICE, leaves mCharacteristicWrite
            // null, so sendBle keeps retrying the lookup.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattService gattService = gatt.getService(BleCTools.UUID_SERVICE);
            if (gattService == null) {
                return;
            }
            mCharacteristicWrite = gattService.getCharacteristic(BleCTools.UUID_CHAR_WRITE);
            BluetoothGattCharacteristic notice = gattService.getCharacteristic(BleCTools.UUID_CHAR_READ_NOTIFY);
            // Notifications need both the local switch and the remote client configuration
            // descriptor; the descriptor is written only if the local call succeeded.
            if (notice != null && gatt.setCharacteristicNotification(notice, true)) {
                BluetoothGattDescriptor descriptor = notice.getDescriptor(BleCTools.UUID_DESC_NOTITY);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    };
}
