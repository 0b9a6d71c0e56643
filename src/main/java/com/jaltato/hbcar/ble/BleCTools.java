/*
 * Manages one Bluetooth LE link to a peripheral. It scans with name filters and picks a device
 * from the stored MAC, the bind state and the signal strength. It then connects over GATT,
 * discovers services, enables notifications and authenticates by sending the user name as BCD
 * bytes. Outgoing frames go through sendBle into a shared queue that SendThread writes one at a
 * time, 400 ms apart, or into the OTA characteristic while OTA notifications are on. Incoming
 * notifications reach ProtocolPaser, which decodes aa 7d frames into public fields and
 * PhoneApplication state and passes results through EventResulte to registered listeners. A
 * Handler on the main looper runs the delayed steps (authentication retries, reconnects, scan
 * stop, time sync, config polling), and getIntence hands out one shared instance.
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.activitys.OTAToolsActivity;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.IBleDateCallback;
import com.jaltato.hbcar.interfaces.IYiBiaoLisnner;
import com.jaltato.hbcar.interfaces.IYunBoxLisnner;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.update.OTAManager;
import com.jaltato.hbcar.utils.ByteTools;
import com.jaltato.hbcar.utils.ProtocolTool;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.TimeTool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleCTools {
    public static final String TAG = "";
    /** A blank UUID string gives no UUID (null) instead of throwing, so the class loads. */
    private static UUID uuid(String s) {
        return s.isEmpty() ? null : UUID.fromString(s);
    }

    /**
     * Single shared instance, created lazily by getIntence and set back to null by unInit so that
     * the next getIntence builds a fresh one.
     */
    private static BleCTools intence;
    /**
     * Set by connect before connectGatt is called. It is cleared by several rejection paths in
     * EventResulte, and by the disconnect handler when the link never came up; a null value makes
     * a later drop schedule a rescan instead of a reconnect.
     */
    public String BT_adrees;//当前连接的蓝牙地址

    public static final boolean IsOTAUUID = false;
    public static final UUID UUID_SERVICE = uuid("");
    public static final UUID UUID_CHAR_READ_NOTIFY = uuid("");
    public static final UUID UUID_DESC_NOTITY = uuid("");
    public static final UUID UUID_CHAR_WRITE = uuid("");
    public static final UUID UUID_SACNN_SERVICE = uuid("");


    /**
     * Notifications from characteristics of this service go to mOTALissener instead of
     * ProtocolPaser; OtaNotiy and writeBleOTA look up their notify and write characteristics here.
     */
    public static final UUID UUID_SERVICE_ota = uuid("");
    public static UUID UUID_WRITE_ota = uuid("");
    public static UUID UUID_NOTIFICATION_ota = uuid("");

    /**
     * Service that holds the main command channel: onServicesDiscovered takes the characteristics
     * named by UUID_NOTIFICATION_ota and UUID_WRITE_ota from it, and writeBleThread falls back to
     * it when discovery has not cached the write characteristic.
     */
    public static final UUID UUID_SERVICE_JL = uuid("");

    /**
     * Holds the EBA1 write characteristic and the EBA2 and EBA3 read characteristics.
     * writeBleEBA1, readBleEBA2 and readBleEBA3 resolve them from this service when they are not
     * yet cached.
     */
    public static final UUID UUID_HEBU_SERVICE = uuid("");
    public static UUID UUID_HEBU_Characteristic_EBA1_w = uuid("");
    public static UUID UUID_HEBU_Characteristic_EBA2_r = uuid("");
    public static UUID UUID_HEBU_Characteristic_EBA3_r = uuid("");


    /**
     * Optional suffix filter. When it is non-empty, BleNameChek accepts only names that end with
     * it, except while an OTA connection is active. EventResulte also uses it to send a bind with
     * arg1 2 when no MAC is stored.
     */
    public static String BLE_NAME_Scan = null;
    /**
     * Name prefixes checked by BleNameChek; a scanned name passes the first test when it starts
     * with any of these four marks or with the OTA tool's mark.
     */
    public static String BLE_NAME_Mark1 = "";
    public static String BLE_NAME_Mark2 = "HBhbdisplay";
    public static String BLE_NAME_Mark3 = "";
    public static String BLE_NAME_Mark4 = "";
    public static String BT_NAME_Mark_EM = "";
    public static String BT_NAME_SPP = "";
    public static String BT_END_BLE = "";
    /**
     * Addresses that authenticated with result 2 while a different MAC was stored; the legacy scan
     * callback does not auto-connect to them again. Cleared after a successful unbind.
     */
    private ArrayList<String> btScannList = new ArrayList<>();//扫描的蓝牙列表
    /**
     * Listeners keyed by a string the caller chooses, so registering an existing key replaces the
     * earlier listener. ProtocolPaser and EventResulte iterate it to broadcast state and common
     * messages.
     */
    private HashMap<String, BleLissenner> lisennerMap = new HashMap<>();
    /**
     * Devices seen in the current scan, pushed to mBTUPDateLissenner on each change; cleared when
     * a scan starts and after an unbind.
     */
    public ArrayList<BluetoothDeviceInfo> btScannListDvices = new ArrayList<>();//扫描的蓝牙列表

    /**
     * RSSI threshold in dBm for auto-connecting in onScanResult: a reading of -60 is strong enough
     * (-60 >= -68), while -75 is ignored.
     */
    public static final int Bt_bindrssid = -68;
    public static final int Bt_Connectrssid = -78;
    /**
     * When true, a disconnect copies the device into mCureentdevice_hid and schedules a reconnect
     * after 8 s, ahead of the other reconnect rules.
     */
    public boolean isBindHid = false;

    private BluetoothGattCharacteristic mCharacteristicNotice;
    private BluetoothGattCharacteristic mCharacteristicWrite;
    private BluetoothGattCharacteristic mCharacteristicWriteEBA1;
    private BluetoothGattCharacteristic mCharacteristicWriteEBA2;
    private BluetoothGattCharacteristic mCharacteristicWriteEBA3;
    /**
     * Text taken from a 0xb8 frame with kind 3, stored as received.
     */
    public String hb_cat1_v = null;
    private BluetoothAdapter mBluetoothAdapter;
    private String BT_NAME = "";
    private boolean mScanning = false;
    private static final int SCAN_PERIOD = 25;
    /**
     * MTU requested after each EBA2 read until one succeeds, and by setMttu; onMtuChanged caps
     * mtunumber at this value.
     */
    private static final int MTU_SET_MAX = 512;
    public BluetoothGatt mBluetoothGatt;
    /**
     * Session state. -1 means no session, 0 means the device reported result 0, 1 means logged in,
     * and 2 is set after a new-phone login or an unbind. Most send methods queue nothing unless it
     * is 1.
     */
    public int IsAuthentication = -1;
    /**
     * Consecutive write failures counted by SendThread. Reaching 15 clears the queue and closes
     * the link; a failed frame is queued again only while the count is 3 or less.
     */
    public int SendFailNumber = 0;
    /**
     * Set on STATE_CONNECTED and cleared by close and by the disconnect handler; sendBle drops
     * every frame while it is false.
     */
    private boolean IsConnect = false;
    /**
     * Becomes true only when an MTU of 50 or more is granted; until then each EBA2 read result
     * requests the MTU again.
     */
    private boolean IsSetMtu = false;
    private Context mContext;
    /**
     * Switch states mirrored from bits of 0xb2 status frames and from sendDistanceAuto, and kept
     * in SpHelper under matching keys.
     */
    public int distance_auto_switch = 0;
    public int speech_limite_switch = 0;
    public int BT_voice_switch = 1;
    public int BT_tone_switch = 1;
    public int BT_voice_loack_switch = 1;
    public int BT_auto_loack_switch = 1;
    /**
     * Level shown for the battery: 0 to 2 when not charging and 3 to 5 while charging, decoded
     * from the 0xb2 status byte.
     */
    public int beterry_number = 0;
    public int cur_beterry_ = 0;
    /**
     * Filled from 0xb2 frames: cur_mile_ is bytes 5-7 divided by 10, and the voltage is bytes
     * 16-17 divided by 10.
     */
    public int cur_mile_ = 0;
    public float cur_beterry_votage = 0;
    public int cur_4G_riss = -1;// 0 -----4G信号
    public int cur_GPS_riss = -1;// 0 -----GPS信号
    public int cur_BT_riss = -1;// 0 -----蓝牙信号
    /**
     * Negotiated MTU, reset to 20 on each connect and updated by onMtuChanged.
     */
    public int mtunumber = 20;
    /**
     * Last accepted EBA2 read; close zeroes it. Byte 0 selects the extra info requests in
     * MSG_HAND_GET_syntime, the high nibble of byte 9 is the car type, and bytes 2-5 feed
     * BleVoltageByteToDouble.
     */
    public byte[] read_BleEBA2_date = new byte[20];
    public byte[] read_BleEBA3_date = new byte[20];
    public byte[] write_BleEBA1_date = new byte[15];
    /**
     * Receives the 10 bytes at offsets 4-13 of a 0xbd frame and is handed to every listener's
     * getdate with type 1.
     */
    public byte[] hb_ecubyte_date = new byte[25];
    public boolean read_BleEBA2_date_ok = false;
    /**
     * Counts polls made by MSG_HAND_GET_read_bleconfig. Rescheduling stops once the count reaches
     * 5, and only a valid read resets it.
     */
    private int read_BleEBA2_date_fail_index = 0;
    private static final int RECONNECT_BLE = 4;
    private static final int RESCANNING_BLE = 5;
    private static final int MSG_HAND_START_CHEK = 1;
    private static final int MSG_HAND_STATR_LOCK = 2;
    private static final int MSG_HAND_STOP_SAN = 3;
    private static final int MSG_HAND_STATR_UNLOCK = 6;
    /**
     * Created lazily by sendBle or StartSendThread and discarded by stopSendThread; a new instance
     * is made only when this field is null.
     */
    private SendThread mSendThread;
    /**
     * Periodic task started by reStartHeard and cancelled by stopHeard; both references are
     * non-null only while it runs.
     */
    Timer mTimer;
    TimerTask timerTask;
    private SpHelper mSpHelper;
    private IBleDateCallback mIBleDateCallback;
    private IYiBiaoLisnner mIYiBiaoLisnner;
    private IYunBoxLisnner mIYunBoxLisnner;
    private PhoneApplication application;
    public boolean isVersionBind = false;
    private static final int MSG_HAND_STATR_BIND = 7;
    private static final int MSG_HAND_GET_VERSION = 8;
    private static final int MSG_HAND_OPEN_BT = 9;
    private static final int MSG_HAND_NET_CHEK = 10;
    private static final int MSG_HAND_GET_syntime = 11;
    private static final int MSG_HAND_GET_read_bleconfig = 12;
    private static final int MSG_HAND_STATR_HID_PAIR = 13;
    private static final int MSG_HAND_STATR_HEAD_THRED = 14;
    private static final int MSG_HAND_STATR_AUTO_OTA = 15;
    /**
     * Makes sure the automatic OTA screen is scheduled at most once per connection; it is reset on
     * STATE_CONNECTED.
     */
    private boolean isActivityOTA = false;
    /**
     * Runs on the main looper, so every delayed step below executes on the UI thread. Each
     * scheduler removes pending messages with the same code first, so only the latest request of a
     * kind fires.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HAND_START_CHEK://连接成功调用
                    // If an automatic OTA file path is waiting and has not been handled on this
                    // connection, it is stored and the settings screen is opened after 3 s.
                    // Authentication is sent in either case.
                    String otafile = application.GetAutoOtaPath();
                    if (!TextUtils.isEmpty(otafile) && !isActivityOTA) {
                        isActivityOTA = true;
                        application.mUserInfo.auto_ota_path = otafile;
                        mHandler.removeMessages(MSG_HAND_STATR_AUTO_OTA);
                        mHandler.sendEmptyMessageDelayed(MSG_HAND_STATR_AUTO_OTA, 3000);
                    }
                    sendAuthentication(application.mUserInfo.userName);
                    break;
                case MSG_HAND_STATR_AUTO_OTA:
                    // Fires only if no aa 7d frame arrived during the 3 s, because ProtocolPaser
                    // removes this message for every such frame.
                    if (!TextUtils.isEmpty(application.mUserInfo.auto_ota_path)) {
                        Intent intent = new Intent(mContext, CarSetActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isota", true);
                        mContext.startActivity(intent);
                    }
                    break;
                case MSG_HAND_STATR_HID_PAIR:
                    // Pairs the current GATT device over HID. When there is none, it uses the
                    // device saved at the last disconnect; hid_connect returns at once if both are
                    // null.
                    if (mCureentdevice != null) {
                        hid_connect(mCureentdevice);
                    } else {
                        hid_connect(mCureentdevice_hid);
                    }
                    break;
                case MSG_HAND_STOP_SAN:
                    scanLeDevice(false);
                    break;
                case RESCANNING_BLE:
                    scanLeDevice(true);
                    break;
                case RECONNECT_BLE:
                    String mac = (String) msg.obj;
                    // Delayed messages sent without an object reconnect to BT_adrees, and a
                    // message carrying an address reconnects to that address.
                    if (TextUtils.isEmpty(mac)) {
                        connect(BT_adrees);
                    } else {
                        connect(mac);
                    }
                    break;
                case MSG_HAND_STATR_UNLOCK:
                    sendBle(new byte[]{});
                    break;
                case MSG_HAND_STATR_BIND:
                    // arg1 2 is used when no MAC is stored but a scan name filter is set. Both
                    // variants send sendBindSate with the user name, passing state 2 or 1.
                    if (msg.arg1 == 2) {
                        sendBindSate(application.mUserInfo.userName, 2);
                    } else
                        sendBindSate(application.mUserInfo.userName, 1);
                    break;
                case MSG_HAND_GET_VERSION:
                    if (msg.arg1 == 2) {
                        sendBle(new byte[]{});
                    } else {
                        sendBle(new byte[]{});
                    }
                    break;
                case MSG_HAND_OPEN_BT:
                    BluetoothAdapter.getDefaultAdapter().isEnabled();
                    break;
                case MSG_HAND_NET_CHEK:
                    // Scheduled after authentication and after a drop; fills BT_NAME from the
                    // current device when it is still empty.
                    if (mCureentdevice != null && TextUtils.isEmpty(BT_NAME)) {
                        BT_NAME = mCureentdevice.getName();
                    }
                    break;
                case MSG_HAND_GET_syntime:
                    // Scheduled 2 s after a successful login. It sends the time sync, then on
                    // devices where GetVersionNewstype is 1 it asks for the ICCID or IMEI when the
                    // stored value is empty or shorter than 10 characters.
                    sendTimeSyn();
                    if (application.GetVersionNewstype() == 1) {
                        if (TextUtils.isEmpty(application.mUserInfo.device_iccid) || application.mUserInfo.device_iccid.length() < 10) {//触发获取当前设备联网状态
                            sendEventSate(13, 1);
                        }
                        if (TextUtils.isEmpty(application.mUserInfo.device_imei) || application.mUserInfo.device_imei.length() < 10) {//触发获取当前设备联网状态
                            sendEventSate(13, 2);
                        }
                    }
                    // An EBA2 byte 0 of 0x14, 0x15 or 0x16 triggers three 0x09 info requests with
                    // id 13 and kinds 1, 2 and 3. A SIM info request follows only while one is
                    // pending (IsgetSimInfoType not -1).
                    if (read_BleEBA2_date[0] == 0x14 || read_BleEBA2_date[0] == 0x15 || read_BleEBA2_date[0] == 0x16) {
                        getEventSateInfo(13, 1);
                        getEventSateInfo(13, 2);
                        getEventSateInfo(13, 3);
                        if (IsgetSimInfoType != -1) {
                            getEventSimInfo();
                        }
                    }
                    break;
                case MSG_HAND_GET_read_bleconfig:
                    // Polls EBA2 once a second until a valid read sets read_BleEBA2_date_ok.
                    // Starting from 0, the counter goes 1, 2, 3, 4, 5; the fifth poll does not
                    // reschedule, so one series makes at most five polls.
                    if (!read_BleEBA2_date_ok) {
                        if (isBleConnect())
                            readBleEBA2();
                        read_BleEBA2_date_fail_index++;
                        if (read_BleEBA2_date_fail_index < 5) {
                            mHandler.removeMessages(MSG_HAND_GET_read_bleconfig);
                            mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_read_bleconfig, 1000);
                        }
                    } else {
                        read_BleEBA2_date_fail_index = 0;
                    }
                    break;
                case MSG_HAND_STATR_HEAD_THRED:
                    reStartHeard();
                    break;
            }
        }
    };

    /**
     * Each callback has a single slot: registering replaces the previous callback, and
     * unregistering clears the slot whoever registered it.
     */
    public void regisIBleDateCallback(IBleDateCallback mIBleDateCallback) {
        this.mIBleDateCallback = mIBleDateCallback;
    }

    public void unregisIBleDateCallback() {
        this.mIBleDateCallback = null;
    }

    public void regisIYiBiaoLisnner(IYiBiaoLisnner mIYiBiaoLisnner) {
        this.mIYiBiaoLisnner = mIYiBiaoLisnner;
    }

    public void unregisIYiBiaoLisnner() {
        this.mIYiBiaoLisnner = null;
    }

    public void regisIYunBoxLisnner(IYunBoxLisnner mIYunBoxLisnner) {
        this.mIYunBoxLisnner = mIYunBoxLisnner;
    }

    public void unregisIYunBoxLisnner() {
        this.mIYunBoxLisnner = null;
    }

    /**
     * Private, so instances come only from getIntence. The application context must be a
     * PhoneApplication, otherwise the cast throws ClassCastException; init then resolves the
     * adapter.
     */
    private BleCTools(Context mContext) {
        this.mContext = mContext;
        application = (PhoneApplication) mContext.getApplicationContext();
        if (mSpHelper == null) {
            mSpHelper = new SpHelper(mContext);
        }
        read_BleEBA2_date[0] = 0;
        init();
    }

    /**
     * Returns 0 or 1 for positions 0 to 30. For example, address 10 (binary 1010) at position 1
     * gives (10 & 2) >> 1 = 1, and at position 2 gives 0.
     */
    public int getBit(int address, int position) {
        return (address & (1 << position)) >> position;
    }

    /**
     * Reads an unsigned little-endian 16-bit value from EBA2 bytes 2-3 (index 0) or 4-5 (index 1),
     * with no scaling. For example, bytes 0x34 then 0x12 give 0x1234 = 4660. Any other index
     * returns 0.
     */
    public double BleVoltageByteToDouble(int inde) {
        if (inde == 0) {
            int a = read_BleEBA2_date[2] & 0xff | (read_BleEBA2_date[3] & 0xff) << 8;
            return a;

        } else if (inde == 1) {
            int a = read_BleEBA2_date[4] & 0xff | (read_BleEBA2_date[5] & 0xff) << 8;
            return a;

        }
        return 0;
    }


    public String showBletoBtName() {
        return application.GetHIDName();
    }

    public boolean getScanning() {
        return mScanning;
    }

    public String getSn() {
        return application.mUserInfo.btSn;
    }

    public void registBleLissenner(BleLissenner mBleLissenner, String key) {
        LogUtils.i(TAG, "---registBleLissenner---" + key);
        lisennerMap.put(key, mBleLissenner);
    }

    /**
     * Removes by key only. The listener argument is not compared, so any caller that uses the same
     * key removes whichever listener is stored under it.
     */
    public void unregistBleLissenner(BleLissenner mBleLissenner, String key) {
        LogUtils.i(TAG, "---unregistBleLissenner---" + key);
        if (lisennerMap.containsKey(key))
            lisennerMap.remove(key);
    }

    /**
     * Gets the adapter from the system BluetoothManager. Called from the constructor, and again by
     * getmBluetoothAdapter, getConnectBt and hid_connect whenever the adapter is null.
     */
    public void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        if (mBluetoothAdapter == null)
            init();
        return mBluetoothAdapter;
    }

    /**
     * Creates the single instance on first use. Only the context passed to that first call (or the
     * first call after unInit) is kept; later context arguments are ignored.
     */
    public static BleCTools getIntence(Context context) {
        if (intence == null) {
            intence = new BleCTools(context);
        }
        return intence;
    }

    public void updateList() {
        if (mBTUPDateLissenner != null) {
            mBTUPDateLissenner.scanndevices(btScannListDvices);
        }
    }

    /**
     * @param enable 是否开始扫描
     */
    public void StartScanLeDevice(boolean enable, BTUPDateLissenner isBTOpenLissenner) {
        // Returns at once when application.IsBTScan is false. A listener passed in replaces the
        // stored one, and the current list is pushed to it before anything else happens.
        if (!application.IsBTScan(application)) return;
        if (enable) {
            if (isBTOpenLissenner != null)
                this.mBTUPDateLissenner = isBTOpenLissenner;
            if (mBTUPDateLissenner != null)
                mBTUPDateLissenner.scanndevices(btScannListDvices);
            if (mScanning)
                scanLeDevice(false);
            // Clears every pending handler message, including scheduled reconnects, authentication
            // retries and EBA2 polls, so a manual scan starts from a quiet state.
            mHandler.removeCallbacksAndMessages(null);
            scanLeDevice(true);
        } else {
            if (isBTOpenLissenner != null) this.mBTUPDateLissenner = isBTOpenLissenner;
            if (mBTUPDateLissenner != null)
                mBTUPDateLissenner.scanndevices(btScannListDvices);
        }
    }

    public void scanLeDevice(final boolean enable) {
        LogUtils.i(TAG, "---scanLeDevice---enable = " + enable + ",mScanning = " + mScanning);
        // Starting a scan needs an enabled adapter; stopping goes ahead even when Bluetooth is
        // off.
        if (enable && (!BluetoothAdapter.getDefaultAdapter().isEnabled() || mBluetoothAdapter == null)) {
            LogUtils.e(TAG, "---scanLeDevice---isEnabled = false");
            return;
        }
        if (!isSupportBle()) {
            LogUtils.e(TAG, "-------no----BLEBluetooth-------------");
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            return;
        }
        if (enable) {
            // A second start while scanning is ignored. Each start clears the device list and
            // schedules MSG_HAND_STOP_SAN 25 s later, so every scan ends on its own.
            if (mScanning) return;
            btScannListDvices.clear();
            mHandler.removeMessages(MSG_HAND_STOP_SAN);
            mHandler.sendEmptyMessageDelayed(MSG_HAND_STOP_SAN, 25 * 1000);
            mScanning = true;
            // On API 21 and above, scanning uses mLeScanCallbackNew in low-latency mode; older
            // versions use mLeScanCallback. Stopping must pass the same callback object that
            // started the scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ArrayList<ScanFilter> scanFilters = new ArrayList<>();
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setServiceUuid(new ParcelUuid(UUID_SERVICE_JL));//服务号
                builder.setServiceData(new ParcelUuid(UUID_SERVICE_JL), new byte[]{(byte) 0xaf, 0x30});
                BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothAdapter.getBluetoothLeAdvertiser();
                ScanSettings.Builder builder2 = new ScanSettings.Builder();
                builder2.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                ScanSettings scanSettings = builder2.build();
                if (bleScanner != null)
                    bleScanner.startScan(scanFilters, scanSettings, mLeScanCallbackNew);
            } else
                mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // The flag is cleared first. When Bluetooth is off getBluetoothLeScanner can return
            // null, and then only the flag changes.
            mScanning = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                if (bleScanner != null)
                    bleScanner.stopScan(mLeScanCallbackNew);
            } else
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    /**
     * Mode 1 marks the request as part of binding, which lets a 0xb4 reply reach listeners as
     * common message 1. Mode 0 asks without that mark, and mode 26 only clears the mark.
     */
    public void getDeviceVersion(int inmode) {
        if (inmode == 1) {
            isVersionBind = true;
            sendBle(new byte[]{});
        } else if (inmode == 0) {
            sendBle(new byte[]{});
        } else if (inmode == 26) {
            isVersionBind = false;
        }
    }

    public void setMttu() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.requestMtu(MTU_SET_MAX);
        }
    }

    public boolean getIsVersionBind() {
        return isVersionBind;
    }

    /**
     * Callbacks from ProtocolPaser and EventResulte. onBleState carries a command or event id with
     * its result, onBleCommonMsg a numeric code (1, 2, 3, 10, 11 and 12 are used here),
     * onBleHealderMsg follows each 0xb2 frame, and getdate carries 0xbd payloads.
     */
    public interface BleLissenner {
        void onBleMsg(int ble_funid, String date);

        void onBleCommonMsg(int id);

        void onBleState(int ble_funid, int stste);

        void onBleHealderMsg();

        void getdate(byte[] date, int type);
    }

    /**
     * Receives the address string of a 0xb5 frame (null when its first two bytes are zero), and
     * "resend" when event 0x12 reports result 0.
     */
    public interface BleNetLissenner {
        void onBleNetMsg(int ble_funid, String date);

    }

    /**
     * Receives 0xc1 frames. State 1 delivers the mode byte and the payload; any other state
     * delivers the state and the mode byte.
     */
    public interface BleLissenner_jxs {
        void onBle_JxsState(int stste, int scanid);

        void getdate(int model, byte[] data);
    }

    /**
     * Set during OTA. It gets disconnect notices, successful MTU changes and every notification
     * from the OTA service.
     */
    public interface OTALissener {
        void onBleConnection(BluetoothDevice device, int state);

        void onOTAMtuChanged(BluetoothGatt gatt, int mtu, int status);

        void onRcvData(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] data);
    }


    private BleNetLissenner mBleNetLissenner;

    private BleLissenner_jxs mBleNetLissenner_jxs;

    private BTUPDateLissenner mBTUPDateLissenner;

    private OTALissener mOTALissener;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Legacy scan path. It adds new name-matching devices to the list (contains relies on
            // BluetoothDeviceInfo.equals) and auto-connects unless the address is in btScannList.
            // With no stored MAC any device qualifies; otherwise only the stored MAC qualifies,
            // compared case-insensitively.
            String name = device.getName();
            LogUtils.i(TAG, "----mLeScanCallback-----name:" + (name != null ? name.trim() : "null") + ",rssi:" + rssi + ",address:" + device.getAddress());
            if (!BleNameChek(device.getName())) {
                return;
            }
            BluetoothDeviceInfo info = new BluetoothDeviceInfo(device, rssi);
            if (!btScannListDvices.contains(info)) {
                btScannListDvices.add(info);
                if (mBTUPDateLissenner != null)
                    mBTUPDateLissenner.scanndevices(btScannListDvices);
            }
            boolean isConnect = true;
            for (String mac : btScannList) {
                if (mac.equals(device.getAddress())) {
                    isConnect = false;
                    break;
                }
            }
            LogUtils.i(TAG, "----mLeScanCallback-----isConnect---" + isConnect);
            if (isConnect) {
                if (TextUtils.isEmpty(application.mUserInfo.mac)) {
                    mCureentdevice = device;
                    scanLeDevice(false);
                    connect(mCureentdevice.getAddress());
                    return;
                }
                if (application.mUserInfo.mac.equalsIgnoreCase(device.getAddress())) {
                    mCureentdevice = device;
                    scanLeDevice(false);
                    connect(mCureentdevice.getAddress());
                }
            }
        }
    };

    /**
     * Scan path for API 21 and above. It first keeps the device list current, then decides whether
     * to connect. Every connect branch stops scanning before calling connect, so one result ends
     * the scan.
     */
    private ScanCallback mLeScanCallbackNew = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            ScanRecord scanRecord = result.getScanRecord();
            if (device.getName() != null && BleNameChek(device.getName())) {
                LogUtils.i(TAG, "--new--onScanResult---" + result.toString());
                LogUtils.i(TAG, "--new--onScanResult--scan--" + (scanRecord == null ? "scan == null" : ByteTools.bytesToHexString(scanRecord.getBytes())));
            }
            // While the user is binding, addresses in device_mac_temp_list are skipped completely.
            // Entries are merged by name, not by address: a result whose name is already listed
            // only refreshes that entry's RSSI.
            if (BleNameChek(device.getName())) {
                if (application.Is_User_bind) {
                    for (String mac : application.mUserInfo.device_mac_temp_list) {
                        if (!TextUtils.isEmpty(device.getAddress()) && mac.equals(device.getAddress())) {
                            return;
                        }
                    }
                }
                boolean isHave = false;
                for (BluetoothDeviceInfo info : btScannListDvices) {
                    if (!TextUtils.isEmpty(info.mBluetoothDevice.getName())
                            && info.mBluetoothDevice.getName().equalsIgnoreCase(device.getName())) {
                        isHave = true;
                        info.rssid = result.getRssi();
                    }
                }
                if (!isHave) {
                    BluetoothDeviceInfo info = new BluetoothDeviceInfo(device, result.getRssi());
                    btScannListDvices.add(info);
                }
                if (mBTUPDateLissenner != null)
                    mBTUPDateLissenner.scanndevices(btScannListDvices);
            }
            // No auto-connect while the OTA tool holds a connection. The order of checks: with no
            // stored MAC, a bound user connects unless this is the remembered device_mac_temp, and
            // an unbound user needs -68 dBm. A stored MAC that matches connects unless the user is
            // binding. A bound user who is binding needs -68 dBm, and any other case also needs
            // -68 dBm.
            if (BleNameChek(device.getName()) && !OTAToolsActivity.isOtaConnect) {
                LogUtils.i(TAG, "----mLeScanCallbackNew-----application.mUserInfo.mac---" + application.mUserInfo.mac + ",BT_NAME_Mark_EM = " + BT_NAME_Mark_EM);
                if (TextUtils.isEmpty(application.mUserInfo.mac)) {
                    if (application.mUserInfo.isBind) {
                        if (TextUtils.isEmpty(application.mUserInfo.device_mac_temp)
                                || !application.mUserInfo.device_mac_temp.equals(device.getAddress())) {
                            mCureentdevice = device;
                            scanLeDevice(false);
                            connect(mCureentdevice.getAddress());
                            // Clearing device_mac_temp means the remembered address is skipped
                            // only until some other device has been chosen.
                            application.mUserInfo.device_mac_temp = null;
                        }
                    } else if (result.getRssi() >= Bt_bindrssid) {
                        mCureentdevice = device;
                        scanLeDevice(false);
                        connect(mCureentdevice.getAddress());
                    }
                } else if (application.mUserInfo.mac.equalsIgnoreCase(device.getAddress()) && !application.Is_User_bind) {
                    mCureentdevice = device;
                    scanLeDevice(false);
                    connect(mCureentdevice.getAddress());
                } else if (application.mUserInfo.isBind) {
                    if (application.Is_User_bind && result.getRssi() >= Bt_bindrssid) {
                        mCureentdevice = device;
                        scanLeDevice(false);
                        connect(mCureentdevice.getAddress());
                    }
                } else if (result.getRssi() >= Bt_bindrssid) {
                    mCureentdevice = device;
                    scanLeDevice(false);
                    connect(mCureentdevice.getAddress());
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtils.i(TAG, "--new--onBatchScanResults---" + (results == null ? "result == null" : results.toString()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtils.i(TAG, "--new--onScanFailed--errorCode-" + errorCode);
        }
    };

    /**
     * Null names fail. A name must pass the prefix and suffix test; then, when BLE_NAME_Scan is
     * set, it must also end with that filter, unless an OTA connection is active.
     */
    private boolean BleNameChek(String name) {
        if (name != null && (name.startsWith(BLE_NAME_Mark1) || name.startsWith(BLE_NAME_Mark2)
                || name.startsWith(BLE_NAME_Mark3) || name.startsWith(BLE_NAME_Mark4)
                || name.startsWith(OTAToolsActivity.ble_starmark) || name.endsWith(""))) {
            if (TextUtils.isEmpty(BLE_NAME_Scan)) {
                return true;
            }
            if (OTAToolsActivity.isOtaConnect || name.endsWith(BLE_NAME_Scan)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 连接低功耗的蓝牙设备
     */
    public boolean connect(String mac) {
        // Returns true when a connection attempt was started or the same address is already
        // connected. It returns false when IsBTScan is false, Bluetooth is off, or the address is
        // empty, and also when another address is connected: that link is disconnected and the
        // caller has to try again.
        if (!application.IsBTScan(application) || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }
        LogUtils.i(TAG, "" + mac);
        scanLeDevice(false);
        if (mBluetoothAdapter == null || TextUtils.isEmpty(mac)) {
            LogUtils.i(TAG, "BluetoothAdapter不能初始化 or 未知 address.");
            return false;
        }

        if (mBluetoothGatt != null) {
            LogUtils.i(TAG, "" + BT_adrees + "" + isBleConnect());
            if (mac.equals(BT_adrees) && isBleConnect()) {
                return true;
            }
            if (!mac.equals(BT_adrees) && isBleConnect()) {
                close(false);
                return false;
            }
        }

        // 连接设备前首先要得到外围设备对象，
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        if (null == device) {
            LogUtils.e(TAG, "设备没找到，不能连接");
            return false;
        }
        // The address and device are stored before connectGatt, so the GATT callbacks and
        // EventResulte compare against the address being connected.
        BT_adrees = mac;
        mCureentdevice = device;
        if (mBluetoothGatt != null) {// close(false) only disconnects: release that client first
            mBluetoothGatt.close();
        }
        // autoConnect false makes a direct connection attempt; every result for it arrives in
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        LogUtils.i(TAG, "");
        return true;
    }

    public void close_bybind() {
        close(false);
    }

    /**
     * Synchronized because SendThread calls it after repeated write failures, while the main
     * thread and the GATT callbacks call it too. The timer, MTU flag and EBA2 data are reset
     * first; with no GATT client the method stops there. true disconnects and releases the client,
     * while false only disconnects and keeps mBluetoothGatt, which connect releases before
     * reconnecting.
     */
    public synchronized void close(boolean isgattclose) {
        LogUtils.i(TAG, "---close----" + IsConnect + ",mBluetoothGatt = " + (mBluetoothGatt == null ? (("null") + " null") : "") + ",isscann = " + isgattclose);
        stopHeard();
        IsSetMtu = false;
        read_BleEBA2_date_ok = false;
        read_BleEBA2_date[0] = 0;
        for (int i = 0; i < read_BleEBA2_date.length; i++)
            read_BleEBA2_date[i] = 0;
        if (mBluetoothGatt == null) {
            return;
        }
        if (isgattclose) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        } else {
            mBluetoothGatt.disconnect();
        }
        IsConnect = false;
        stopSendThread();
        BT_NAME = "";
        mCureentdevice = null;
        IsAuthentication = -1;
        if (mBTUPDateLissenner != null)
            mBTUPDateLissenner.scanndevices(btScannListDvices);
        // Reaches the listeners as onBleState(160, 0); the connected path reports (160, 1).
        EventResulte(160, 0, "");

    }

    /**
     * Only asks for a disconnect and stops the timer. Session state is reset later, when
     * onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        LogUtils.i(TAG, "---disconnect----" + IsConnect);
        stopHeard();
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();

    }

    private boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleConnect() {
        return IsConnect;
    }

    public void setOTALissener(OTALissener mOTALissener) {
        this.mOTALissener = mOTALissener;
    }

    /**
     * Also leaves OTA mode, so sendBle and writeBleThread use the main write characteristic again.
     * The cached OTA characteristic is dropped so that OtaNotiy resolves it afresh.
     */
    public void unOTALissener() {
        this.mOTALissener = null;
        isOTANotiy = false;
        gattCharacteristic_OTA = null;
    }

    /**
     * Stops scanning, closes the link without releasing the client, drops the singleton and clears
     * the old instance's pending handler steps so none of them run later.
     */
    public void unInit() {
        if (mScanning)
            scanLeDevice(false);
        close(false);
        intence = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Same teardown as unInit, but the singleton stays in place for reuse.
     */
    public void unInitBle() {
        if (mScanning)
            scanLeDevice(false);
        close(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Frames are dropped without notice for the test user or while not connected. The send thread
     * is started on demand, so the first frame after a connect also creates it.
     */
    public void sendBle(byte[] value) {
        if (PhoneApplication.IsTestUser) {
            return;
        }
        if (IsConnect) {
            if (mSendThread == null) {
                IsSendRuning = true;
                mSendThread = new SendThread();
                mSendThread.start();
            }
            if (isOTANotiy) {
                // during OTA only frames without the aa7d header, or the aa7d authentication frame, are sent
                if (((value[0] & 0xff) != 0xaa && (value[1] & 0xff) != 0x7d)
                        || ((value[0] & 0xff) == 0xaa && (value[1] & 0xff) == 0x7d && (value[2] & 0xff) == 0x01)) {
                    // For example, during OTA a frame starting aa 7d 01 is queued, aa 7d 16 is
                    // dropped, and 55 aa is queued because neither header byte matches.
                    mSendThread.addSendQueue(value);
                }
            } else
                mSendThread.addSendQueue(value);
        }
    }

    /**
     * Called on STATE_CONNECTED, so the queue is drained as soon as frames arrive; it does nothing
     * if a thread already exists.
     */
    private void StartSendThread() {
        if (mSendThread == null) {
            IsSendRuning = true;
            mSendThread = new SendThread();
            mSendThread.start();
        }
    }

    /**
     * Clears the loop flag and interrupts the thread, which makes a waiting or sleeping SendThread
     * leave through InterruptedException. The next sendBle starts a new thread. The shared queue
     * is not cleared here.
     */
    private void stopSendThread() {
        IsSendRuning = false;
        if (mSendThread != null)
            mSendThread.interrupt();
        mSendThread = null;
    }

    /**
     * Returns 1 when the stack accepted the write, 0 when it refused or the sleep was interrupted,
     * and 2 when the GATT client or service is missing. On first use it finds and caches the
     * characteristic, then blocks the caller for 200 ms before writing.
     */
    public int writeBleEBA1(byte[] value) {
        LogUtils.i(TAG, "" + ByteTools.ByteToStr(value));
        if (mCharacteristicWriteEBA1 != null) {
            mCharacteristicWriteEBA1.setValue(value);
            return writeCharacteristicWrite(mCharacteristicWriteEBA1) ? 1 : 0;
        }
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_HEBU_SERVICE) != null) {
                mCharacteristicWriteEBA1 = mBluetoothGatt.getService(UUID_HEBU_SERVICE).getCharacteristic(UUID_HEBU_Characteristic_EBA1_w);
                mCharacteristicWriteEBA1.setValue(value);
                Thread.sleep(200);
                return writeCharacteristicWrite(mCharacteristicWriteEBA1) ? 1 : 0;
            } else {
                LogUtils.e(TAG, "-----writeBleEBA1 mBluetoothGatt is null---");
                return 2;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 when a read was issued and 2 when the GATT client or service is missing; the value
     * arrives in onCharacteristicRead. Without a cached characteristic it looks up the service,
     * and if the service is not visible yet it waits 50 ms and tries once more.
     */
    public int readBleEBA2() {
        LogUtils.i(TAG, "");
        if (mCharacteristicWriteEBA2 != null && mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA2);
            return 0;
        }
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_HEBU_SERVICE) != null) {
                mCharacteristicWriteEBA2 = mBluetoothGatt.getService(UUID_HEBU_SERVICE).getCharacteristic(UUID_HEBU_Characteristic_EBA2_r);
                Thread.sleep(50);
                mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA2);
                return 0;
            } else {
                if (mBluetoothGatt == null) {
                    LogUtils.e(TAG, "-----readBleEBA2 mBluetoothGatt is null---");
                    return 2;
                }
                Thread.sleep(50);
                if (mBluetoothGatt.getService(UUID_HEBU_SERVICE) != null) {
                    mCharacteristicWriteEBA2 = mBluetoothGatt.getService(UUID_HEBU_SERVICE).getCharacteristic(UUID_HEBU_Characteristic_EBA2_r);
                    Thread.sleep(50);
                    mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA2);
                    return 0;
                } else {
                    LogUtils.e(TAG, "-----readBleEBA2 mBluetoothGatt is null---");
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup and retry as readBleEBA2. onCharacteristicRead handles only EBA2, so the value
     * read here is not decoded by this class.
     */
    public int readBleEBA3() {
        LogUtils.i(TAG, "");
        if (mCharacteristicWriteEBA3 != null && mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA3);
            return 0;
        }
        try {
            if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_HEBU_SERVICE) != null) {
                mCharacteristicWriteEBA3 = mBluetoothGatt.getService(UUID_HEBU_SERVICE).getCharacteristic(UUID_HEBU_Characteristic_EBA3_r);
                Thread.sleep(50);
                mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA3);
                return 0;
            } else {
                if (mBluetoothGatt == null) {
                    LogUtils.e(TAG, "-----readBleEBA3 mBluetoothGatt is null---");
                    return 2;
                }
                Thread.sleep(50);
                if (mBluetoothGatt.getService(UUID_HEBU_SERVICE) != null) {
                    mCharacteristicWriteEBA3 = mBluetoothGatt.getService(UUID_HEBU_SERVICE).getCharacteristic(UUID_HEBU_Characteristic_EBA3_r);
                    Thread.sleep(50);
                    mBluetoothGatt.readCharacteristic(mCharacteristicWriteEBA3);
                    return 0;
                } else {
                    LogUtils.e(TAG, "-----readBleEBA3 mBluetoothGatt is null---");
                    return 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Called by SendThread for each queued frame. In OTA mode frames go to writeBleOTA; otherwise
     * they go to the main write characteristic, which is taken from UUID_SERVICE_JL if discovery
     * has not cached it. The result is only whether the stack accepted the write.
     */
    public boolean writeBleThread(byte[] value) {
        LogUtils.i(TAG, "----writeBleThread---" + ByteTools.ByteToStr(value));
        if (isOTANotiy) {
            return writeBleOTA(value);
        }
        if (mCharacteristicWrite != null) {
            mCharacteristicWrite.setValue(value);
            return writeCharacteristicWrite(mCharacteristicWrite);
        } else {
            LogUtils.e(TAG, "-----writeBleThread is null---");
            if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID_SERVICE_JL) != null) {
                mCharacteristicWrite = mBluetoothGatt.getService(UUID_SERVICE_JL).getCharacteristic(UUID_WRITE_ota);
            }
            if (mCharacteristicWrite != null) {
                mCharacteristicWrite.setValue(value);
                return writeCharacteristicWrite(mCharacteristicWrite);
            } else {
                return false;
            }
        }
    }

    /**
     * Failed OTA writes inside writeBleOTA; reaching 2 forces the OTA write characteristic to be
     * looked up again.
     */
    private int send_fail_number = 0;
    private BluetoothGattCharacteristic gattCharacteristic_OTA;
    /**
     * True once OTA notifications and their descriptors were enabled. It changes how sendBle
     * filters frames, where writeBleThread sends them and what onServicesDiscovered does.
     */
    private boolean isOTANotiy = false;

    /**
     * First makes sure OTA notifications are on; OtaNotiy returns at once when they already are.
     * Devices of type 1 (DEVICE_TYPE_CLASSIC) are refused. With a cached characteristic it writes
     * and retries once after 10 ms. If both attempts fail, the count reaches 2, is reset, and the
     * code goes on to look up the characteristic again and write once more.
     */
    public boolean writeBleOTA(byte[] value) {
        OtaNotiy(false);
        if (mBluetoothGatt == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA eorr: 22222***");
            send_fail_number = 0;
            return false;
        }
        if (mCureentdevice == null || 1 == mCureentdevice.getType()) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA eorr: 22222***");
            send_fail_number = 0;
            return false;
        }
        if (gattCharacteristic_OTA != null) {
            boolean writResult = false;
            try {
                gattCharacteristic_OTA.setValue(value);
                writResult = mBluetoothGatt.writeCharacteristic(gattCharacteristic_OTA);
                LogUtils.i(OTAManager.Companion.getTAGB(), "send writeBleOTA size = " + value.length + "" + writResult);
                if (writResult) {
                    Thread.sleep(5);
                    send_fail_number = 0;
                } else {
                    send_fail_number++;
                    Thread.sleep(10);
                    gattCharacteristic_OTA.setValue(value);
                    writResult = mBluetoothGatt.writeCharacteristic(gattCharacteristic_OTA);
                    if (writResult) {
                        send_fail_number = 0;
                    } else {
                        send_fail_number++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA : erorr " + e.getMessage());
            }
            if (send_fail_number >= 2) {
                send_fail_number = 0;
            } else {
                return writResult;
            }
        }
        // Reached when no characteristic is cached or after two failures: the characteristic is
        // looked up in the OTA service and the write is tried again with one retry.
        LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA : error restar otanotiy");
        BluetoothGattService service = null;
        service = mBluetoothGatt.getService(UUID_SERVICE_ota);
        if (service == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA : UUID not");
            return false;
        }
        gattCharacteristic_OTA = service.getCharacteristic(UUID_WRITE_ota);
        if (gattCharacteristic_OTA == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA : UUID_WRITE not");
            return false;
        }
        boolean writResult = false;
        try {
            Thread.sleep(10);
            gattCharacteristic_OTA.setValue(value);
            writResult = mBluetoothGatt.writeCharacteristic(gattCharacteristic_OTA);
            LogUtils.i(OTAManager.Companion.getTAGB(), "send writeBleOTA  22 size = " + value.length + "" + writResult);
            if (writResult) {
                Thread.sleep(5);
            } else {
                Thread.sleep(10);
                gattCharacteristic_OTA.setValue(value);
                writResult = mBluetoothGatt.writeCharacteristic(gattCharacteristic_OTA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(OTAManager.Companion.getTAGB(), "writeBleOTA : erorr " + e.getMessage());
        }
        return writResult;
    }

    public boolean isOTANotiy() {
        return isOTANotiy;
    }

    /**
     * Enables notifications on the OTA notify characteristic and writes ENABLE_NOTIFICATION_VALUE
     * to each of its descriptors, retrying each step once after 100 ms on the caller's thread.
     * isForce runs this again even when already enabled, as after service rediscovery. It also
     * caches the OTA write characteristic if none is cached yet.
     */
    public boolean OtaNotiy(boolean isForce) {
        LogUtils.i(OTAManager.Companion.getTAGB(), "----OtaNotiy---" + isOTANotiy);
        if (!isForce && isOTANotiy) return true;
        if (mBluetoothGatt == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "OtaNotiy : 1111111***");
            return false;
        }
        if (mCureentdevice == null || 1 == mCureentdevice.getType()) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "OtaNotiy : 1111111***");
            return false;
        }
        BluetoothGattService service = null;
        service = mBluetoothGatt.getService(UUID_SERVICE_ota);
        if (service == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "OtaNotiy : UUID not");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(UUID_NOTIFICATION_ota);
        if (gattCharacteristic == null) {
            LogUtils.e(OTAManager.Companion.getTAGB(), "OtaNotiy : UUID_WRITE not");
            return false;
        }
        if (service != null && gattCharacteristic_OTA == null) {
            gattCharacteristic_OTA = service.getCharacteristic(UUID_WRITE_ota);
        }
        // setCharacteristicNotification only turns on local delivery of notifications; the
        // descriptor writes below are what ask the peripheral to send them.
        isOTANotiy = mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        LogUtils.i(OTAManager.Companion.getTAGB(), "OtaNotiy : setCharacteristicNotificationservice UUID--" + gattCharacteristic.getUuid() + ",---" + isOTANotiy);
        if (!isOTANotiy) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isOTANotiy = mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
            LogUtils.i(OTAManager.Companion.getTAGB(), "is fail start renotifcat" + gattCharacteristic.getUuid() + ",---" + isOTANotiy);

        }
        if (isOTANotiy) {
            // Each descriptor write is issued without waiting for onDescriptorWrite. If the stack
            // refuses it, the write is retried once after 100 ms, and a second refusal sets
            // isOTANotiy to false.
            List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    isOTANotiy = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!isOTANotiy) {
                        isOTANotiy = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                    boolean writResult = mBluetoothGatt.writeDescriptor(descriptor);
                    if (!writResult) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        writResult = mBluetoothGatt.writeDescriptor(descriptor);
                    }
                    if (!writResult) {
                        isOTANotiy = writResult;
                        LogUtils.e(OTAManager.Companion.getTAGB(), " writeDescriptor is erorr: service UUID--" + service.getUuid() + ",---" + isOTANotiy);
                    }
                }
            }
            LogUtils.e(OTAManager.Companion.getTAGB(), "OtaNotiy : service UUID--" + service.getUuid() + ",---" + isOTANotiy);
        }
        return isOTANotiy;
    }

    /**
     * Before authentication it schedules an authentication frame 500 ms later and reports the
     * event to listeners with result 0. After authentication, events 2 to 5 update
     * resulte_heardtime, which can make the timer skip its next send, and queue their frame. Other
     * events do nothing.
     */
    public void senBleEnvent(int event) {
        LogUtils.i(TAG, "---IsAuthentication*****" + IsAuthentication + ",key = " + event);
        if (IsAuthentication != 1) {
            mHandler.removeMessages(MSG_HAND_START_CHEK);
            mHandler.sendEmptyMessageDelayed(MSG_HAND_START_CHEK, 500);
            EventResulte(event, 0, "");
            return;
        }
        switch (event) {
            case 2:
                resulte_heardtime=System.currentTimeMillis();
                sendBle(new byte[]{});
                break;
            case 3:
                resulte_heardtime=System.currentTimeMillis();
                sendBle(new byte[]{});
                break;
            case 4:
                resulte_heardtime=System.currentTimeMillis();
                sendBle(new byte[]{});
                break;
            case 5:
                resulte_heardtime=System.currentTimeMillis();
                sendBle(new byte[]{});
                break;
        }
    }

    /**
     * Returns false unless both strings are non-empty and the session is logged in; true means the
     * frame was queued, not delivered. The frame is aa 7d 12, a length byte of 1 plus both byte
     * lengths, one byte with the name length in the high nibble and the password length in the low
     * nibble, then both strings. For example, "ab" and "cdef" give length 7 and packed byte 0x24.
     * Both lengths must be 15 or less to fit their nibbles.
     */
    public boolean sendWfiInfo(String wfiname, String pss) {
        LogUtils.i(TAG, "-----name = " + (wfiname == null ? "null" : "okok")
                + "-----ssid = " + (wfiname != null ? "okok" : "null"));
        if (TextUtils.isEmpty(wfiname) || TextUtils.isEmpty(pss)) {
            return false;
        }
        if (IsAuthentication != 1) {
            return false;
        }
        byte[] name = ProtocolTool.stringToByte(wfiname, "UTF-8");
        byte[] pss_byte = ProtocolTool.stringToByte(pss, "UTF-8");

        byte[] data = new byte[5 + name.length + pss_byte.length];
        data[0] = (byte) 0xaa;
        data[1] = (byte) 0x7d;
        data[2] = 0x12;
        data[3] = (byte) (1 + name.length + pss_byte.length);
        data[4] = (byte) ((name.length << 4 & 0xF0) | pss_byte.length & 0xff);

        System.arraycopy(name, 0, data, 5, name.length);
        System.arraycopy(pss_byte, 0, data, 5 + name.length, pss_byte.length);
        sendBle(data);


        return true;
    }

    public void sendMileSet(int is_01) {
        if (IsAuthentication != 1) {
            return;
        }
        sendBle(new byte[]{});
    }

    /**
     * Calls within 800 ms of the last accepted one are ignored, so repeated triggers after a
     * connect produce one frame. The time is recorded only after the null check, so a null sn does
     * not start the window. The frame is aa 7d 01 07, six BCD bytes from str2Bcd, then 00.
     */
    public void sendAuthentication(String sn) {
        if (System.currentTimeMillis() - sendAuthenticationTime <= 800) {
            return;
        }
        if (sn == null) {
            LogUtils.e(TAG, "---sendAuthentication--is null--");
            return;
        }
        sendAuthenticationTime = System.currentTimeMillis();
        LogUtils.i(TAG, "---sendAuthentication---" + sn);
        byte[] auth = ProtocolTool.str2Bcd(sn, 6);
        byte[] time = new byte[11];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = (byte) 0x01;
        time[3] = (byte) 0x07;
        time[4] = auth[0];
        time[5] = auth[1];
        time[6] = auth[2];
        time[7] = auth[3];
        time[8] = auth[4];
        time[9] = auth[5];
        time[10] = 0x00;
        sendBle(time);
    }

    /**
     * Builds the same 11-byte frame without the 800 ms limit and writes it straight to the main
     * write characteristic, bypassing the queue and its OTA filter. onMtuChanged calls it while an
     * OTA listener is set.
     */
    public void sendAuthentication_ota(String sn) {
        if (sn == null) {
            LogUtils.e(TAG, "---sendAuthentication_ota--is null--");
            return;
        }
        LogUtils.i(TAG, "---sendAuthentication_ota---" + sn);
        byte[] auth = ProtocolTool.str2Bcd(sn, 6);
        byte[] time = new byte[11];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = (byte) 0x01;
        time[3] = (byte) 0x07;
        time[4] = auth[0];
        time[5] = auth[1];
        time[6] = auth[2];
        time[7] = auth[3];
        time[8] = auth[4];
        time[9] = auth[5];
        time[10] = 0x00;
        if (mCharacteristicWrite != null) {
            mCharacteristicWrite.setValue(time);
            writeCharacteristicWrite(mCharacteristicWrite);
        }

    }

    /**
     * Sends a 10-byte frame: aa 7d, the low 8 bits of type as the command, length 06 and the six
     * BCD bytes of sn. Before authentication it schedules authentication instead and reports type
     * with result 0.
     */
    public void UserSet(int type, String sn) {
        if (sn == null) {
            LogUtils.e(TAG, "---UserSet--is null--");
            return;
        }
        if (IsAuthentication != 1) {
            mHandler.removeMessages(MSG_HAND_START_CHEK);
            mHandler.sendEmptyMessageDelayed(MSG_HAND_START_CHEK, 500);
            EventResulte(type, 0, "");
            return;
        }
        LogUtils.i(TAG, "---UserSet---" + sn);
        byte[] auth = ProtocolTool.str2Bcd(sn, 6);

        byte[] time = new byte[10];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = (byte) type;
        time[3] = (byte) 0x06;
        time[4] = auth[0];
        time[5] = auth[1];
        time[6] = auth[2];
        time[7] = auth[3];
        time[8] = auth[4];
        time[9] = auth[5];
        sendBle(time);
    }

    /**
     * Queues nothing when the navigation switch is 0 or before a successful login.
     */
    public void sendNaviInfo(int inaction, int insize, int distance) {

        if ( application.yb_card_carnaviSwitch == 0) {
            return;
        }
        LogUtils.i(TAG, "send navi info--- dir = " + inaction + "" + insize + ",IsAuthentication = " + IsAuthentication);
        if (IsAuthentication != 1) {
            return;
        }
        int action = 0x19;
        switch (inaction) {
            case -2:
                action = 0x51;
                break;
            case -1:
                action = 0x50;
                break;
            case 0:
                break;
            case 1:
                break;
            case 2://  左前方行驶
                action = 0x29;
                break;
            case 3://  右前方行驶
                action = 0x37;
                break;
            case 4://左转
                action = 0x31;
                break;
            case 5://右后方行驶
                action = 0x39;
                break;
            case 6:
                action = 0x30;
                break;
            case 7://左后转弯
                action = 0x38;
                break;
            case 8://右转
                action = 0x33;
                break;
            case 9:
                break;
            case 10://左侧车道行驶
                break;
            case 11://右侧车道行驶
                break;
            case 12://中间车道行驶
                break;
            case 13://综合引导方向，即多个方向组成的转向
                break;
            case 14:////环岛出口
                break;
            case 15://进入隧道
                break;
            case 16://通过加油站
                break;
            case 17://通过服务区
                break;
            case 18://通过收费站
                break;
            case 19://上高速
                action = 0x48;
                break;
            case 20://左侧上下高速
                break;
            case 21://右侧上下高速
                break;
            case 22://高速入口
                break;
            case 23://高速出口
                break;
            case 24://无
                break;
            case 25://出入口
                break;
            case 26://导航到达点
                break;
            case 27://经过隔离带路口
                break;
            case 28://环岛到达点
                break;
            case 29://环岛起点
                action = 0x25;
                break;
            case 30://匝道口
                action = 0x35;
                break;
            case 31://人行横道
                action = 0x46;
                break;
            case 32://通过匝道
                action = 0x43;
                break;
            case 33://进入匝道
                action = 0x36;
                break;
            case 34://地图比例尺改变
                break;
            case 35:////环岛子路
                action = 0x34;
                break;
            case 36://国道
                break;
            case 37:////省道
                break;
            case 38://中央回转路口
                break;
            case 39:////靠右
                action = 0x47;
                break;
            case 40:////靠左
                break;
            case 41://进入偏离状态
                break;
            case 42://退出偏离状态
                break;
            case 43:////左转弯
                action = 0x28;
                break;
            case 44:////右转弯
                action = 0x42;
                break;
            case 45:////靠中
                action = 0x20;
                break;
            case 46://拥堵路线等待红灯
                break;
            case 47:////通过路口
                action = 0x45;
                break;
            case 48://无红路灯
                break;
            case 49://偏航重新计算路径
                break;
            case 50://无速度限制
                break;
            case 51://进入渡口
                break;
            case 52://离开渡口
                break;
            case 53://虚拟站点
                break;
            default:
                break;
        }
        sendBle(new byte[]{});
    }

    /**
     * Frame aa 7d 06 07, six BCD bytes of sn and the state byte. It has no authentication check,
     * which lets EventResulte send it while IsAuthentication is 2. The device's 0x06 reply is
     * handled by the 0x06 branch of EventResulte.
     */
    public void sendBindSate(String sn, int state) {
        if (sn == null) {
            LogUtils.e(TAG, "---sendBindSate--is null--" + IsAuthentication);
            return;
        }
        LogUtils.e(TAG, "---sendBindSate---" + sn);
        byte[] auth = ProtocolTool.str2Bcd(sn, 6);
        byte[] time = new byte[11];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = 0x06;
        time[3] = 0x07;
        time[4] = auth[0];
        time[5] = auth[1];
        time[6] = auth[2];
        time[7] = auth[3];
        time[8] = auth[4];
        time[9] = auth[5];
        time[10] = (byte) state;
        sendBle(time);
    }

    /**
     * Frame aa 7d 09 02, id, result. For id 14 a result of 2 is sent as 1, and in both cases HID
     * pairing is scheduled 4000 ms later (800 * 5).
     */
    public void sendEventSate(int id, int resulte) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendEventSate--is null--" + IsAuthentication);
            return;
        }
        if (id == 14) {
            if (resulte == 2) {
                resulte = 1;
                mHandler.removeMessages(MSG_HAND_STATR_HID_PAIR);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_STATR_HID_PAIR, 800 * 5);
            } else {
                mHandler.removeMessages(MSG_HAND_STATR_HID_PAIR);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_STATR_HID_PAIR, 800 * 5);
            }
        }
        byte[] send = new byte[6];
        send[0] = (byte) 0xaa;
        send[1] = (byte) 0x7d;
        send[2] = 0x09;
        send[3] = 0x02;
        send[4] = (byte) id;
        send[5] = (byte) resulte;
        sendBle(send);
    }

    public void sendEventPassWord(int resulte) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendEventPassWord--is null--" + IsAuthentication);
            return;
        }
        sendBle(new byte[]{});
    }

    /**
     * Frame aa 7d 1d, length 2 plus the password length, a zero byte, the length again, then the
     * trimmed password bytes in the platform charset. For example, "1234" gives a 10-byte frame
     * with length byte 6.
     */
    public void sendEventPassWord_sos(String pwd) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendEventPassWord--is null--" + IsAuthentication);
            return;
        }
        byte[] send = new byte[6 + pwd.trim().length()];
        send[0] = (byte) 0xaa;
        send[1] = (byte) 0x7d;
        send[2] = 0x1d;
        send[3] = (byte) (2 + pwd.trim().length());
        send[4] = 0x00;
        send[5] = (byte) pwd.trim().length();
        System.arraycopy(pwd.trim().getBytes(), 0, send, 6, send[5]);
        sendBle(send);
    }


    /**
     * Kind of SIM info request waiting for an answer: -1 for none, 2 after getEventSimInfo. A
     * matching 0xb8 reply sets it back to -1, so only the first reply updates the device serial.
     */
    private int IsgetSimInfoType = -1;

    /**
     * Same 0x09 frame as sendEventSate, but with no authentication check and no HID side effect.
     */
    public void getEventSateInfo(int id, int resulte) {
        byte[] send = new byte[6];
        send[0] = (byte) 0xaa;
        send[1] = (byte) 0x7d;
        send[2] = 0x09;
        send[3] = 0x02;
        send[4] = (byte) id;
        send[5] = (byte) resulte;
        sendBle(send);
    }

    public void getEventSimInfo() {
        LogUtils.e(TAG, "---getEventSimInfo:" + IsgetSimInfoType);
        IsgetSimInfoType = 2;
        getEventSateInfo(13, 2);
    }

    /**
     * Packs PhoneApplication settings into byte 4: bit 0 carbtConnect, bits 1-2 carKeyStarType,
     * bits 3-4 warnType, bit 5 carFindType and bits 6-7 startType; byte 7 is autoFlame. For
     * example, connect 1, key type 2 and start type 1 give 0x01 | 0x04 | 0x40 = 0x45.
     * ProtocolPaser decodes byte 12 of a 0xb2 frame with the same layout.
     */
    public void sendJsonSate(int resulte) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendJsonSate--is null--" + IsAuthentication);
            return;
        }
        byte[] send = new byte[11];
        send[0] = (byte) 0xaa;
        send[1] = (byte) 0x7d;
        send[2] = (byte) 0x20;
        send[3] = (byte) 0x07;

        int or1 = 0;
        if (application.yb_card_carbtConnect == 1) {
            or1 |= (0x01);
        }
        if (application.yb_card_carKeyStarType == 1) {
            or1 |= (0x01 << 1);
        } else if (application.yb_card_carKeyStarType == 2) {
            or1 |= (0x02 << 1);
        } else if (application.yb_card_carKeyStarType == 3) {
            or1 |= (0x03 << 1);
        }
        if (application.yb_card_warnType == 1) {
            or1 |= (0x01 << 3);
        } else if (application.yb_card_warnType == 2) {
            or1 |= (0x02 << 3);
        }
        if (application.yb_card_carFindType == 1) {
            or1 |= (0x01 << 5);
        }
        if (application.yb_card_startType == 1) {
            or1 |= (0x01 << 6);
        } else if (application.yb_card_startType == 2) {
            or1 |= (0x02 << 6);
        }


        send[4] = (byte) or1;
        send[5] = (byte) 0x00;
        send[6] = (byte) 0x00;
        send[7] = (byte) (application.yb_card_autoFlame & 0xff);
        send[8] = (byte) 0x0;
        send[9] = (byte) 0x0;
        send[10] = (byte) 0x0;
        sendBle(send);
    }


    /**
     * After the frame is queued, result codes update local switches and SpHelper: 0 and 2 set
     * speech_limite_switch to 0 and 1, 3 and 4 set distance_auto_switch to 1 and 0, 5 and 6 set
     * BT_voice_switch to 1 and 0, and 7 and 8 set BT_tone_switch to 1 and 0. Other codes only
     * send.
     */
    public void sendDistanceAuto(int resulte) {//开关
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendDistanceAuto--is null--" + IsAuthentication);
            return;
        }
        sendBle(new byte[]{});

        if (resulte == 0) {
            speech_limite_switch = 0;
            mSpHelper.setParameter("sp_limite_speech", resulte);

        } else if (resulte == 2) {
            speech_limite_switch = 1;
            mSpHelper.setParameter("sp_limite_speech", resulte);
        } else if (resulte == 3) {
            distance_auto_switch = 1;
            mSpHelper.setParameter("sp_distance_auto_switch", 1);
        } else if (resulte == 4) {
            distance_auto_switch = 0;
            mSpHelper.setParameter("sp_distance_auto_switch", 0);
        } else if (resulte == 5) {
            BT_voice_switch = 1;
            mSpHelper.setParameter("sp_btvoice_switch", 1);
        } else if (resulte == 6) {
            BT_voice_switch = 0;
            mSpHelper.setParameter("sp_btvoice_switch", 0);
        } else if (resulte == 7) {
            BT_tone_switch = 1;
            mSpHelper.setParameter("sp_bttone_switch", 1);
        } else if (resulte == 8) {
            BT_tone_switch = 0;
            mSpHelper.setParameter("sp_bttone_switch", 0);
        }
    }

    /**
     * Frame aa 7d 19 02 with each value truncated to its low 8 bits.
     */
    public void sendBeterryNumber(int resulte, int resulte2) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendBeterryNumber--is null--" + IsAuthentication);
            return;
        }
        byte[] send = new byte[6];
        send[0] = (byte) 0xaa;
        send[1] = (byte) 0x7d;
        send[2] = 0x19;
        send[3] = 0x02;
        send[4] = (byte) resulte;
        send[5] = (byte) resulte2;
        sendBle(send);
    }

    /**
     * Also sent when the device asks with 0xb6. Bytes 4-6 take elements 3-5 of
     * TimeTool.getTimeYMR, byte 7 is element 0 minus 2000 masked to 8 bits, and bytes 8-9 take
     * elements 1-2.
     */
    public void sendTimeSyn() {
        int settime_siwtch = application.yb_card_cartimeSwitch;

        if (IsAuthentication != 1 || !isBleConnect()) {
            LogUtils.e(TAG, "---sendTimeSyn--is null--" + IsAuthentication);
            return;
        }
        byte[] time = new byte[10];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = (byte) 0x16;
        time[3] = 0x06;
        int[] nowtime = TimeTool.getTimeYMR();
        time[4] = (byte) nowtime[3];
        time[5] = (byte) nowtime[4];
        time[6] = (byte) nowtime[5];
        time[7] = (byte) (nowtime[0] - 2000 & 0xff);
        time[8] = (byte) nowtime[1];
        time[9] = (byte) nowtime[2];
        sendBle(time);
    }


    /**
     * Same layout as sendBindSate with command 07. A 0x07 reply with result 1 makes EventResulte
     * clear the scan lists and close the link.
     */
    public void sendUnBindSate(String sn, int state) {
        if (sn == null) {
            LogUtils.e(TAG, "---sendUnBindSate--is null--");
            return;
        }
        LogUtils.e(TAG, "---sendUnBindSate---" + sn);
        byte[] auth = ProtocolTool.str2Bcd(sn, 6);
        byte[] time = new byte[11];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = 0x07;
        time[3] = 0x07;
        time[4] = auth[0];
        time[5] = auth[1];
        time[6] = auth[2];
        time[7] = auth[3];
        time[8] = auth[4];
        time[9] = auth[5];
        time[10] = (byte) state;
        sendBle(time);

    }

    /**
     * Frame aa 7d 1c 06 followed by the six arguments, each truncated to 8 bits; byte 10 of the
     * 11-byte buffer stays 0.
     */
    public void sendJXSMode(int mode, int main_speed, int main_syatuc, int vice_speed, int mark, int rcolor) {
        if (IsAuthentication != 1) {
            LogUtils.e(TAG, "---sendJXSMode--is null--IsAuthentication = " + IsAuthentication);
            return;
        }
        byte[] time = new byte[11];
        time[0] = (byte) 0xaa;
        time[1] = (byte) 0x7d;
        time[2] = 0x1c;
        time[3] = 0x06;
        time[4] = (byte) (mode & 0xff);
        time[5] = (byte) (main_speed);
        time[6] = (byte) (main_syatuc);
        time[7] = (byte) (vice_speed);
        time[8] = (byte) (mark);
        time[9] = (byte) (rcolor);

        sendBle(time);

    }


    /**
     * Scheduled 100 ms after a successful login. It sends one frame at once when authenticated,
     * then starts a timer only if none exists: first run after 50 ms, then every 3.5 s on the
     * Timer's own thread. A tick sends nothing while box binding, the yibiao screen or a file
     * transfer is active, while not logged in or connected for OTA, or when at least two 0xb2
     * frames arrived and the last send was under 1.5 s ago.
     */
    private void reStartHeard() {
        if (IsAuthentication == 1) {
            sendBle(new byte[]{});
        }
        if (mTimer == null) {
            mTimer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (application.IsbindBox || application.IsYiBiaoShow || application.IsSendBleFlie
                            || (ble_head_number >= 2 && (System.currentTimeMillis() - resulte_heardtime) <= 1500)) {
                        return;
                    }
                    if (IsAuthentication != 1 || OTAToolsActivity.isOtaConnect) {
                        return;
                    }
                    resulte_heardtime = System.currentTimeMillis();
                    sendBle(new byte[]{});
                }
            };
            mTimer.schedule(timerTask, 50, 3500);
        }
    }

    /**
     * Time of the last send by the timer or by senBleEnvent; the timer compares it against 1500
     * ms.
     */
    public long resulte_heardtime = System.currentTimeMillis();

    public void senBleHeard() {
        if (IsAuthentication == 1) {
            sendBle(new byte[]{});
        }
    }

    /**
     * Queues its frame only while IsCall is false.
     */
    public void sendCallState(boolean iscallnow) {
        if (!IsCall) {
            sendBle(new byte[]{});
        }
    }

    /**
     * A cancelled Timer cannot be reused, so both references are cleared to let reStartHeard build
     * a new one.
     */
    private void stopHeard() {
        if (mTimer != null && timerTask != null) {
            mTimer.cancel();
            mTimer = null;
            timerTask = null;
        }
    }

    /**
     * Fixed 25-byte frame: aa 7d 30, the name length, then the UTF-8 name, with unused tail bytes
     * left at 0. The encoded name must be at most 21 bytes (25 minus the 4-byte header), otherwise
     * System.arraycopy throws IndexOutOfBoundsException.
     */
    public void sendBoxBle(String box) {
        if (box == null) {
            LogUtils.e(TAG, "---sendBoxBle--is null--");
            return;
        }
        LogUtils.i(TAG, "---sendBoxBle:" + box);
        byte[] name = ProtocolTool.stringToByte(box, "utf-8");
        byte[] head = new byte[25];
        head[0] = (byte) 0xaa;
        head[1] = (byte) 0x7d;
        head[2] = (byte) 0x30;
        head[3] = (byte) name.length;
        System.arraycopy(name, 0, head, 4, name.length);
        sendBle(head);
    }

    public void sendBleBoxGetName() {
        LogUtils.i(TAG, "---sendBoxGetName:");
        sendBle(new byte[]{});
    }

    /**
     * Generic setting frame aa 7d b0 02, key, value. ProtocolPaser handles an incoming 0xb0 frame
     * the same way, passing bytes 4 and 5 to EventResulte.
     */
    public void sendCommonBle(int key, int mainfun) {
        byte[] switchByte = new byte[6];
        switchByte[0] = (byte) 0xaa;
        switchByte[1] = (byte) 0x7d;
        switchByte[2] = (byte) 0xb0;
        switchByte[3] = 0x02;
        switchByte[4] = (byte) key;
        switchByte[5] = (byte) mainfun;
        sendBle(switchByte);
    }


    public void sendBoxBle_Remove() {
        LogUtils.i(TAG, "---sendBoxBle_Remove");
        sendBle(new byte[]{});
    }

    /**
     * Loop flag for SendThread: set to true whenever a thread is started and to false by
     * stopSendThread.
     */
    private boolean IsSendRuning = false;

    /**
     * Returns only whether the stack accepted the write. The completion arrives later in
     * onCharacteristicWrite, which logs EBA1 writes only.
     */
    private boolean writeCharacteristicWrite(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothGatt == null) {
            LogUtils.e(TAG, "---writeCharacteristicWrite---BluetoothAdapter not initialized");
            return false;
        }
        LogUtils.i(TAG, "---writeCharacteristicWrite---OTA isOTANotiy = " + isOTANotiy);
        boolean writResult = mBluetoothGatt.writeCharacteristic(characteristic);
        LogUtils.i(TAG, "BluetoothAdapter_writeCharacteristic = " + writResult);
        return writResult;
    }

    public void rgistBleNetLissenner_jxs(BleLissenner_jxs mBleNetLissenner_jxs) {
        this.mBleNetLissenner_jxs = mBleNetLissenner_jxs;
    }

    public void unrgistBleNetLissenner_jxs() {
        this.mBleNetLissenner_jxs = null;
    }

    public void setBleNetLissenner(BleNetLissenner mBleNetLissenner) {
        this.mBleNetLissenner = mBleNetLissenner;
    }

    /**
     * The Android GATT client runs one operation at a time, so descriptor writes found during
     * discovery are queued. Each onDescriptorWrite removes the finished descriptor and writes the
     * next one.
     */
    private final Queue<BluetoothGattDescriptor> mDescriptorQueue = new LinkedList<>();
    /**
     * These callbacks run on a Binder thread, not the main looper, and change the same fields that
     * the main thread and SendThread use.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Handles link up and link down. On a drop it schedules a reconnect or a rescan depending
        // on the bind flags and whether BT_adrees is set, then resets the session and reports
        // event 160 with result 0.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            LogUtils.i(TAG, "status:" + status + ",newState:" + newState + ",address = " + gatt.getDevice().getAddress() + ",name = " + gatt.getDevice().getName());

            // On connect it marks the link up, resets the MTU, reports event 160 with result 1,
            // stops scanning and starts service discovery and the send thread.
            // removeCallbacksAndMessages drops every pending step, including reconnects or rescans
            // scheduled at the last drop.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.i(TAG, "连接GATT server");
                IsConnect = true;
                IsSetMtu = false;
                mtunumber = 20;
                if (mBTUPDateLissenner != null)
                    mBTUPDateLissenner.scanndevices(btScannListDvices);
                if (mCureentdevice == null)
                    mCureentdevice = gatt.getDevice();
                if (mCureentdevice != null)
                    BT_NAME = mCureentdevice.getName();
                LogUtils.i(TAG, "连接GATT send BT_NAME = " + BT_NAME);
                EventResulte(160, 1, "");
                read_BleEBA2_date_ok = false;
                isActivityOTA = false;
                scanLeDevice(false);
                mBluetoothGatt.discoverServices();
                mHandler.removeCallbacksAndMessages(null);
                StartSendThread();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On a drop: the OTA listener is told, a name check runs after 1 s and the status
                // count is reset. HID-bound devices retry after 8 s; a bound user who is not
                // binding a box retries the last address after 5 s.
                LogUtils.i(TAG, "");
                if (mOTALissener != null) {
                    if (gatt.getDevice() != null) {
                        mOTALissener.onBleConnection(gatt.getDevice(), newState);
                    } else {
                        LogUtils.e(TAG, "onConnectionStateChange: name is null" + status + ",newState:" + newState);
                    }
                }

                mHandler.removeMessages(MSG_HAND_NET_CHEK);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_NET_CHEK, 1000);
                ble_head_number = 0;
                if (isBindHid && mCureentdevice != null) {
                    mCureentdevice_hid = mCureentdevice;
                    mHandler.removeMessages(RECONNECT_BLE);
                    mHandler.sendEmptyMessageDelayed(RECONNECT_BLE, 8000);
                } else if (application.mUserInfo.isBind && !application.IsbindBox) {
                    Message message = new Message();
                    if (mCureentdevice != null && !TextUtils.isEmpty(mCureentdevice.getAddress())) {
                        message.obj = mCureentdevice.getAddress();
                    }
                    message.what = RECONNECT_BLE;
                    mHandler.removeMessages(RECONNECT_BLE);
                    mHandler.sendMessageDelayed(message, 5000);
                }
                read_BleEBA2_date_ok = false;
                // When IsOnelyBle is false the client is released with close(true) and the rest of
                // this handler is skipped; a reconnect scheduled above still runs.
                if (!application.IsOnelyBle()) {
                    BT_NAME = "";
                    mCureentdevice = null;
                    IsAuthentication = -1;
                    IsConnect = false;
                    close(true);
                    if (mBTUPDateLissenner != null)
                        mBTUPDateLissenner.scanndevices(btScannListDvices);
                    EventResulte(160, 0, "");
                    mCharacteristicNotice = null;
                    mCharacteristicWrite = null;
                    gattCharacteristic_OTA = null;
                    return;
                }
                // Status 133 releases the client with close(true). Other statuses keep the client
                // and choose between reconnecting and rescanning.
                if (status == 133) {
                    close(true);
                } else {
                    if (BT_adrees == null) {
                        if (application.mUserInfo.isBind) {
                            mHandler.removeMessages(RESCANNING_BLE);
                            mHandler.sendEmptyMessageDelayed(RESCANNING_BLE, 10000);
                        }
                    } else {

                        // IsConnect is still true here when an established link dropped: the same
                        // address is retried after 1 s for HID-bound devices and after 10 s
                        // otherwise. A failed attempt leaves it false; then the address is
                        // forgotten and a rescan follows after 10 s. Both cases apply only to
                        // bound users who are not binding.
                        if (IsConnect) {
                            if (application.mUserInfo.isBind && !application.Is_User_bind) {
                                if (isBindHid) {
                                    mHandler.removeMessages(RECONNECT_BLE);
                                    mHandler.sendEmptyMessageDelayed(RECONNECT_BLE, 1000);
                                } else {
                                    mHandler.removeMessages(RECONNECT_BLE);
                                    mHandler.sendEmptyMessageDelayed(RECONNECT_BLE, 10000);
                                }

                            }
                        } else {
                            BT_adrees = null;
                            if (application.mUserInfo.isBind && !application.Is_User_bind) {
                                mHandler.removeMessages(RESCANNING_BLE);
                                mHandler.sendEmptyMessageDelayed(RESCANNING_BLE, 10000);
                            }
                        }
                    }
                    // close(false) keeps the client object; connect releases it before opening a
                    // new one.
                    BT_NAME = "";
                    mCureentdevice = null;
                    IsAuthentication = -1;
                    IsConnect = false;
                    close(false);
                    if (mBTUPDateLissenner != null)
                        mBTUPDateLissenner.scanndevices(btScannListDvices);
                    mCharacteristicNotice = null;
                    mCharacteristicWrite = null;
                    gattCharacteristic_OTA = null;
                    EventResulte(160, 0, "");
                }
            }
        }

        // In OTA mode only OTA notifications are enabled again. Otherwise it caches the main
        // notify and write characteristics and schedules authentication 800 ms later. It queues
        // descriptors for the main channel and for every notifying characteristic, starts the
        // first descriptor write, and begins polling EBA2 after 100 ms.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {// 在发现的新服务在远程设备
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (isOTANotiy) {
                    OtaNotiy(true);
                    return;
                }
                List<BluetoothGattService> gattServices = gatt.getServices();
                // Cleared so that descriptors from an earlier discovery are not written again.
                mDescriptorQueue.clear();
                LogUtils.i(TAG, "---GattServices--number----" + gattServices.size());
                BluetoothGattService gattService = gatt.getService(UUID_SERVICE_JL);
                if (gattService != null) {
                    mCharacteristicNotice = null;
                    mCharacteristicWrite = null;
                    mCharacteristicWriteEBA1 = null;
                    mCharacteristicWriteEBA2 = null;
                    mCharacteristicNotice = gattService.getCharacteristic(UUID_NOTIFICATION_ota);
                    mCharacteristicWrite = gattService.getCharacteristic(UUID_WRITE_ota);
                    if (mCharacteristicWrite != null) {
                        if (IsAuthentication != 1) {//发送校验
                            mHandler.removeMessages(MSG_HAND_START_CHEK);
                            mHandler.sendEmptyMessageDelayed(MSG_HAND_START_CHEK, 800);
                        }
                        if (mCharacteristicNotice != null) {// 打开通知
                            if (gatt.setCharacteristicNotification(mCharacteristicNotice, true)) {
                                List<BluetoothGattDescriptor> descriptorList = mCharacteristicNotice.getDescriptors();
                                if (descriptorList != null && descriptorList.size() > 0) {
                                    for (BluetoothGattDescriptor descriptor : descriptorList) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        mDescriptorQueue.offer(descriptor);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    LogUtils.i(TAG, "---UUID server is null----");
                    // Without the main service, an active OTA tool connection enables OTA
                    // notifications; otherwise authentication is still scheduled 500 ms later.
                    if (OTAToolsActivity.isOtaConnect) {
                        OtaNotiy(true);
                        return;
                    } else {
                        mHandler.removeMessages(MSG_HAND_START_CHEK);
                        mHandler.sendEmptyMessageDelayed(MSG_HAND_START_CHEK, 500);
                    }

                }
                // Walks every service. Readable characteristics are checked against the EBA2 UUID
                // and writable ones against EBA1, whatever service they belong to, and every
                // notifying characteristic gets notifications enabled and its descriptors queued.
                for (BluetoothGattService service : gattServices) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    LogUtils.i(TAG, "---gattService UUID  is ----" + service.getUuid());
                    for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                        int propertise = gattCharacteristic.getProperties();
                        if ((BluetoothGattCharacteristic.PROPERTY_READ == (propertise & BluetoothGattCharacteristic.PROPERTY_READ))) {
                            LogUtils.i(TAG, "gattCharacteristic的UUID为:" + gattCharacteristic.getUuid());
                            LogUtils.i(TAG, "gattCharacteristic的属性为:  可读");
                            if (gattCharacteristic.getUuid().equals(UUID_HEBU_Characteristic_EBA2_r)) {
                                mCharacteristicWriteEBA2 = gattCharacteristic;
                            }
                        }
                        if ((propertise & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                            LogUtils.i(TAG, "gattCharacteristic的UUID为:" + gattCharacteristic.getUuid());
                            LogUtils.i(TAG, "gattCharacteristic的属性为:  可写");
                            if (gattCharacteristic.getUuid().equals(UUID_HEBU_Characteristic_EBA1_w)) {
                                mCharacteristicWriteEBA1 = gattCharacteristic;
                            }
                        }
                        if ((propertise & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            LogUtils.i(TAG, "gattCharacteristic的UUID为:" + gattCharacteristic.getUuid());
                            LogUtils.i(TAG, "gattCharacteristic的属性为:  具备通知属性");
                            if (gatt.setCharacteristicNotification(gattCharacteristic, true)) {
                                List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
                                if (descriptorList != null && descriptorList.size() > 0) {
                                    for (BluetoothGattDescriptor descriptor : descriptorList) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        mDescriptorQueue.offer(descriptor);
                                    }
                                }
                            }
                        }
                    }
                }
                // Only the head of the queue is written here; the rest follow from
                // onDescriptorWrite.
                if (!mDescriptorQueue.isEmpty())
                    gatt.writeDescriptor(mDescriptorQueue.peek());
                mHandler.removeMessages(MSG_HAND_GET_read_bleconfig);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_read_bleconfig, 100);

            } else {
                LogUtils.i(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Only EBA1 write completions are logged. Completions on the main channel are not tracked;
        // SendThread relies on the accept result of writeCharacteristic instead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            if (uuid == null || !uuid.equals(UUID_HEBU_Characteristic_EBA1_w)) {
                return;
            }
            byte[] date = characteristic.getValue();
            StringBuilder stringBuilder = new StringBuilder(date.length);
            stringBuilder.append(String.valueOf(date));
            LogUtils.i(TAG, "onCharacteristicWrite: " + status + ",data = " + ByteTools.bytesToHexString(date) + ",data str= " + new String(date) + ",UUID:" + characteristic.getUuid());
        }

        // Only EBA2 reads are handled. A read of at least 15 bytes whose first byte is positive
        // stops the polling, refreshes application data and takes the car type from the high
        // nibble of byte 9; for example 0x35 gives 3. The car type is saved under the btSn key
        // when it changes. Bytes of 0x80 and above fail the first-byte check because Java bytes
        // are signed.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] date = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            if (uuid == null || !uuid.equals(UUID_HEBU_Characteristic_EBA2_r)) {
                return;
            }
            LogUtils.i(TAG, "onCharacteristicRead: " + status + ",data = " + ByteTools.bytesToHexString(date) + ",data str= " + new String(date) + ",UUID:" + characteristic.getUuid());
            if (date != null && date.length >= 15 && date[0] > 0) {
                read_BleEBA2_date_ok = true;
                System.arraycopy(date, 0, read_BleEBA2_date, 0, date.length);
                application.updateYiBiaoDeviceMsg();
                int car_type = (read_BleEBA2_date[9] >> 4) & 0x0f;
                if (application.mUserInfo.car_type != car_type) {
                    application.mUserInfo.car_type = car_type;
                    application.getSpHelper().setParameter("" + application.mUserInfo.btSn, application.mUserInfo.car_type);
                }

                if (mIBleDateCallback != null)
                    mIBleDateCallback.ble_rcv_BEA2(read_BleEBA2_date);
            }

            // Every EBA2 read, valid or not, asks for the MTU again until onMtuChanged grants 50
            // or more.
            if (!IsSetMtu) {
                gatt.requestMtu(MTU_SET_MAX);
            }
        }

        // Moves the descriptor queue forward. remove returns false for descriptors that were not
        // queued here, such as those written by OtaNotiy, and then nothing further is written. In
        // OTA mode a successful write also asks for MTU 509 while no MTU is set.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == null) {
                return;
            }
            LogUtils.i(TAG, "onDescriptorWrite: " + status + "" + isOTANotiy);
            if (mDescriptorQueue.remove(descriptor) && !mDescriptorQueue.isEmpty())
                gatt.writeDescriptor(mDescriptorQueue.peek());
            if (status == BluetoothGatt.GATT_SUCCESS && !IsSetMtu && gatt.getService(UUID_SERVICE_ota) != null && isOTANotiy)
                gatt.requestMtu(509);

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtils.i(TAG, "onReadRemoteRssi: " + status);
        }

        // Routes by service: notifications from the OTA service go only to mOTALissener, and
        // everything else goes to ProtocolPaser on this callback thread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt == null) {
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            if (device == null) {
                return;
            }
            if (characteristic == null) {
                return;
            }
            UUID charUuid = characteristic.getUuid();
            byte[] getValue = characteristic.getValue();
            UUID serverUuid = null;
            BluetoothGattService service = characteristic.getService();
            if (service != null) {
                serverUuid = service.getUuid();
            }
            LogUtils.i(TAG, "-----onCharacteristicChanged: getValue=" + ByteTools.ByteToStr(getValue)+",serviceUUID = "+serverUuid);
            if (serverUuid != null && serverUuid.equals(UUID_SERVICE_ota)) {
                if (mOTALissener != null)
                    mOTALissener.onRcvData(device, serverUuid, charUuid, getValue);
                return;
            } else {
                ProtocolPaser(getValue);
            }
        }

        // mtunumber is capped at 512. With an OTA listener, a successful change is passed on and
        // the authentication frame is written straight to the characteristic. Only grants of 50 or
        // more set IsSetMtu, so after a smaller grant the read path keeps asking.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            LogUtils.i(TAG, "-----onMtuChanged: name = " + gatt.getDevice().getName() + "" + mtu + ",state = " + status);
            mtunumber = mtu;
            if (mtunumber >= MTU_SET_MAX) {
                mtunumber = MTU_SET_MAX;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mOTALissener != null) {
                    mOTALissener.onOTAMtuChanged(gatt, mtu, status);
                    if (TextUtils.isEmpty(application.mUserInfo.userName))
                        sendAuthentication_ota("");
                    else if (!TextUtils.isEmpty(application.mUserInfo.userName)) {
                        sendAuthentication_ota(application.mUserInfo.userName);
                    }

                }

                if (mtu >= 50)
                    IsSetMtu = true;
            }

        }

    };
    /**
     * Shared by every SendThread and not cleared by stopSendThread, so frames queued before a drop
     * are sent by the next thread after a reconnect.
     */
    private Queue<byte[]> mSendQueue = new ConcurrentLinkedQueue<>();

    /**
     * Writes queued frames one at a time with 400 ms between them, then waits on its own monitor
     * until addSendQueue notifies it.
     */
    class SendThread extends Thread {
        private byte[] senddate = null;

        /**
         * The offer and the thread's empty-queue check take the same lock, so a frame added just
         * before wait() is seen and no wait starts. Notify is sent only while the thread is
         * WAITING; during its 400 ms sleep the loop picks up the new frame anyway.
         */
        public void addSendQueue(byte[] data) {
            synchronized (this) {
                mSendQueue.offer(data);
                LogUtils.i(TAG, "----addSendQueue--Thread state = " + getState() + "," + IsSendRuning + ",addSize = " + data.length);
                if (getState() == State.WAITING) {
                    notify();
                }
            }
        }

        @Override
        public void run() {
            // Queue.poll()功能为移除当前队列头部元素，如果没有元素则返回null
            while (IsSendRuning) {
                try {
                    while ((senddate = mSendQueue.poll()) != null) {
                        try {
                            // A write that is not accepted increments SendFailNumber; at 15 the
                            // queue is cleared and the link closed. The frame goes back to the
                            // tail only while the count is 3 or less and at most 6 frames wait, so
                            // the fourth failure in a row drops the frame.
                            if (!writeBleThread(senddate)) {
                                SendFailNumber++;
                                if (SendFailNumber >= 15) {
                                    if (TextUtils.isEmpty(application.mUserInfo.mac)) {
                                        mSendQueue.clear();
                                        close(false);
                                    } else {
                                        mSendQueue.clear();
                                        close(false);
                                    }

                                }
                                if (SendFailNumber <= 3 && mSendQueue.size() <= 6)
                                    mSendQueue.offer(senddate);//继续发送
                            } else {
                                SendFailNumber = 0;
                            }
                        } catch (Exception ex) {

                        }

                        // The 400 ms pause follows every frame, accepted or not, which limits the
                        // channel to about 2.5 frames a second.
                        Thread.sleep(400);
                    }
                    synchronized (this) {
                        if (mSendQueue.size() <= 0)
                            wait();
                    }
                } catch (Exception ex) {
                    // An exception from wait or sleep, such as the interrupt sent by
                    // stopSendThread, ends up here and calls stopSendThread.
                    ex.printStackTrace();
                    stopSendThread();
                    LogUtils.e(TAG, "--SendThread erorr--" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Bits 1 and 0 of byte 4 of a 0xb2 status frame; both stay -1 until the first status frame
     * arrives.
     */
    public int ble_lockState = -1;
    public int ble_accState = -1;
    /**
     * Counts 0xb2 status frames, capped at 100 and reset to 0 on disconnect; a value of 2 or more
     * lets the timer skip sends made within 1.5 s of the last one.
     */
    public int ble_head_number = 0;
    public boolean IsCall = false;

    private long sendAuthenticationTime = 0;

    /**
     * getConnectBt sets this to null and returns it; the profile proxy itself reaches the listener
     * passed to that method.
     */
    BluetoothDevice result = null;

    /**
     * Device of the current or pending GATT session, cleared by close and on disconnect.
     * mCureentdevice_hid keeps the device from the last drop for HID pairing.
     */
    public BluetoothDevice mCureentdevice;
    public BluetoothDevice mCureentdevice_hid;
    private BluetoothDevice device_HID = null;

    /**
     * Two frame families: 55 aa frames go whole to mIYiBiaoLisnner, aa 7d frames are decoded by
     * command byte 2, and anything else is dropped. In the length-checked commands byte 3 is the
     * payload length.
     */
    private void ProtocolPaser(byte[] value) {
        if (value == null)
            return;
        LogUtils.i(TAG, "---ProtocolPaser----" + ByteTools.ByteToStr(value));
        if ((value[0] & 0xff) == 0x55 && (value[1] & 0xff) == 0xaa) {//仪表数据
            if (mIYiBiaoLisnner != null)
                mIYiBiaoLisnner.bt_yibiao_data_rcv(value);
            return;
        } else if ((value[0] & 0xff) != 0xaa || (value[1] & 0xff) != 0x7d) {
            LogUtils.e(TAG, "---ProtocolPaser--chek is fiale--");
            return;
        }
        // Any valid aa 7d frame cancels a pending automatic OTA screen.
        mHandler.removeMessages(MSG_HAND_STATR_AUTO_OTA);
        int cmd = value[2] & 0xff;
        // Commands 0xeb to 0xee are handed whole to
        // application.mBLEFileTools.ProtocolPaserFileCmd, or dropped when it is null.
        if (cmd == 0xeb || cmd == 0xec || cmd == 0xed || cmd == 0xee) {
            if (application.mBLEFileTools != null)
                application.mBLEFileTools.ProtocolPaserFileCmd(value);
            return;
        }
        // Byte 4 is the result, followed by datelenth - 1 bytes of UTF-8 text from offset 5,
        // passed to EventResulte as its text. For example, length byte 0x0d gives 12 text bytes
        // and needs a frame of at least 17 bytes; shorter frames are rejected.
        if (cmd == 0xb1) {
            int datelenth = value[3] & 0xff;
            if (datelenth < 1 || value.length < 4 + datelenth) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            int resulte = value[4];
            byte[] sn = new byte[datelenth - 1];
            System.arraycopy(value, 5, sn, 0, sn.length);

            String sn2;
            sn2 = ProtocolTool.byteToString(sn, "utf-8");
            EventResulte(cmd, resulte, sn2);
            return;
        } else if (cmd == 0xb0) {//通用修改，
            EventResulte(value[4] & 0xff, value[5] & 0xff, "");
            return;
        } else if (cmd == 0x30) {
            if (mIYunBoxLisnner != null) {
                if (value.length > 5)
                    mIYunBoxLisnner.bt_yunbox_state(0x30, value[4] & 0xff, value[5] & 0xff);
                else
                    mIYunBoxLisnner.bt_yunbox_state(0x30, value[4] & 0xff, 0);
            }
            return;
        } else if (cmd == 0x32) {
            if (mIYunBoxLisnner != null) {
                mIYunBoxLisnner.bt_yunbox_data_rcv(value);
            }
            return;
        } else if (cmd == 0x31) {
            if (mIYunBoxLisnner != null) {
                mIYunBoxLisnner.bt_yunbox_state(0x31, value[4] & 0xff, 0);
            }
            return;
        } else if (cmd == 0xb2) {
            int resulte = value[4] & 0xff;
            int resulte3 = 0;
            int resulte4 = 0;
            if (value.length > 10) {
                // value[9] is signed, but getBit only looks at bits 0-7, so sign extension does
                // not change the results.
                resulte3 = value[9];
                resulte4 = value[10];
            }
            ble_accState = getBit(resulte, 0);//点火
            ble_lockState = getBit(resulte, 1);//布防

            ble_head_number++;
            if (ble_head_number >= 100)
                ble_head_number = 100;

            int charge_type = (resulte >> 4) & 0x01;  //1为充电状态
            int charge_show = (resulte >> 5) & 0x03;
            distance_auto_switch = getBit(resulte, 7);


            speech_limite_switch =  getBit(resulte, 2);//0 关闭  1 开启
            // A set bit 3 means the switch is off: for example, byte 0x08 gives BT_voice_switch 0.
            BT_voice_switch = getBit(resulte, 3) == 1 ? 0 : 1;


            BT_tone_switch = getBit(resulte3, 0);
            BT_auto_loack_switch = getBit(resulte3, 1);
            BT_voice_loack_switch = getBit(resulte3, 2);
            application.yb_card_carbtConnectState = getBit(resulte3, 3);
            application.yb_card_Isheardcat1 = getBit(resulte3, 4);
            application.yb_card_carspeedWarnSwitch = getBit(resulte3, 5);
            application.yb_card_cardaymodeSwitch = getBit(resulte3, 6);
            application.yb_card_car_hid_swit = getBit(resulte3, 7);

            application.yb_card_oneKeyState = getBit(resulte4, 0);
            application.yb_card_cartimeSwitch = getBit(resulte4, 1);
            application.yb_card_DCFState = getBit(resulte4, 3);
            application.device_web_lock_switch = getBit(resulte4, 5);

            // Only values that changed are written back, which keeps SpHelper in step with the
            // device's report.
            if (this.distance_auto_switch != mSpHelper.getIntParameter("sp_distance_auto_switch", 0)) {
                mSpHelper.setParameter("sp_distance_auto_switch", this.distance_auto_switch);
            }
            if (this.speech_limite_switch != mSpHelper.getIntParameter("sp_limite_speech", 0)) {
                mSpHelper.setParameter("sp_limite_speech", this.speech_limite_switch);
            }
            if (this.BT_voice_switch != mSpHelper.getIntParameter("sp_btvoice_switch", 1)) {
                mSpHelper.setParameter("sp_btvoice_switch", this.BT_voice_switch);
            }
            if (this.BT_tone_switch != mSpHelper.getIntParameter("sp_bttone_switch", 1)) {
                mSpHelper.setParameter("sp_bttone_switch", this.BT_tone_switch);
            }
            if (this.BT_voice_loack_switch != mSpHelper.getIntParameter("sp_jingyingshefang_switch", 1)) {
                mSpHelper.setParameter("sp_jingyingshefang_switch", this.BT_voice_loack_switch);
            }

            // Charging adds 3 to a level of 0 to 2. For example, byte 4 = 0x30 has the charge bit
            // set and level 1, giving 4. A level of 3 leaves beterry_number unchanged.
            if (charge_type == 1) {
                switch (charge_show) {
                    case 0:
                        this.beterry_number = 3;
                        break;
                    case 1:
                        this.beterry_number = 4;
                        break;
                    case 2:
                        this.beterry_number = 5;
                        break;
                }
            } else {
                switch (charge_show) {
                    case 0:
                        this.beterry_number = 0;
                        break;
                    case 1:
                        this.beterry_number = 1;
                        break;
                    case 2:
                        this.beterry_number = 2;
                        break;
                }
            }
            // Bytes 5-7 form a big-endian 24-bit value divided by 10 as an integer: 00 01 2c = 300
            // gives 30. Byte 8 is stored signed in cur_beterry_.
            if (value.length > 5) {
                cur_mile_ = ((value[5] & 0xff) << 16 | (value[6] & 0xff) << 8 | value[7] & 0xff) / 10;
                cur_beterry_ = value[8];
            }

            mSpHelper.setParameter("sp_beterry_type", this.beterry_number);

            // Frames longer than 15 bytes carry autoFlame in byte 11 and setting bits in bytes
            // 12-13. Byte 12 is decoded with the same layout that sendJsonSate uses for its byte
            // 4.
            if (value.length > 15) {
                int yb_card_set = value[12] & 0xff;
                application.yb_card_autoFlame = value[11] & 0xff;
                application.yb_card_carbtConnect = (yb_card_set & 1);
                application.yb_card_carKeyStarType = (yb_card_set >> 1) & 0x03;
                application.yb_card_warnType = (yb_card_set >> 3) & 0x03;
                application.yb_card_carFindType = (yb_card_set >> 5) & 0x01;
                application.yb_card_startType = (yb_card_set >> 6) & 0x03;
                int yb_card_set2 = value[13] & 0xff;
                application.yb_card_carSpk_box = (yb_card_set2 >> 1) & 0x03;
                application.yb_card_beenp = (yb_card_set2 >> 3) & 0x03;
                if (value.length >= 18) {
                    // Bytes 16-17 form a big-endian value in tenths: 0x01 0xf4 = 500 gives 50.0.
                    cur_beterry_votage = ((value[16] & 0xff) << 8 | value[17] & 0xff) / 10f;
                }
                if (value.length >= 20) {
                    cur_4G_riss = (value[18] & 0xff);
                    cur_GPS_riss = (value[19] & 0xff);
                }
                if (value.length >= 21) {
                    // the high bit carries the sign of the signal value
                    if ((value[20] & 0x80) != 0) {
                        // For example, 0x85 gives -5 and 0x05 gives 5.
                        cur_BT_riss = 0 - (value[20] & 0x7f);
                    } else {
                        cur_BT_riss = (value[20] & 0x7f);
                    }
                }


                application.zk_card_zuodian_swit = (yb_card_set2 >> 6) & 0x01;
                application.zk_card_sos_swit = (yb_card_set2 >> 7) & 0x01;
            }
            // A positive 4G reading or the cat1 bit set marks the device as type 20 when
            // GetVersionNewstype is not 1, and EBA2 is read again after 50 ms.
            if (cur_4G_riss > 0 || application.yb_card_Isheardcat1 == 1) {
                if (application.GetVersionNewstype() != 1) {
                    application.mUserInfo.device_type = 20;
                    mHandler.removeMessages(MSG_HAND_GET_read_bleconfig);
                    mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_read_bleconfig, 50);
                }
            }


            // Every status frame tells all listeners onBleState(0xb2, 1) and then onBleHealderMsg.
            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.onBleState(cmd, 1);
                    mBleLissenner.onBleHealderMsg();
                }
            }
            return;

        } else if (cmd == 0xb3) {
            String based_time = null;
            if (value[7] == 0x00) {
                based_time = "";
            }
            if (!TextUtils.isEmpty(based_time)) {
                based_time = based_time + (value[4] & 0xff) + "." + ((value[5] & 0xff)) + "." + ((value[6] & 0xff));
                mSpHelper.setParameter("sp_t_version", based_time);
                if (TextUtils.isEmpty(application.mUserInfo.device_version)
                        || !application.mUserInfo.device_version.equalsIgnoreCase(based_time)) {
                    application.mUserInfo.device_version = based_time;
                    DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, String.valueOf(application.mUserInfo.loginId)
                            , null, null, null, null, false, 0, application.mUserInfo.btSn, 10000, null
                            , null, null, null, application.mUserInfo.device_version, null, -1);
                }

            }
            // Byte 8 is saved as sp_is_dialog_selector for every 0xb3 frame.
            byte dialog_selset = value[8];
            mSpHelper.setParameter("sp_is_dialog_selector", dialog_selset);
        } else if (cmd == 0xb4) {
            int data_len = (value[3] & 0xff) - 1;
            if (data_len < 0 || value.length < 4 + data_len) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            byte[] bindver = new byte[data_len];
            System.arraycopy(value, 4, bindver, 0, bindver.length);
            String based_time = null;
            based_time = ProtocolTool.byteToString(bindver, "utf-8");
            BindingDeviceActivity.bind_version = based_time;

            if (IsAuthentication == 1) {
                if (!TextUtils.isEmpty(based_time)) {
                    mSpHelper.setParameter("sp_t_version", based_time);
                    if (TextUtils.isEmpty(application.mUserInfo.device_version)
                            || !application.mUserInfo.device_version.equalsIgnoreCase(based_time)) {
                        application.mUserInfo.device_version = based_time;
                        DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, String.valueOf(application.mUserInfo.loginId)
                                , null, null, null, null, false, 0, application.mUserInfo.btSn, 10000, null
                                , null, null, null, application.mUserInfo.device_version, null, -1);
                    }
                }
                byte dialog_selset = value[value.length - 1];
                mSpHelper.setParameter("sp_is_dialog_selector", dialog_selset);
            }

            // Listeners get common message 1 only for a bind-time request (isVersionBind) when
            // IsLocationBind is true and the version is non-empty. A bind-time request that fails
            // those checks gets 2, and other replies notify no one.
            if (TextUtils.isEmpty(based_time) || !application.IsLocationBind() || !isVersionBind) {
                if (isVersionBind) {
                    for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                        BleLissenner mBleLissenner = entry.getValue();
                        if (mBleLissenner != null) {
                            mBleLissenner.onBleCommonMsg(2);
                        }
                    }
                }
                return;
            }
            application.mUserInfo.device_version = based_time;
            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.onBleCommonMsg(1);
                }
            }

        } else if (cmd == 0xb5) {//通知手机上地址
            String sn2 = null;
            // First two bytes of zero mean no address, reported as null; otherwise the four bytes
            // form a dotted string, for example 192.168.1.5.
            if (value[4] == 00 && value[5] == 00) {
                sn2 = null;
            } else {
                sn2 = (value[4] & 0xff) + "." + ((value[5] & 0xff)) + "." + ((value[6] & 0xff)) + "." + ((value[7] & 0xff));
            }
            if (mBleNetLissenner != null) {
                mBleNetLissenner.onBleNetMsg(cmd, sn2);
            }
            return;
        } else if (cmd == 0xb6) {//后台同步时间
            sendTimeSyn();
        } else if (cmd == 0xb9) {
            byte change_model = value[5];
            byte change_model_old = value[6];
            byte change_model_new = value[7];
            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.onBleCommonMsg(12);
                }
            }
            return;
        } else if (cmd == 0xc1) {
            if (value.length < 7) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            int jxsState = value[4] & 0xff;
            int datelenth = value[6] & 0xff;
            if (value.length < 7 + datelenth) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            byte[] sn = null;
            if (datelenth > 0) {
                sn = new byte[datelenth];
                System.arraycopy(value, 7, sn, 0, sn.length);
            }
            if (mBleNetLissenner_jxs != null) {
                if (jxsState == 1) {
                    if (sn != null)
                        mBleNetLissenner_jxs.getdate(value[5], sn);
                } else
                    mBleNetLissenner_jxs.onBle_JxsState(jxsState, value[5]);
            }
            return;
        } else if (cmd == 0xbd) {
            if (value.length < 14) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            System.arraycopy(value, 4, hb_ecubyte_date, 0, 10);
            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.getdate(hb_ecubyte_date, 1);
                }
            }
        } else if (cmd == 0xb8) {
            if (value.length < 5) {
                LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                return;
            }
            int datelenth = value[3] & 0xff;
            int resulte = value[4] & 0xff;
            if (resulte == 1) {
                if (datelenth < 1 || value.length < 4 + datelenth) {
                    LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                    return;
                }
                byte[] sn = new byte[datelenth - 1];
                System.arraycopy(value, 5, sn, 0, sn.length);
                String sn2 = null;
                sn2 = ProtocolTool.byteToString(sn, "utf-8");
                LogUtils.i(TAG, "------iccid-----" + (TextUtils.isEmpty(sn2) ? "----is null----" : sn2));
                // A changed ICCID is saved to the user record through DBManager before listeners
                // get common message 10.
                if (!TextUtils.isEmpty(sn2)) {
                    if (TextUtils.isEmpty(application.mUserInfo.device_iccid) || !application.mUserInfo.device_iccid.equals(sn2)) {
                        application.mUserInfo.device_iccid = sn2;
                        DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, String.valueOf(application.mUserInfo.loginId), null, null, null, null, false, 0, application.mUserInfo.btSn, 10000, null, application.mUserInfo.device_iccid, null, null, null, null, -1);
                    }
                }
                for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                    BleLissenner mBleLissenner = entry.getValue();
                    if (mBleLissenner != null) {
                        mBleLissenner.onBleCommonMsg(10);
                    }
                }
                return;
            }
            if (resulte == 6) {
                if (value.length < 25) {
                    LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                    return;
                }
                byte[] sn = new byte[20];
                System.arraycopy(value, 5, sn, 0, sn.length);
                String sn2 = null;
                sn2 = ProtocolTool.byteToString(sn, "utf-8");
                LogUtils.i(TAG, "" + (TextUtils.isEmpty(sn2) ? "----is null----" : sn2));
                if (IsgetSimInfoType == resulte) {
                    IsgetSimInfoType = -1;
                    // The serial is accepted only as exactly 20 characters with a non-zero last
                    // byte; substring(8) keeps its last 12 characters, which become device_car_sn
                    // and are sent to the server.
                    if (!TextUtils.isEmpty(sn2) && sn[19] != 0 && sn2.length() == 20) {
                        if (TextUtils.isEmpty(application.mUserInfo.device_car_sn) || !sn2.equalsIgnoreCase(application.mUserInfo.device_car_sn)) {
                            application.mUserInfo.device_car_sn = sn2.substring(8);
                            HttpManage.getInstance(application).carSetAppTerminalInfo(application.mUserInfo.btSn, application.mUserInfo.device_car_sn, application.mUserInfo.device_iccid, new HttpResultListener.HttpNetDeviceContorListener() {
                                @Override
                                public void fail(String msg) {
                                }

                                @Override
                                public void success() {

                                }

                                @Override
                                public void successCode(int code) {

                                }
                            });
                        }
                    }
                }
                return;
            }
            if (resulte == 2) {
                if (value.length < 20) {
                    LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                    return;
                }
                byte[] sn = new byte[15];
                System.arraycopy(value, 5, sn, 0, sn.length);
                String sn2 = null;
                sn2 = ProtocolTool.byteToString(sn, "utf-8");
                LogUtils.i(TAG, "------imei-----" + (TextUtils.isEmpty(sn2) ? "----is null----" : sn2));
                if (IsgetSimInfoType == resulte) {
                    IsgetSimInfoType = -1;
                    // For a pending kind-2 request, a 15-character IMEI with a non-zero first byte
                    // gives device_car_sn as its last 12 characters (substring(3)), which are then
                    // reported to the server.
                    if (!TextUtils.isEmpty(sn2) && sn[0] != 0 && sn2.length() == 15) {
                        if (TextUtils.isEmpty(application.mUserInfo.device_car_sn) || !sn2.equalsIgnoreCase(application.mUserInfo.device_car_sn)) {
                            application.mUserInfo.device_car_sn = sn2.substring(3);
                            HttpManage.getInstance(application).carSetAppTerminalInfo(application.mUserInfo.btSn, application.mUserInfo.device_car_sn, application.mUserInfo.device_iccid, new HttpResultListener.HttpNetDeviceContorListener() {
                                @Override
                                public void fail(String msg) {
                                }

                                @Override
                                public void success() {

                                }

                                @Override
                                public void successCode(int code) {

                                }
                            });
                        }
                    }
                }

                // The IMEI is saved whenever it changed, whether or not a request was pending, and
                // listeners get common message 11.
                if (!TextUtils.isEmpty(sn2)) {
                    if (TextUtils.isEmpty(application.mUserInfo.device_imei) || !application.mUserInfo.device_imei.equals(sn2)) {
                        application.mUserInfo.device_imei = sn2;
                        DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, String.valueOf(application.mUserInfo.loginId), null, null, null, null, false, 0, application.mUserInfo.btSn, 10000, application.mUserInfo.device_imei, null, null, null, null, null, -1);
                    }
                }
                for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                    BleLissenner mBleLissenner = entry.getValue();
                    if (mBleLissenner != null) {
                        mBleLissenner.onBleCommonMsg(11);
                    }
                }
                return;
            }
            if (resulte == 3) {
                if (value.length < 20) {
                    LogUtils.e(TAG, "---ProtocolPaser--length is fiale--");
                    return;
                }
                byte[] sn = new byte[15];
                System.arraycopy(value, 5, sn, 0, sn.length);
                String sn2 = null;
                sn2 = ProtocolTool.byteToString(sn, "utf-8");
                hb_cat1_v = sn2;
                LogUtils.i(TAG, "" + (TextUtils.isEmpty(sn2) ? "----is null----" : sn2));
                if (!TextUtils.isEmpty(sn2)) {
                    if (!mSpHelper.getStringParameter("", "null").equals(sn2))
                        mSpHelper.setParameter("", sn2);
                }
                for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                    BleLissenner mBleLissenner = entry.getValue();
                    if (mBleLissenner != null) {
                        mBleLissenner.onBleCommonMsg(10);
                    }
                }
                return;
            }
        }
    }

    /**
     * Central handler for results from ProtocolPaser and for local events: 0xb1 drives login and
     * binding, 0x06 handles bind replies, 0x12 handles network resend, and 0x07 result 1 unbinds.
     * Every id other than 0xb1 and 0x12 is also passed to listeners as onBleState.
     */
    private void EventResulte(final int id, int resulte, String phoneNumber) {
        LogUtils.i(TAG, "---EventResulte --id = " + id + ",phoneNumber = " + phoneNumber + ",state = " + resulte);
        if (id == 0xb1) {//已绑定     成功返回基本信息
            // Without a known bind version, a version request is sent 20 ms later.
            if (BindingDeviceActivity.bind_version == null) {
                isVersionBind = false;
                mHandler.removeMessages(MSG_HAND_GET_VERSION);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_VERSION, 20);
            }
            if (OTAToolsActivity.isOtaConnect) return;
            // Outside the bind screen's flow (IsAuthentication_bind not 1 or 2), result 10 only
            // takes the serial when the user is unbound. Within that flow, results 1 and 2 set it
            // to 100, result 10 sets 200 unless GetVersionNewstype is 1, and other results stop
            // here.
            if (BindingDeviceActivity.IsAuthentication_bind != 1 && BindingDeviceActivity.IsAuthentication_bind != 2) {
                if (resulte == 10 && !application.mUserInfo.isBind) {
                    // The text drops its first three characters for btSn, so "ABC123456" gives
                    // "123456", while imei keeps the whole text. Text shorter than three
                    // characters makes substring throw.
                    application.mUserInfo.btSn = phoneNumber.substring(3);
                    application.mUserInfo.imei = phoneNumber;
                }
            } else {
                if (resulte == 2 || resulte == 1) {
                    BindingDeviceActivity.IsAuthentication_bind = 100;
                } else if (resulte == 10) {
                    if (application.GetVersionNewstype() == 1) return;

                    BindingDeviceActivity.IsAuthentication_bind = 200;
                } else {
                    return;
                }
            }

            // While binding, a connected address found in device_mac_temp_list is remembered as
            // device_mac_temp and the link is dropped.
            if (application.Is_User_bind) {
                for (String mac : application.mUserInfo.device_mac_temp_list) {
                    if (mac.equals(BT_adrees)) {
                        application.mUserInfo.device_mac_temp = mac;
                        BT_adrees = null;
                        close(false);
                        return;
                    }
                }
            }
            // Result 0 sets IsAuthentication to 0 and, depending on the bind flags, asks the
            // server who owns the device or notifies listeners.
            if (resulte == 0) {
                LogUtils.i(TAG, "" + BT_adrees + ",isbind = " + application.mUserInfo.isBind);
                // With is_mac_reset set, the address is remembered and the link dropped;
                // onScanResult then skips that address once while choosing another device.
                if (application.mUserInfo.is_mac_reset == 1) {
                    //重新扫描那么这里是凌驾于解绑以外。
                    application.mUserInfo.device_mac_temp = BT_adrees;
                    BT_adrees = null;
                    close(false);
                    return;
                }
                application.mUserInfo.binduserType = 0;
                application.getSpHelper().setParameter("sp_phone_sub_user_id", "null");
                application.getSpHelper().setParameter("sp_phone_sub_user_mac", "null");
                IsAuthentication = 0;
                if (application.mUserInfo.isBind && !application.IsLocationBind()) {
                    // Server lookup by serial: if an owner is found, listeners get common message
                    // 3; if none, the serial is taken over. On failure the address is forgotten
                    // and the link closed.
                    HttpManage.getInstance(mContext).searchDeviceBindUser(phoneNumber.substring(3), new HttpResultListener.HttpSearchDeviceListener() {
                        @Override
                        public void success(List<DeviceMsg> data) {
                            boolean isHaveUser = data.size() > 0 ? true : false;
                            if (isHaveUser) {//绑定了用户
                                for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                                    BleLissenner mBleLissenner = entry.getValue();
                                    if (mBleLissenner != null) {
                                        mBleLissenner.onBleCommonMsg(3);
                                    }
                                }
                            } else {//没有绑定用户
                                application.mUserInfo.btSn = phoneNumber.substring(3);
                                application.mUserInfo.imei = phoneNumber;
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            LogUtils.e(TAG, msg + "--fail--," + BT_adrees);
                            BT_adrees = null;
                            close(false);
                        }
                    });

                } else if (BindingDeviceActivity.IsAuthentication_bind == 0 && !application.IsLocationBind()) {
                    // When the bind screen's state is 0, a lookup is made. If the current user
                    // already owns the device, sendBindSate with state 1 follows; in every other
                    // outcome, including failure, the serial is taken over.
                    HttpManage.getInstance(mContext).searchDeviceBindUser(phoneNumber.substring(3), new HttpResultListener.HttpSearchDeviceListener() {
                        @Override
                        public void success(List<DeviceMsg> data) {
                            boolean isHaveUser = false;
                            if (data.size() > 0) {
                                isHaveUser = true;
                                for (DeviceMsg item : data) {
                                    if (item.UserName.equals(application.mUserInfo.userName)) {//与当前登陆用户相同直接绑定官方账号
                                        sendBindSate(application.mUserInfo.userName, 1);
                                        return;
                                    }
                                }
                            }
                            if (isHaveUser) {//绑定了用户
                                application.mUserInfo.btSn = phoneNumber.substring(3);
                                application.mUserInfo.imei = phoneNumber;
                            } else {//没有绑定用户
                                application.mUserInfo.btSn = phoneNumber.substring(3);
                                application.mUserInfo.imei = phoneNumber;
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            LogUtils.e(TAG, msg + "--fail--," + BT_adrees);
                            application.mUserInfo.btSn = phoneNumber.substring(3);
                            application.mUserInfo.imei = phoneNumber;
                        }
                    });

                } else if (application.IsLocationBind()) {//绑定定位盒子的，直接显示正在绑定
                    if (!application.mUserInfo.isBind) {
                        application.mUserInfo.btSn = phoneNumber.substring(3);
                        application.mUserInfo.imei = phoneNumber;
                    } else {
                        for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                            BleLissenner mBleLissenner = entry.getValue();
                            if (mBleLissenner != null) {
                                mBleLissenner.onBleCommonMsg(3);
                            }
                        }
                    }
                }

            } else if (resulte == 1) {//用户登陆
                // With is_mac_reset set, a device whose serial differs from the stored btSn is
                // turned away the same way as in the result 0 branch.
                if (application.mUserInfo.is_mac_reset == 1) {
                    boolean isSmaeSn2 = application.mUserInfo.btSn.equals(phoneNumber.substring(3));
                    if (!isSmaeSn2) {
                        //重新扫描那么这里是凌驾于解绑以外。
                        application.mUserInfo.device_mac_temp = BT_adrees;
                        BT_adrees = null;
                        close(false);
                        return;
                    }
                }
                IsAuthentication = 1;
                application.getSpHelper().setParameter("sp_phone_sub_user_id", "null");
                application.getSpHelper().setParameter("sp_phone_sub_user_mac", "null");
            } else if (resulte == 2) {//用户登陆新绑定手机，监听mac
                if (application.mUserInfo.is_mac_reset == 1) {
                    boolean isSmaeSn = application.mUserInfo.btSn.equals(phoneNumber.substring(3));
                    if (!isSmaeSn) {
                        //重新扫描那么这里是凌驾于解绑以外。
                        application.mUserInfo.device_mac_temp = BT_adrees;
                        BT_adrees = null;
                        close(false);
                        return;
                    }
                }
                application.getSpHelper().setParameter("sp_phone_sub_user_id", "null");
                application.getSpHelper().setParameter("sp_phone_sub_user_mac", "null");
                // Sets IsAuthentication to 2. With a matching stored MAC, a bind frame is sent
                // after 50 ms. With a different stored MAC and no binding in progress, the address
                // goes into btScannList and the link closes. With no MAC but a name filter, a bind
                // with state 2 follows after 100 ms.
                IsAuthentication = 2;
                application.mUserInfo.btSn = phoneNumber.substring(3);
                application.mUserInfo.imei = phoneNumber;
                if (application.mUserInfo.isBind) {
                    if (!TextUtils.isEmpty(application.mUserInfo.mac) && application.mUserInfo.mac.equalsIgnoreCase(BT_adrees)) {
                        application.mUserInfo.mac = BT_adrees;
                        mHandler.removeMessages(MSG_HAND_STATR_BIND);
                        mHandler.sendEmptyMessageDelayed(MSG_HAND_STATR_BIND, 50);
                    } else if (!TextUtils.isEmpty(application.mUserInfo.mac) && !application.Is_User_bind) {
                        LogUtils.i(TAG, "--EventResulte--bt colse ---" + BT_adrees);
                        IsAuthentication = -1;
                        if (!btScannList.contains(BT_adrees)) {
                            btScannList.add(BT_adrees);
                        } else {
                            LogUtils.i(TAG, "--EventResulte--bt add is aleay---" + BT_adrees);
                        }
                        BT_adrees = null;
                        close(false);
                    } else if (TextUtils.isEmpty(application.mUserInfo.mac) && !TextUtils.isEmpty(BLE_NAME_Scan)) {
                        LogUtils.e(TAG, "--EventResulte--mac is null BLE_NAME_Scan---" + BT_adrees);
                        mHandler.removeMessages(MSG_HAND_STATR_BIND);
                        Message msg = new Message();
                        msg.what = MSG_HAND_STATR_BIND;
                        msg.arg1 = 2;
                        mHandler.sendMessageDelayed(msg, 100);

                    } else {
                        LogUtils.e(TAG, "--EventResulte--au on no ---" + BT_adrees);
                    }
                }
            } else if (resulte == 3) {//用户登陆手机，监听mac
                // Result 3 logs in as a sub user: binduserType becomes 1, and the user name and
                // address are saved to SpHelper.
                application.mUserInfo.binduserType = 1;
                IsAuthentication = 1;
                application.getSpHelper().setParameter("sp_phone_sub_user_id", application.mUserInfo.userName);
                application.getSpHelper().setParameter("sp_phone_sub_user_mac", BT_adrees);
            }

            if (IsAuthentication == 1) {//登陆成功
                // On success it clears the reset flags and updates the stored record when the MAC
                // is new or changed (not for sub users). It then takes over serial and MAC and
                // schedules the timer start (100 ms), version request (1 s), time sync (2 s) and
                // name check (3 s).
                application.mUserInfo.is_mac_reset = 0;
                application.mUserInfo.device_mac_temp = null;
                if (application.mUserInfo.binduserType != 1) {
                    application.mUserInfo.btSn = phoneNumber.substring(3);
                    application.mUserInfo.imei = phoneNumber;
                    //绑定过和没有mac地址
                    if (application.mUserInfo.isBind && TextUtils.isEmpty(application.mUserInfo.mac) && !TextUtils.isEmpty(application.mUserInfo.btSn)) {
                        DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, application.mUserInfo.loginId, null, phoneNumber, BT_adrees
                                , null, false, 0, application.mUserInfo.btSn, 10000, null, null, null, null, null, null, -1);
                    } else {
                        if (application.mUserInfo.isBind && !TextUtils.isEmpty(application.mUserInfo.btSn)
                                && !TextUtils.isEmpty(application.mUserInfo.mac) && !application.mUserInfo.mac.equals(BT_adrees)) {
                            DBManager.getIntence(mContext).UpdateUser(application.mUserInfo.userName, application.mUserInfo.loginId, null, phoneNumber, BT_adrees
                                    , null, false, 0, application.mUserInfo.btSn, 10000, null, null, null, null, null, null, -1);
                        }
                    }
                }

                if (application.mUserInfo.isBind && TextUtils.isEmpty(application.mUserInfo.mac)) {
                    int isBinding_number = application.isBinding_number;
                }
                application.mUserInfo.btSn = phoneNumber.substring(3);
                application.mUserInfo.imei = phoneNumber;
                application.mUserInfo.mac = BT_adrees;
                mHandler.removeMessages(MSG_HAND_STATR_HEAD_THRED);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_STATR_HEAD_THRED, 100);
                mHandler.removeMessages(MSG_HAND_GET_VERSION);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_VERSION, 1000);
                mHandler.removeMessages(MSG_HAND_GET_syntime);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_syntime, 2000);
                mHandler.removeMessages(MSG_HAND_NET_CHEK);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_NET_CHEK, 3000);

            }
            return;
        } else if (id == 0x06) {
            if (resulte == 1) {
                application.mUserInfo.binduserType = 0;
                mHandler.removeMessages(MSG_HAND_START_CHEK);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_START_CHEK, 300);

                DBManager.getIntence(application).deleteDB("user_sub_message");
                mHandler.removeMessages(MSG_HAND_GET_read_bleconfig);
                mHandler.sendEmptyMessageDelayed(MSG_HAND_GET_read_bleconfig, 100);
            }

            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.onBleState(id, resulte);
                }
            }
            return;
        } else if (0x12 == id) {
            if (resulte == 0) {
                if (mBleNetLissenner != null) {
                    mBleNetLissenner.onBleNetMsg(id, "resend");
                }
            }
            return;
        } else {
            if (id == 0x07 && resulte == 1) {//解绑成功
                // Unbinding clears both scan lists, stops the timer, forgets the address and
                // closes the link before listeners are told.
                IsAuthentication = 2;

                btScannList.clear();
                btScannListDvices.clear();
                if (mBTUPDateLissenner != null)
                    mBTUPDateLissenner.scanndevices(btScannListDvices);
                stopHeard();

                BT_adrees = null;
                close(false);
            }
            for (Map.Entry<String, BleLissenner> entry : lisennerMap.entrySet()) {
                BleLissenner mBleLissenner = entry.getValue();
                if (mBleLissenner != null) {
                    mBleLissenner.onBleState(id, resulte);
                }
            }
        }

    }

    /**
     * Picks the first connected profile in the order HEADSET, HEALTH, A2DP and asks for its proxy,
     * which reaches listener.onServiceConnected later. With none connected,
     * listener.onServiceDisconnected(-1) is called at once. The return value is result, which this
     * method sets to null.
     */
    public BluetoothDevice getConnectBt(BluetoothProfile.ServiceListener listener) {
        result = null;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return null;
        }
        if (mBluetoothAdapter == null) {
            init();
        }
        int flag = BluetoothProfile.A2DP;
        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        if (headset == BluetoothProfile.STATE_CONNECTED) {
            flag = BluetoothProfile.HEADSET;
        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            flag = BluetoothProfile.HEALTH;
        } else if (a2dp != BluetoothProfile.STATE_CONNECTED) {
            flag = -1;
        }
        LogUtils.i(TAG, "getConnectBt*********************---flag = " + flag);
        if (flag != -1) {
            mBluetoothAdapter.getProfileProxy(mContext, listener, flag);
        } else {
            listener.onServiceDisconnected(-1);
        }
        return result;
    }

    /**
     * Unpairs bonded devices whose name equals the app's Bluetooth name, or equals or ends with
     * the HID name. Bonded devices without a name are skipped.
     */
    public void removePairDevice() {
        if (mBluetoothAdapter != null) {
            if (!application.IsBTScan(application)) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device == null)
                    continue;
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                String hide_mark = application.GetHIDName();
                if (TextUtils.isEmpty(hide_mark) || hide_mark.equals("")) {
                    hide_mark = "";
                }
                if (!TextUtils.isEmpty(name) && (name.equals(application.GetBtName()) || name.equals(hide_mark) || name.endsWith(hide_mark))) {
                    unpairDevice(device);
                }
            }
        }
    }

    /**
     * Unpairs bonded devices whose name equals or ends with the given string; the string is
     * compared with device names, not addresses.
     */
    public void removePairDeviceHID_Scan(String macAddRess) {
        if (mBluetoothAdapter != null) {
            if (!application.IsBTScan(application)) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device == null)
                    continue;
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(name) && (name.equals(macAddRess) || name.endsWith(macAddRess))) {
                        unpairDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Same as removePairDevice, but matches the HID name only.
     */
    public void removePairDeviceHID() {
        if (mBluetoothAdapter != null) {
            if (!application.IsBTScan(application)) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device == null)
                    continue;
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                String hide_mark = application.GetHIDName();
                if (TextUtils.isEmpty(hide_mark) || hide_mark.equals("")) {
                    hide_mark = "";
                }
                if (!TextUtils.isEmpty(name) && (name.equals(hide_mark) || name.endsWith(hide_mark))) {
                    unpairDevice(device);
                }
            }
        }
    }

    public void removePairBindDeviceHID() {
        if (mBluetoothAdapter != null) {
            if (!application.IsBTScan(application)) {
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device == null)
                    continue;
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(name) && name.endsWith("")) {
                        unpairDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Private method to "unpair" Device.
     *
     * @param device device to unpair
     */
    private void unpairDevice(BluetoothDevice device) {
        // Calls BluetoothDevice.removeBond through reflection; any failure is only logged.
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }


    /**
     * Starts bonding through reflection and reports only that the call was made, not that bonding
     * finished; an exception gives false.
     */
    private Boolean hid_pair(BluetoothDevice device) {
        try {
            Method createbond = device.getClass().getMethod("createBond");
            createbond.invoke(device);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * device_HID is set before the thread starts so that the proxy listener connects the newest
     * device. Bonding runs off the calling thread, and the HID_HOST proxy is requested only when
     * the bonding call succeeded.
     */
    public void hid_connect(final BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            LogUtils.e(TAG, "-----  hid connect is null------");
            return;
        }
        device_HID = bluetoothDevice;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (hid_pair(bluetoothDevice)) {
                    if (mBluetoothAdapter == null) {
                        init();
                    }
                    mBluetoothAdapter.getProfileProxy(mContext,  // 把得到的Hid 做一个绑定
                            connect_hid_lissenner, BluetoothProfile.HID_HOST);
                }
            }
        });
        thread.start();

    }


    public void BTAudioStremSwitch(int s) {
    }

    /**
     * Once the HID host proxy arrives, it calls the proxy's connect(BluetoothDevice) through
     * reflection for device_HID; errors are logged.
     */
    private BluetoothProfile.ServiceListener connect_hid_lissenner = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            try {
                if (profile == BluetoothProfile.HID_HOST) {
                    if (device_HID != null) {
                        Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                        connect.invoke(proxy, device_HID);
                    }

                }
            } catch (Exception e) {

                String error = e.getMessage();
                LogUtils.e(TAG, "-onServiceConnected---Exception--" + error);
            }
        }
    };


}
