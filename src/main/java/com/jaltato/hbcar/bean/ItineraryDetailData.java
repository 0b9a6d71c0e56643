/*
 * Public fields for one trip: start and end times, coordinates and addresses, distance and average
 * speed.
 */
package com.jaltato.hbcar.bean;

public class ItineraryDetailData {

    public String startTime;
    public String endTime;
    public double startLon;
    public double startLat;
    public double endtLon;
    public double endtLat;
    public double distance; //距离
    public double speed;//平均速度

    public String startAddress;//起始地点
    public String endAddress;//结束地点


}
