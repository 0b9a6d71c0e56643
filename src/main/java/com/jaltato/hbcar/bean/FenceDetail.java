/*
 * Describes a fence read back from the server. Name, alarm type, radius, valid flag, centre point,
 * ids, type and creation time are fixed by the constructor; address alone stays null until
 * setAddress stores it. FenceListAdapter shows the name, the address and the radius cut to whole
 * metres, and sets its switch from isValid.
 */
package com.jaltato.hbcar.bean;

import com.amap.api.services.core.LatLonPoint;

/**
 * A fence as the server returns it; the address is filled in later from the reverse geocode.
 */
public class FenceDetail {
    private String fenceName;
    private String alarmType;
    /**
     * Kept as a double; the fence row truncates it, so 99.9 appears as 99.
     */
    private double radius;
    private boolean valid;
    private LatLonPoint point;
    private int id;
    private String type;
    private int deleteId;
    private String createTime;
    private String address;

    public FenceDetail(String fenceName, String alarmType, double radius, boolean valid, LatLonPoint point, int id,
                       String type, int deleteId, String createTime) {
        this.fenceName = fenceName;
        this.alarmType = alarmType;
        this.radius = radius;
        this.valid = valid;
        this.point = point;
        this.id = id;
        this.type = type;
        this.deleteId = deleteId;
        this.createTime = createTime;
    }

    public String getFenceName() {
        return fenceName;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isValid() {
        return valid;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getDeleteId() {
        return deleteId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The only setter. Until it is called, getAddress returns null and the fence row shows no
     * address text.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
