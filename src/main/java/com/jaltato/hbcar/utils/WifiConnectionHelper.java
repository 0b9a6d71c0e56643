/*
 * Tracks which Wi-Fi network the device is already joined to and scans for nearby access points
 * whose SSID starts with "hb_yibiao". connectToWifi does not join anything: it looks through the
 * existing Wi-Fi networks for one whose connected SSID matches and stores it in currentNetwork,
 * which gethebuWifiNetwork returns. Scanning registers a broadcast receiver that reports matches
 * through WifiCallback until stopwifiScan unregisters it. WifiNetworkCallback sets currentNetwork
 * and calls disconnectInternal, which clears the stored network and unbinds the process.
 */
package com.jaltato.hbcar.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltato.hbcar.log.LogUtils;

import java.util.List;

public class WifiConnectionHelper {
    private static final String TAG = "wifi";
    /**
     * The application context is kept, so the helper does not hold on to the Activity passed in.
     */
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    /**
     * Package-private so WifiNetworkCallback can set it; it stays null until a matching network is
     * found.
     */
    Network currentNetwork;
    WifiCallback wifiCallback;
    private BroadcastReceiver wifiScanReceiver;

    public void setWifiCallback(WifiCallback wifiCallback) {
        this.wifiCallback = wifiCallback;
    }


    public WifiConnectionHelper(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public Network gethebuWifiNetwork() {
        return currentNetwork;
    }

    public void connectToWifi(String SSID, String wifiPass) {
        LogUtils.i(TAG, "SSID:" + SSID + ",pass:" + (TextUtils.isEmpty(wifiPass) ? "" : "******"));
        if (TextUtils.isEmpty(SSID)) {
            LogUtils.e(TAG, "SSID 不能为空");
            if (wifiCallback != null) {
                wifiCallback.onConnectFailed("SSID 不能为空");
            }
            return;
        }
        // Each Network is kept only if it has capabilities, Wi-Fi transport and link properties.
        Network[] networks = connectivityManager.getAllNetworks();

        // 遍历所有网络，找到 WiFi 类型的 Network（包含无网Network）
        for (Network network : networks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                continue;
            }

            // 只处理 WiFi 传输类型的 Network
            if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                continue;
            }


            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties == null) {
                continue;
            }
            String interfaceName = linkProperties.getInterfaceName();

