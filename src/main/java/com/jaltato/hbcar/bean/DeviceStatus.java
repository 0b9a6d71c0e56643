/*
 * Holds one snapshot of a device's state. Mileage, battery, online message and locate time are
 * strings, sensed speed is an int, and longitude and latitude are doubles. The full constructor
 * sets all seven fields, and the empty one leaves strings null and numbers zero for setters to
 * fill.
 */
package com.jaltato.hbcar.bean;

public class DeviceStatus {



    private String mileage;
    private String battery;
    private String onLineMsg;
    private int senseSpeed;
    private String locateTime;
    /**
     * lon and lat have no range check, so an unset pair reads as 0, 0.
     */
    private double lon;
    private double lat;


    public DeviceStatus(String mileage, String battery, String onLineMsg, int senseSpeed, String locateTime, double lon, double lat) {
        this.mileage = mileage;
        this.battery = battery;
        this.onLineMsg = onLineMsg;
        this.senseSpeed = senseSpeed;
        this.locateTime = locateTime;
        this.lon = lon;
        this.lat = lat;
    }

    public DeviceStatus() {
    }

    public double getLon() {
        return lon;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
    public double getLat() {
        return lat;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }



    public int getSenseSpeed() {
        return senseSpeed;
    }

    public void setSenseSpeed(int senseSpeed) {
        this.senseSpeed = senseSpeed;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    public String getOnLineMsg() {
        return onLineMsg;
    }

    public void setOnLineMsg(String onLineMsg) {
        this.onLineMsg = onLineMsg;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

}
