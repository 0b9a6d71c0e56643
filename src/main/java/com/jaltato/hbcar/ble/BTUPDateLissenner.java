/*
 * Callback that hands a list of BluetoothDeviceInfo entries to its implementer through
 * scanndevices.
 */
package com.jaltato.hbcar.ble;

import java.util.List;

public interface BTUPDateLissenner {
    void scanndevices(List<BluetoothDeviceInfo> list);
}
