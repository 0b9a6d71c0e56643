package com.jaltato.hbcar.bean;

/**
 * A terminal bound to the user, as the device search returns it.
 */
public class DeviceMsg {
    private String terminalId;
    private String terminalName;
    private String terminal;
    private String terminalType;
    private String bindTime;
    private int device_type;
    public String UserName;

    public DeviceMsg() {
    }

    public DeviceMsg(String terminalId, String terminalName, String terminal, String terminalType, String bindTime) {
        this.terminalId = terminalId;
        this.terminalName = terminalName;
        this.terminal = terminal;
        this.terminalType = terminalType;
        this.bindTime = bindTime;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getBindTime() {
        return bindTime;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }
}
