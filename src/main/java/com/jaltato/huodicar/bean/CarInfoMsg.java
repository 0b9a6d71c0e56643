package com.jaltato.huodicar.bean;

/**
 * One row of the device switch list (CarInfoWindow); msg_type 1 is a device, 0 the "新加" (add) row.
 */
public class CarInfoMsg {
    public String device_id;
    public String device_iccid;
    public String device_imei;
    public String device_mac;
    public String device_nike;
    public String device_version;
    public String device_msg;
    public int device_car_type;
    /**
     * Defaults to a device row. Set it to 0 for the add row.
     */
    public int msg_type = 1;
}
