/*
 * Describes one device. terminalId and terminal come from the five-argument constructor,
 * device_type is set afterwards through its setter, and UserName is a public field written
 * directly.
 */
package com.jaltato.hbcar.bean;

/**
 * A terminal bound to the user, as the device search returns it.
 */
public class DeviceMsg {
    private String terminalId;
    private String terminal;
    private int device_type;
    public String UserName;

    public DeviceMsg() {
    }

    /**
     * Stores only terminalId and terminal; device_type stays 0 until setDevice_type is called.
     */
    public DeviceMsg(String terminalId, String terminalName, String terminal, String terminalType, String bindTime) {
        this.terminalId = terminalId;
        this.terminal = terminal;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminal() {
        return terminal;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }
}
