/*
 * Mutable holder that pairs an Android BluetoothDevice with an int rssid. Both fields are public
 * and start as null and zero.
 */
package com.jaltato.hbcar.ble;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
    public BluetoothDevice mBluetoothDevice = null;
    public int rssid = 0;

    /**
     * Leaves both defaults in place, so the device stays null until a caller assigns it.
     */
    public BluetoothDeviceInfo() {

    }

    public BluetoothDeviceInfo(BluetoothDevice _Device, int rssid) {
        this.mBluetoothDevice = _Device;
        this.rssid = rssid;
    }

}
