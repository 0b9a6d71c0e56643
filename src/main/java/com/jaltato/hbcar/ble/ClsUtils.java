/*
 * Static helpers for classic Bluetooth: discovery is restarted, bonding and the A2DP connect are
 * called through reflection, and connectBt hands its device to the asynchronous profile listener
 * through the static mConnectDevice; the listener also stores the proxy that destroyBT later
 * closes.
 */
package com.jaltato.hbcar.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.jaltato.hbcar.log.LogUtils;

import java.lang.reflect.Method;

/**
 * 经典蓝牙(音频)配对与连接, 通过反射调用隐藏接口.
 */
public class ClsUtils {
    private static final String TAG = "ClsUtils";
    private static BluetoothProfile mProfileProxy;
    private static BluetoothDevice mConnectDevice;

    /**
     * 搜索经典蓝牙, 结果由 BluetoothDevice.ACTION_FOUND 广播返回
     */
    public static void searchBt(Context context, BluetoothAdapter adapter) {
        // A running discovery is cancelled first, so startDiscovery always begins a fresh one.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /**
     * 与设备配对
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        // Returns the invoked method's result; reflection failures propagate to the caller as
        // exceptions.
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * 配对成功后连接音频(A2DP)
     */
    public static void connectBt(Context context, BluetoothAdapter adapter, BluetoothDevice device) throws Exception {
        // Must be set before asking for the proxy, because onServiceConnected reads it when the
        // proxy arrives.
        mConnectDevice = device;
        adapter.getProfileProxy(context, mProfileListener, BluetoothProfile.A2DP);
    }

    /**
     * 停止搜索并释放音频连接代理
     */
    public static void destroyBT(BluetoothAdapter adapter) throws Exception {
        adapter.cancelDiscovery();
        if (mProfileProxy != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, mProfileProxy);
            mProfileProxy = null;
        }
    }

    private static BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mProfileProxy = proxy;
            try {
                if (mConnectDevice != null) {
                    // connect(BluetoothDevice) is looked up on the proxy's runtime class; any
                    // failure is only logged and the caller gets no result.
                    Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                    connect.invoke(proxy, mConnectDevice);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "-onServiceConnected---Exception--" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            mProfileProxy = null;
        }
    };
}
