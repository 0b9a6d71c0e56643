/*
 * Pairs a network name with its Wi-Fi ScanResult in two public fields.
 */
package com.jaltato.hbcar.bean;

import android.net.wifi.ScanResult;

public class HbWifiInfo {
    public String ssid;
    public ScanResult info;

    public HbWifiInfo(String ssid, ScanResult info) {
        this.ssid = ssid;
        this.info = info;
    }
}
