/*
 * Runs as an Android background service that tries to keep a BLE link to the user's stored device
 * up and reacts to Bluetooth, screen and call-state events. onCreate registers one broadcast
 * receiver. onStartCommand and the receiver queue delayed connect requests on a main-looper
 * Handler, which calls into the application's BleCTools. The receiver also drives classic
 * Bluetooth pairing and connection through ClsUtils when a found or bonding device's name matches
 * the bound device's name. On screen changes it starts or stops AmapUtils location. The field mApp
 * is set only in onStartCommand, but the connection-state, ACL-disconnect, bond and found branches
 * read it, so a start command must run before those broadcasts arrive.
 */
package com.jaltato.hbcar.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.OTAToolsActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.ClsUtils;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;

public class BleService extends Service {

    private static final String TAG = "BleService";
    /**
     * What code that makes the handler restart the LE scan; the ACL-disconnect branch removes any
     * pending copy of it.
     */
    private static final int MSG_HANDLER_BLESANN = 2;
    /**
     * What code for a connect to the stored MAC. Each sender removes pending copies first, so at
     * most one queued connect exists at a time.
     */
    private static final int MSG_HANDLER_BLECONNECT = 3;
    /**
     * Kept so onDestroy can unregister the same receiver object that registerReceived registered.
     */
    private BTBroadcastRecevied mBTRecevied;
    /**
     * Application object, reassigned on every start command and read by most receiver branches.
     */
    PhoneApplication mApp;
    /**
     * Created lazily by acquireWakeLock and cleared again by releaseWakeLock.
     */
    private android.os.PowerManager.WakeLock mWakeLock;
    /**
     * Created eagerly, so onBind normally returns this same instance to every client.
     */
    private MyBinder myBinder = new MyBinder();
    /**
     * Application context, set in onCreate before anything else in the service uses it.
     */
    private Context mContext;

