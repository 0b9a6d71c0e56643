/*
 * Keeps one trip's start and end addresses, the start and end times as the strings they were
 * given, the start and end coordinates, speed and mileage; only the two addresses can be changed
 * after construction, through their setters.
 */
package com.jaltato.hbcar.bean;

/**
 * One trip of the trip list; in each coordinate pair the longitude comes first.
 */
public class ItineraryData {
    private String startAddress;
    private String endAddress;
    private String startTime;
    private String endTime;
    private double startLon;
    private double startLat;
    private double endLon;
    private double endLat;
    private double speed;
    private double mileage;

    /**
     * Arguments go start point then end point, with longitude before latitude in each pair; the
     * values are stored unchecked, so a swapped pair silently ends up in the wrong fields.
     */
    public ItineraryData(String startAddress, String endAddress, String startTime, String endTime, double startLon,
                         double startLat, double endLon, double endLat, double speed, double mileage) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startLon = startLon;
        this.startLat = startLat;
        this.endLon = endLon;
        this.endLat = endLat;
        this.speed = speed;
        this.mileage = mileage;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    /**
     * getEndtAddress and setEndtAddress read and write endAddress; callers must use these
     * spellings, as no getEndAddress exists.
     */
    public String getEndtAddress() {
        return endAddress;
    }

    public void setEndtAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getStartLon() {
        return startLon;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getEndLon() {
        return endLon;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getSpeed() {
        return speed;
    }

    public double getMileage() {
        return mileage;
    }
}
