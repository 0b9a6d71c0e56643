// Stand-in for the Jieli OTA SDK's Bluetooth event callback (com.jieli.jl_bt_ota.interfaces.BtEventCallback),
// which no package registry serves. OTAManager subclasses it and overrides onConnection only.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }
}