    /**
     * Messages run on the main looper. After normal dispatch, MSG_HANDLER_BLESANN restarts the LE
     * scan and MSG_HANDLER_BLECONNECT connects to the stored MAC.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The Handler's normal dispatch runs first; the what-based actions below always run
            // after it.
            super.dispatchMessage(msg);
            if (msg.what == MSG_HANDLER_BLESANN) {
                mApp.getBleCTools().scanLeDevice(true);
            } else if (msg.what == MSG_HANDLER_BLECONNECT) {
                // msg.obj is ignored, so the MAC is reread when the message runs; a MAC changed
                // during the 3-second delay is the one used.
                mApp.getBleCTools().connect(mApp.mUserInfo.mac);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "-----onBind------");
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        // A client in the same process can cast this to MyBinder and call getService() to reach
        // the running instance directly.
        return myBinder;
    }

    class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * API levels below 26 get an empty notification. From 26 on, a channel is created first,
     * because building a notification with a channel id needs that channel to exist. Id 1 is
     * reused, so repeated calls replace the same foreground notification.
     */
    private void startForegound() {
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1, new Notification());
        } else if (Build.VERSION.SDK_INT < 26) {
            startForeground(1, new Notification());
        } else {
            String CHANNEL_ONE_ID = "com.jaltato.ble";
            String CHANNEL_ONE_NAME = "ble";
            NotificationChannel notificationChannel = null;
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel id and name are fixed, so every call asks for the same high-importance
            // channel.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            // The notification is built with no content set, only the channel id.
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .build();
            startForeground(1, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "-----onStartCommand------");
        // Refreshed on every start command from the context captured in onCreate.
        mApp = (PhoneApplication) mContext.getApplicationContext();
        // START_NOT_STICKY on both exits means the system does not recreate the service after
        // killing it.
        if (!mApp.IsOnelyBle())
            return START_NOT_STICKY;
        // A connect is queued only if the user has a binding, BLE is not connected, an address is
        // known and Is_User_bind is false. Example: three start commands 1 s apart remove the
        // earlier messages, so one connect runs 3 s after the last start.
        if (mApp.mUserInfo.isBind && !mApp.getBleCTools().isBleConnect() && mApp.getBleCTools().BT_adrees != null && !mApp.Is_User_bind) {
            mHandler.removeMessages(MSG_HANDLER_BLECONNECT);
            mHandler.sendEmptyMessageDelayed(MSG_HANDLER_BLECONNECT, 3000);
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "-----onCreate------");
        // Must be set before init, because the receiver and later callbacks read mContext.
        mContext = getApplicationContext();
        init();
    }

    private void init() {
        registerReceived();
    }

    private void registerReceived() {
        LogUtils.i(TAG, "-----registerReceived------");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // This literal is the value of BluetoothDevice.ACTION_BOND_STATE_CHANGED, which the
        // receiver compares against.
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mBTRecevied = new BTBroadcastRecevied();
        // Registered on the service itself, so it lives until onDestroy unregisters it.
        registerReceiver(mBTRecevied, filter);
    }

    private void unregisterRecevied() {
        LogUtils.i(TAG, "-----unregisterRecevied------");
        // The null check skips unregistering when registerReceived never created a receiver.
        if (mBTRecevied != null)
            unregisterReceiver(mBTRecevied);
    }

    private void acquireWakeLock() {
        // The null check keeps repeated calls from creating more locks. A partial wake lock keeps
        // the CPU running while the screen is off, tagged with this class's canonical name.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) (this.getSystemService(this.POWER_SERVICE));
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases only a held lock, then clears the field so the next acquire builds a fresh one.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * The receiver is unregistered first so no broadcast reaches BleCTools after unInit. The
     * application is read from mContext, so this also works when no start command has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "-----onDestroy------");
        unregisterRecevied();
        ((PhoneApplication) mContext.getApplicationContext()).getBleCTools().unInit();
        unrigCallPhoneListenner();
    }

    //    电话监听
    private MyPhoneStateListener myPhoneStateListener;
    private TelephonyManager mTelephonyManager;

    private void rigCallPhoneListenner() {
        // Manager and listener are created once and reused, so repeated calls re-register the same
        // listener for call-state changes.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (myPhoneStateListener == null)
            myPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    private void unrigCallPhoneListenner() {
        // LISTEN_NONE stops delivery to the listener; the checks skip this when
        // rigCallPhoneListenner never ran.
        if (mTelephonyManager != null && myPhoneStateListener != null)
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {   //接电话 状态发生变化，触发此方法
            super.onCallStateChanged(state, incomingNumber);

            // Each state is only logged; no Bluetooth action depends on call state.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.i(TAG, "挂断");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.i(TAG, "响铃:" + incomingNumber);
                    break;//这里的incomingNumber为：来电号码。
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.i(TAG, "接听");
                    break;

            }

        }
    }

    class BTBroadcastRecevied extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG, "onReceive: action = " + action);
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // The default -1 matches no state constant, so a missing extra falls through
                // without action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;

                String name = device.getName();
                LogUtils.i(TAG, "onReceive: connect state name = " + name + ",state = " + state);

                // Only a classic connection counts here: the name must start with BT_NAME_SPP and
                // must not end with BT_END_BLE.
                if (state == BluetoothAdapter.STATE_CONNECTED && !TextUtils.isEmpty(name) && name.startsWith(BleCTools.BT_NAME_SPP)
                        && !name.endsWith(BleCTools.BT_END_BLE)) {
                    // Stored in a static so the ACL-disconnect branch can later recognise this
                    // same device by prefix.
                    BleCTools.BT_NAME_Mark_EM = name;
                    if (!TextUtils.isEmpty(mApp.mUserInfo.mac)) {
                        if (!mApp.Is_User_bind && !mApp.getBleCTools().isBleConnect()) {
                            mHandler.removeMessages(MSG_HANDLER_BLECONNECT);
                            // The MAC is attached as obj, but dispatchMessage rereads it from
                            // mUserInfo when the message runs.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLER_BLECONNECT, mApp.mUserInfo.mac), 3000);
                        }
                    }
                    if (mApp.mUserInfo.isBind) {
                        // Called with 1 on a bound classic connect; the ACL-disconnect teardown
                        // calls it with 0.
                        mApp.getBleCTools().BTAudioStremSwitch(1);
                        String bt_name = null;
                        // bt_name stays null unless the binding flow finished, BLE is connected
                        // and a current device exists; with null, the matching block below is
                        // skipped.
                        if (BindingDeviceActivity.Is_binded_finsh && mApp.getBleCTools().isBleConnect() && mApp.getBleCTools().mCureentdevice != null) {
                            bt_name = mApp.GetBtName();
                        }
                        // The match ignores case, so names "Car" and "CAR" match. Clearing
                        // Is_binded_finsh first makes this run once per finished binding; it then
                        // stores 1 under sp_location_carbt_bind and calls ClsUtils.destroyBT.
                        if (name != null && bt_name != null && name.equalsIgnoreCase(bt_name)) {
                            try {
                                BindingDeviceActivity.Is_binded_finsh = false;
                                mApp.getSpHelper().setParameter("sp_location_carbt_bind", 1);
                                ClsUtils.destroyBT(mApp.getBleCTools().getmBluetoothAdapter());
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.i(TAG, "onReceive: ACTION_FOUND name eorr= " + e.getMessage());
                            }
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default -1 is not STATE_ON, so a missing extra does nothing.
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                LogUtils.i(TAG, "onReceive: ----newstate-----" + newState);
                if (newState == BluetoothAdapter.STATE_ON) {
                    // A local read from mContext, so this branch works even before any start
                    // command has set the field.
                    PhoneApplication mApp = (PhoneApplication) mContext.getApplicationContext();
                    mApp.getBleCTools().btScannListDvices.clear();
                    mApp.getBleCTools().updateList();
                    // Unlike the other paths, this connects at once with no 3-second delay, under
                    // the same conditions as onStartCommand plus a non-empty MAC.
                    if (mApp.IsOnelyBle() && mApp.mUserInfo.isBind && !TextUtils.isEmpty(mApp.mUserInfo.mac) && !mApp.Is_User_bind)
                        mApp.getBleCTools().connect(mApp.mUserInfo.mac);
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Read only for the log line below; it does not affect the teardown.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = null;
                if (device != null) {
                    name = device.getName();
                }
                LogUtils.i(TAG, "onReceive: ACL disconnect state name = " + name + ",state = " + state);
                // Matches names starting with the name saved by the connected branch, then resets
                // the marker to BT_NAME_SPP so a later connect can record a new name.
                if (!TextUtils.isEmpty(name) && name.startsWith(BleCTools.BT_NAME_Mark_EM) && !name.endsWith(BleCTools.BT_END_BLE)) {
                    BleCTools.BT_NAME_Mark_EM = BleCTools.BT_NAME_SPP;
                    // Teardown runs only when no binding exists and no OTA connection is active:
                    // it cancels a pending scan restart, forgets the address, closes BleCTools and
                    // switches with 0.
                    if (!mApp.mUserInfo.isBind && !OTAToolsActivity.isOtaConnect) {
                        mHandler.removeMessages(MSG_HANDLER_BLESANN);
                        mApp.getBleCTools().BT_adrees = null;
                        mApp.getBleCTools().close(false);
                        mApp.getBleCTools().BTAudioStremSwitch(0);
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;
                String name = device.getName();

                LogUtils.i(TAG, "onReceive: ACTION_BOND_STATE_CHANGED name = " + name);
                String bt_name = null;
                // Same gate as the connected branch: without a finished binding and a live BLE
                // connection, bt_name stays null and bond events are only logged.
                if (BindingDeviceActivity.Is_binded_finsh && mApp.getBleCTools().isBleConnect() && mApp.getBleCTools().mCureentdevice != null) {
                    bt_name = mApp.GetBtName();
                }
                if (name != null && bt_name != null && name.equalsIgnoreCase(bt_name)) {
                    // A missing bond-state extra is treated as BOND_NONE.
                    switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
                        case BluetoothDevice.BOND_BONDED://配对ok
                            LogUtils.d(TAG, "=====配对ok Device:" + device.getAddress() + " bonded.");
                            //收到这里，说明配对ok,你可以直接连接的代码了...
                            try {
                                // Bonding finished, so the classic connection is made here; the
                                // ACTION_FOUND branch relies on this to finish after it starts a
                                // bond.
                                ClsUtils.connectBt(mContext, mApp.getBleCTools().getmBluetoothAdapter(), device);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.i(TAG, "onReceive: ACTION_FOUND name eorr= " + e.getMessage());
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING://配对中
                            LogUtils.d(TAG, "=====配对中 Device:" + device.getAddress() + " bonding.");
                            break;
                        case BluetoothDevice.BOND_NONE://取消配对/未配对
                            LogUtils.d(TAG, "=====配对失败 Device:" + device.getAddress() + " not bonded.");
                            try {
                                // A bond that fails or is refused while bonding is not retried.
                                // Other transitions to BOND_NONE start a new bond attempt.
                                if (intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE) != BluetoothDevice.BOND_BONDING)
                                    ClsUtils.createBond(BluetoothDevice.class, device);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.i(TAG, "onReceive: ACTION_FOUND name eorr= " + e.getMessage());
                            }
                        default:
                            break;
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Handles a discovered device whose name matches the bound device's name.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;
                String name = device.getName();
                LogUtils.i(TAG, "onReceive: ACTION_FOUND name = " + name);
                String bt_name = null;
                if (BindingDeviceActivity.Is_binded_finsh && mApp.getBleCTools().isBleConnect() && mApp.getBleCTools().mCureentdevice != null) {
                    bt_name = mApp.GetBtName();
                }
                if (name != null && bt_name != null && name.equalsIgnoreCase(bt_name)) {
                    try {
                        // An already bonded device is connected at once. Otherwise a bond is
                        // started, and the BOND_BONDED case of the bond-state branch makes the
                        // connection later.
                        int bondState = device.getBondState();
                        LogUtils.i(TAG, "onReceive: ACTION_FOUND name22 = " + name + ",bondState = " + bondState);
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            ClsUtils.connectBt(mContext, mApp.getBleCTools().getmBluetoothAdapter(), device);
                        } else {
                            ClsUtils.createBond(BluetoothDevice.class, device);//开始配对
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.i(TAG, "onReceive: ACTION_FOUND name eorr= " + e.getMessage());
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Local application lookup, as in the adapter-on branch, so this works without a
                // prior start command.
                PhoneApplication mApp = (PhoneApplication) mContext.getApplicationContext();
                if (mApp.IsOnelyBle() && mApp.mUserInfo.isBind) {
                    mApp.getBleCTools().isBleConnect();
                }
                // With the screen on, location restarts with argument true only while navigating.
                if (AmapUtils.getIntence(mContext).IsNavi) {
                    AmapUtils.getIntence(context.getApplicationContext()).startLocation(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // With the screen off, location stops unless navigating, so navigation keeps
                // location running with the screen off.
                if (!AmapUtils.getIntence(mContext).IsNavi) {
                    AmapUtils.getIntence(context.getApplicationContext()).stopLocation();
                }
            }

        }
    }

    //------------GPS-----------------------------
    private LocationManager mLocationManager;

    /**
     * Every callback only logs; no location data is stored or passed on.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.i(TAG, "------onStatusChanged----arg0 = " + provider + ",arg1 = " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.i(TAG, "------onProviderEnabled----" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.i(TAG, "------onProviderDisabled----" + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.i(TAG, "---mLocationListener----onLocationChanged----lat:" + location.getLatitude() + ",lont:" + location.getLongitude());
        }
    };
    /**
     * Each GPS status event is only logged.
     */
    private GpsStatus.Listener gpsStatelistener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    LogUtils.i(TAG, "------gpsStatelistener first gps----");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    LogUtils.i(TAG, "------gpsStatelistener cheage gps----");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    LogUtils.i(TAG, "------gpsStatelistener start gps----");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    LogUtils.i(TAG, "------gpsStatelistener end gps----");
                    break;
            }
        }
    };

    public void startGPS() {
        // On API 23 and later it returns when neither fine nor coarse location is granted; either
        // permission alone lets it continue.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Adds the status listener and requests updates from the "gps" provider every 5000 ms with
        // a 0 m minimum distance, so elapsed time alone triggers updates.
        mLocationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        mLocationManager.addGpsStatusListener(gpsStatelistener);
        // 第二个参数为响应gps数据的间隔；第三个：触发更新时的最小距离变化（米）
        mLocationManager.requestLocationUpdates("gps", 5 * 1000, 0F,
                mLocationListener);
    }

    private void stopGPS() {
        // Removes the status listener and clears the manager so that startGPS looks it up again on
        // its next call.
        if (mLocationManager != null && gpsStatelistener != null) {
            mLocationManager.removeGpsStatusListener(gpsStatelistener);
            mLocationManager = null;
        }
    }

}