            // 通过 ConnectionInfo 获取当前连接的 SSID
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getConnectionInfo describes the one current Wi-Fi connection, not this Network, so
            // every candidate sees the same SSID and the first one that passes the checks is
            // picked on a match.
            if (wifiInfo == null) {
                continue;
            }
            String ssid = wifiInfo.getSSID();
            // The platform reports an SSID wrapped in double quotes, so "\"hb_x\"" is reduced to
            // hb_x before the comparison.
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1); // 去除引号
            }

            LogUtils.i(TAG, "发现 WiFi: " + ssid + ", 接口: " + interfaceName);
            // SSID 匹配则记录该 Network
            if (ssid != null && ssid.equals(SSID)) {
                currentNetwork = network;
                LogUtils.i(TAG, "成功匹配到目标无网 WiFi 的 Network 对象！");
                if (wifiCallback != null) {
                    wifiCallback.onConnectSuccess(SSID);
                }
                return;
            }
        }

        // With no match, currentNetwork keeps its previous value and the user is asked to join the
        // network by hand.
        if (wifiCallback != null) {
            wifiCallback.onConnectHini("请先连接投屏WIFI:" + SSID);
        }


    }

    /**
     * Returns true when a scan starts and results will arrive through the receiver. If startScan
     * refuses, it reads the cached results directly and returns false.
     */
    public boolean scanWifi(Context context) {
        if (wifiManager == null) {
            return false;
        }
        // The receiver is registered before the scan starts so the results broadcast is not
        // missed.
        registerScanReceiver(context);

        boolean scanStarted = wifiManager.startScan();
        if (!scanStarted) {
            LogUtils.e(TAG, "WiFi 扫描触发失败");
        } else {
            return true;
        }

        // Falls back to the results of the last completed scan, filtered the same way as
        // handleScanResults.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                String scanSsid = result.SSID;

                if (scanSsid.startsWith("\"") && scanSsid.endsWith("\"")) {
                    scanSsid = scanSsid.substring(1, scanSsid.length() - 1);
                }
                // Only SSIDs with this prefix reach onScanResults; all others are ignored.
                if (scanSsid.startsWith("hb_yibiao")) {
                    LogUtils.i(TAG, "发现目标设备: " + scanSsid + ", BSSID: " + result.BSSID + ", 信号强度: " + result.level);
                    if (wifiCallback!=null)wifiCallback.onScanResults(scanSsid, result);
                }
            }
        }
        return false;
    }

    public void stopwifiScan(Context context) {
        unregisterScanReceiver(context);
    }


    public void registerScanReceiver(Context context) {
        // Calling this again while a receiver exists only logs, so there is never more than one
        // registration.
        if (wifiScanReceiver != null) {
            LogUtils.i(TAG, "WiFi 广播已注册");
            return;
        }

        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 区分真实扫描结果 vs 处理缓存结果
                boolean isScanSuccess = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                // When EXTRA_RESULTS_UPDATED is false, the results are left over from an earlier
                // scan, so they are logged and not delivered.
                if (isScanSuccess) {
                    handleScanResults();
                } else {
                    LogUtils.e(TAG, "WiFi 扫描失败或结果未更新");
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(wifiScanReceiver, intentFilter);
    }

    /**
     * Removes the quotes and applies the prefix filter, then reports each match to the callback.
     */
    private void handleScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                String scanSsid = result.SSID;

                if (scanSsid.startsWith("\"") && scanSsid.endsWith("\"")) {
                    scanSsid = scanSsid.substring(1, scanSsid.length() - 1);
                }
                if (scanSsid.startsWith("hb_yibiao")) {
                    LogUtils.i(TAG, "发现目标设备: " + scanSsid + ", BSSID: " + result.BSSID + ", 信号强度: " + result.level);
                    if (wifiCallback!=null)  wifiCallback.onScanResults(scanSsid, result);
                }
            }
        }
    }

    /**
     * The Context passed here must be the one used for registration. If unregisterReceiver throws,
     * the field stays set and registerScanReceiver will keep returning early.
     */
    public void unregisterScanReceiver(Context context) {
        if (wifiScanReceiver != null) {
            try {
                context.unregisterReceiver(wifiScanReceiver);
                wifiScanReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passes null to onDisconnected, while WifiNetworkCallback.onLost passes its SSID.
     */
    public void disconnect() {
        disconnectInternal();
        if (wifiCallback != null) {
            wifiCallback.onDisconnected(null);
        }
    }

    private static final int REQUEST_CODE_WIFI_PERMISSION = 1001; // 权限请求码
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Package-private so WifiNetworkCallback can call it. The process binding is cleared even when
     * no network callback was registered.
     */
    final void disconnectInternal() {
        if (networkCallback != null) {
            LogUtils.i(TAG, "disconnectInternal ");
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                // 捕获未注册的异常（避免崩溃）
                LogUtils.e(TAG, "注销 NetworkCallback 异常:" + e.getMessage());
            }
            networkCallback = null;
        }
        // 重置网络绑定（清除进程与 Wi-Fi 网络的关联）
        connectivityManager.bindProcessToNetwork(null);
        // gethebuWifiNetwork returns null after this until connectToWifi or onAvailable sets the
        // network again.
        currentNetwork = null;
    }

    /**
     * If permission is missing, context is cast to Activity, so it must be one. The result arrives
     * in that Activity with request code 1001, and false means the request is still pending.
     */
    public static boolean checkAndRequestPermissions(Context context) {
        // 动态申请位置权限
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_CODE_WIFI_PERMISSION);
            return false; // 未授权，需申请
        }
        return true; // 已授权
    }

    /**
     * Returns true when either the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * onConnectFailed and onConnectHini receive message text, while onDisconnected receives an
     * SSID or null.
     */
    public interface WifiCallback {
        void onDisconnected(String hebuSSID);

        void onScanResults(String hebuSSID, ScanResult result);

        void onConnectSuccess(String SSID);

        void onConnectHini(String showString);

        void onConnectFailed(String hebuSSID);
    }

}
