/*
 * Holds one GPS record with time, speed and position, plus mileage, battery and the acc, door lock
 * and online flags when the fuller constructor is used. Its natural order sorts records by
 * descending speed, so sorting a list puts the fastest record first.
 */
package com.jaltato.hbcar.bean;

public class GPSData implements Comparable<GPSData>{
    private String mileage;
    private String battery;
    private String locateTime;
    private double lon;
    private double lat;
    private boolean acc;
    private double speed;
    private boolean doorLock;
    private boolean isOnline;

    /**
     * Mileage and battery stay null and the three flags stay false. Passing a null speed throws
     * when it is unboxed.
     */
    public GPSData(String locateTime, Double speed, double lon, double lat) {
        this.locateTime = locateTime;
        this.speed = speed;
        this.lon = lon;
        this.lat = lat;
    }

    /**
     * speed is a boxed Double here too, so a null speed throws on unboxing.
     */
    public GPSData(String mileage,String battery,Double speed,String locateTime, double lon, double lat,boolean acc,boolean doorLock,boolean isOnline) {
        this.mileage = mileage;
        this.battery = battery;
        this.speed = speed;
        this.locateTime = locateTime;
        this.lon = lon;
        this.lat = lat;
        this.acc = acc;
        this.doorLock = doorLock;
        this.isOnline = isOnline;
    }



    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isDoorLock() {
        return doorLock;
    }

    public void setDoorLock(boolean doorLock) {
        this.doorLock = doorLock;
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

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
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

    public boolean isAcc() {
        return acc;
    }

    public void setAcc(boolean acc) {
        this.acc = acc;
    }

    // 按速度从大到小排序
    @Override
    public int compareTo(GPSData gpsData) {
        // The arguments are swapped against the usual order to give descending speed, so speeds 30
        // and 50 sort as 50, 30. Double.compare ranks NaN above every value, so NaN speeds sort
        // first.
        return Double.compare(gpsData.speed, speed);
    }
}
