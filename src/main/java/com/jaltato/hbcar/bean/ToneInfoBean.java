/*
 * Records file paths for four car tones and saves the whole object through SpHelper under a fixed
 * key each time updataSaveToneInfo changes one path. The getters return the text "null" in place
 * of an unset path, while toString shows the raw fields.
 */
package com.jaltato.hbcar.bean;

import android.content.Context;

import com.jaltato.hbcar.utils.SpHelper;

import java.io.Serializable;

public class ToneInfoBean implements Serializable {
    private String car_tone_up =null;

    private String car_tone_down =null;

    private String car_tone_warn =null;

    private String car_tone_find = null;

    public ToneInfoBean() {

    }

    /**
     * Type codes map 1 to warn, 4 to up, 5 to down and 0 to find. Any other type changes no path
     * but still saves the object.
     */
    public void updataSaveToneInfo(Context mContext, int type, String path, SpHelper mToneInfoSpHelper){
        switch (type){
            case 1:
                car_tone_warn = path;
                break;
            case 4:
                car_tone_up = path;
                break;
            case 5:
                car_tone_down =path;
                break;
            case 0:
                car_tone_find = path;
                break;
        }
        mToneInfoSpHelper.saveObject(mContext,"key_tone_bean_info",this);
    }

    public String getCar_tone_down() {
        // Callers get the four-letter string "null", not a null reference, so an unset path can
        // only be detected by comparing with that string.
        if (car_tone_down == null )return "null";
        return car_tone_down;
    }

    public String getCar_tone_find() {
        if (car_tone_find == null )return "null";
        return car_tone_find;
    }

    public String getCar_tone_up() {
        if (car_tone_up == null )return "null";
        return car_tone_up;
    }


    public String getCar_tone_warn() {
        if (car_tone_warn == null )return "null";
        return car_tone_warn;
    }

    public void setCar_tone_down(String car_tone_down) {
        this.car_tone_down = car_tone_down;
    }

    public void setCar_tone_find(String car_tone_find) {
        this.car_tone_find = car_tone_find;
    }

    public void setCar_tone_up(String car_tone_up) {
        this.car_tone_up = car_tone_up;
    }

    public void setCar_tone_warn(String car_tone_warn) {
        this.car_tone_warn = car_tone_warn;
    }


    @Override
    public String toString() {
        return "ToneInfoBean{" +
                "car_tone_up='" + car_tone_up + '\'' +
                ", car_tone_down='" + car_tone_down + '\'' +
                ", car_tone_warn='" + car_tone_warn + '\'' +
                ", car_tone_find='" + car_tone_find + '\'' +
                '}';
    }
}
