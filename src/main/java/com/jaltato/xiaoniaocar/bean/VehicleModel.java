/*
 * Plain data holder for one vehicle option: a type code, a display name and a drawable resource
 * id, all public and mutable.
 */
package com.jaltato.xiaoniaocar.bean;

public class VehicleModel {
    /**
     * These are the only type codes defined here.
     */
    public static final int VehicleModel_lianglun = 0;
    public static final int VehicleModel_sanlun = 1;

    public int type;          // 车类型（两轮、三轮等）
    public String name; // 展示名称
    public int imageResId;       // 本地图片资源 ID (R.drawable.xxx)

    public VehicleModel(int type, String name, int imageResId) {
        this.type = type;
        this.name = name;
        this.imageResId = imageResId;
    }

}
