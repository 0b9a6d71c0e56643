// Stand-in for the Jieli OTA SDK's settings (com.jieli.jl_bt_ota.model.BluetoothOTAConfigure), which no
// package registry serves. Only the members OTAManager, CarSetActivity and OTAToolsActivity use, plus getMtu()
// read by the stand-in BluetoothOTAManager.
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private int priority;
    private boolean useReconnect;
    private boolean useAuthDevice;
    private int mtu;
    private boolean needChangeMtu;
    private int bleIntervalMs;
    private boolean useJLServer;
    private String firmwareFilePath;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isUseReconnect() {
        return useReconnect;
    }

    public void setUseReconnect(boolean useReconnect) {
        this.useReconnect = useReconnect;
    }

    public boolean isUseAuthDevice() {
        return useAuthDevice;
    }

    public void setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setNeedChangeMtu(boolean needChangeMtu) {
        this.needChangeMtu = needChangeMtu;
    }

    public void setBleIntervalMs(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
    }

    public void setUseJLServer(boolean useJLServer) {
        this.useJLServer = useJLServer;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }
}
