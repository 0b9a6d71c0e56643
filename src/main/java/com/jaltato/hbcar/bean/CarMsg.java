/*
 * Holds one message-log entry. Name, login id, text and time are fixed by the constructor, while
 * the hint starts null and may be added later with setHini. CarMsgAdapter hides the hint line when
 * it is null or empty.
 */
package com.jaltato.hbcar.bean;

/**
 * One row of the message log (table device_message).
 */
public class CarMsg {
    private String name;
    private String loginId;
    private String msg;
    private long time;
    private String hini;

    public CarMsg(String name, String loginId, String msg, long time) {
        this.name = name;
        this.loginId = loginId;
        this.msg = msg;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public String getHini() {
        return hini;
    }

    public void setHini(String hini) {
        this.hini = hini;
    }
}
