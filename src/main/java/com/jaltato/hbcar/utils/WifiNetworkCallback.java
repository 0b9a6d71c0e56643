/*
 * Relays network events for one SSID into a WifiConnectionHelper by writing its package-private
 * fields directly. An available network becomes the helper's currentNetwork and triggers
 * onConnectSuccess, and an unavailable request reports failure. Losing the stored network clears
 * the helper's state before onDisconnected is called.
 */
package com.jaltato.hbcar.utils;

import android.net.ConnectivityManager;
import android.net.Network;

import com.jaltato.hbcar.log.LogUtils;

class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "wifi";
    final String SSID;
    final WifiConnectionHelper helper;

    WifiNetworkCallback(WifiConnectionHelper helper,String SSID) {
        this.helper = helper;
        this.SSID = SSID;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        LogUtils.i(TAG, "WiFi 已连接: " + SSID);
        // The network is stored before the listener is told, so it can read gethebuWifiNetwork
        // inside onConnectSuccess.
        helper.currentNetwork = network;
        if (helper.wifiCallback != null) {
            helper.wifiCallback.onConnectSuccess(SSID);
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        LogUtils.i(TAG, "WiFi 连接失败或不可用: " + SSID);
        if (helper.wifiCallback != null) {
            helper.wifiCallback.onConnectFailed("WiFi 连接失败");
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        LogUtils.i(TAG, "WiFi 与设备的专属通道已断开: " + SSID);
        // Only the loss of the stored network tears down the helper's state; onDisconnected is
        // sent for any lost network.
        if (helper.currentNetwork != null && helper.currentNetwork.equals(network)) {
            helper.disconnectInternal();
        }
        if (helper.wifiCallback != null) {
            helper.wifiCallback.onDisconnected(SSID);
        }
    }
}
