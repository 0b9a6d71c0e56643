/*
 * Describes a geofence by area adcodes, a radius and custom boundary points, all given at
 * construction and replaceable through setters. The arrays are stored and returned as the same
 * references, so changes a caller makes to them show up here.
 */
package com.jaltato.hbcar.bean;

public class Fence {
    private String[] adcodes;//区域adcode
    private double radius;//半径
    private FencePoints[] mPoints;//自定义围栏点

    public Fence(String[] adcodes, double radius, FencePoints[] mPoints) {
        this.adcodes = adcodes;
        this.radius = radius;
        this.mPoints = mPoints;
    }



    public String[] getAdcodes() {
        return adcodes;
    }



    public void setAdcodes(String[] adcodes) {
        this.adcodes = adcodes;
    }



    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public FencePoints[] getPoints() {
        return mPoints;
    }

    public void setPoints(FencePoints[] mPoints) {
        this.mPoints = mPoints;
    }


}
