// Stand-in for the Jieli OTA SDK's manager base class (com.jieli.jl_bt_ota.impl.BluetoothOTAManager), which no
// package registry serves. It is not the device's update protocol: startOTA reads the firmware file named in
// the configure, hands it in pieces to the subclass's write path (sendDataToDevice) and reports start,
// progress by bytes handed over, and stop, or an error when there is no file or no connected device.
// The abstract methods are the ones OTAManager overrides.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class BluetoothOTAManager {
    private static final int ERROR_NO_FILE = 1;
    private static final int ERROR_NOT_CONNECTED = 2;
    private static final int ERROR_SEND = 3;

    private final Context context;
    private BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
    private int mtu;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract BluetoothDevice getConnectedDevice();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public abstract void errorEventCallback(BaseError error);

    public void configure(BluetoothOTAConfigure configure) {
        this.configure = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return configure;
    }

    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        // the stand-in asks getConnectedDevice() when sending, so the reported state is not kept
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = mtu;
        }
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        // the stand-in speaks no device protocol: replies are not read
    }

    /** Runs in the caller's thread; the app calls it from a worker thread or after its own wait. */
    public void startOTA(IUpgradeCallback callback) {
        String path = configure.getFirmwareFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            fail(callback, new BaseError(ERROR_NO_FILE, "firmware file not found: " + path));
            return;
        }
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            fail(callback, new BaseError(ERROR_NOT_CONNECTED, "device not connected"));
            return;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } catch (IOException e) {
            fail(callback, new BaseError(ERROR_NO_FILE, "firmware file not readable: " + e.getMessage()));
            return;
        }
        callback.onStartOTA();
        int piece = configure.getMtu() > 0 ? configure.getMtu() : (mtu > 3 ? mtu - 3 : 20);
        int sent = 0;
        while (sent < data.length) {
            byte[] part = Arrays.copyOfRange(data, sent, Math.min(sent + piece, data.length));
            if (!sendDataToDevice(device, part)) {
                fail(callback, new BaseError(ERROR_SEND, "send failed at byte " + sent));
                return;
            }
            sent += part.length;
            callback.onProgress(1, sent * 100f / data.length);
        }
        callback.onStopOTA();
    }

    public void release() {
    }

    private void fail(IUpgradeCallback callback, BaseError error) {
        errorEventCallback(error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
