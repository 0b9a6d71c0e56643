package com.jaltato.hbcar.bean;

/**
 * One fence point; longitude first, as every caller passes it.
 */
public class FencePoints {
    private double lng;
    private double lat;

    /**
     * Both are doubles, so swapped arguments still compile and silently move the point.
     */
    public FencePoints(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
