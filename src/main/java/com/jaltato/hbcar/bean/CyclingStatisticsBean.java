/*
 * Carries riding statistics for three windows of one, seven and ten days. For each window it holds
 * riding time, mileage, top speed and a last-enter time, as plain fields with getters and setters.
 * Nothing here computes, checks or relates the values to each other, and unset fields keep Java's
 * default of zero.
 */
package com.jaltato.hbcar.bean;

public class CyclingStatisticsBean {

    /***
     * 一天骑行时间
     * 七天骑行时间
     * 十天骑行时间
     * 一天里程
     * 七天里程
     * 十天里程
     * 一天最大速度
     * 七天最大速度
     * 十天最大速度
     * */
    private long oneDayCyclingTime;
    /**
     * Riding times are longs, and their unit depends on whoever sets them.
     */
    private long sevenDayCyclingTime;
    private long tenDayCyclingTime;
    /**
     * Mileages are floats and top speeds are doubles, so a caller mixing them in arithmetic gets
     * widened results.
     */
    private float oneDayMileages;
    private float sevenDayMileages;
    private float tenDayMileages;
    private double oneDayMaxSpeed;
    private double sevenDayMaxSpeed;
    private double tenDayMaxSpeed;
    /**
     * Each window also has its own last-enter time as a long, and these fields are not listed in
     * the comment above.
     */
    private long oneDayLastEnterTime;
    private long sevenDayLastEnterTime;
    private long tenDayLastEnterTime;

    public long getOneDayCyclingTime() {
        return oneDayCyclingTime;
    }

    public void setOneDayCyclingTime(long oneDayCyclingTime) {
        this.oneDayCyclingTime = oneDayCyclingTime;
    }

    public long getSevenDayCyclingTime() {
        return sevenDayCyclingTime;
    }

    public void setSevenDayCyclingTime(long sevenDayCyclingTime) {
        this.sevenDayCyclingTime = sevenDayCyclingTime;
    }

    public long getTenDayCyclingTime() {
        return tenDayCyclingTime;
    }

    public void setTenDayCyclingTime(long tenDayCyclingTime) {
        this.tenDayCyclingTime = tenDayCyclingTime;
    }



    public float getOneDayMileages() {
        return oneDayMileages;
    }

    public void setOneDayMileages(float oneDayMileages) {
        this.oneDayMileages = oneDayMileages;
    }

    public float getSevenDayMileages() {
        return sevenDayMileages;
    }

    public void setSevenDayMileages(float sevenDayMileages) {
        this.sevenDayMileages = sevenDayMileages;
    }

    public float getTenDayMileages() {
        return tenDayMileages;
    }

    public void setTenDayMileages(float tenDayMileages) {
        this.tenDayMileages = tenDayMileages;
    }



    public double getOneDayMaxSpeed() {
        return oneDayMaxSpeed;
    }

    public void setOneDayMaxSpeed(double oneDayMaxSpeed) {
        this.oneDayMaxSpeed = oneDayMaxSpeed;
    }

    public double getSevenDayMaxSpeed() {
        return sevenDayMaxSpeed;
    }

    public void setSevenDayMaxSpeed(double sevenDayMaxSpeed) {
        this.sevenDayMaxSpeed = sevenDayMaxSpeed;
    }

    public double getTenDayMaxSpeed() {
        return tenDayMaxSpeed;
    }

    public void setTenDayMaxSpeed(double tenDayMaxSpeed) {
        this.tenDayMaxSpeed = tenDayMaxSpeed;
    }

    /**
     * This getter widens the stored long to a double, while the seven-day and ten-day getters
     * return long, so callers receive a double here.
     */
    public double getOneDayLastEnterTime() {
        return oneDayLastEnterTime;
    }

    public void setOneDayLastEnterTime(long oneDayLastEnterTime) {
        this.oneDayLastEnterTime = oneDayLastEnterTime;
    }

    public long getSevenDayLastEnterTime() {
        return sevenDayLastEnterTime;
    }

    public void setSevenDayLastEnterTime(long sevenDayLastEnterTime) {
        this.sevenDayLastEnterTime = sevenDayLastEnterTime;
    }

    public long getTenDayLastEnterTime() {
        return tenDayLastEnterTime;
    }

    public void setTenDayLastEnterTime(long tenDayLastEnterTime) {
        this.tenDayLastEnterTime = tenDayLastEnterTime;
    }
}
