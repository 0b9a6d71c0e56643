/*
 * Holds details of one car as plain fields, read and written through getters and setters. The two
 * constructors fill different subsets: one sets name, color, car_number, time, car_logo and
 * bind_device, the other sets car_xinghao, car_logo and car_image_url. Any field a constructor
 * leaves out stays null until a setter fills it.
 */
package com.jaltato.hbcar.bean;

public class CarDetail {
    private String name;
    private String color;
    private String car_number;
    /**
     * time is a boxed Long, so it can be null, and unboxing a null value throws.
     */
    private Long time;
    private String car_logo;
    private String bind_device;
    private String car_xinghao;

    private String car_image_url;

    /**
     * No constructor sets car_image_id; it is set only through setcar_image_id.
     */
    private String car_image_id;

    public CarDetail() {
    }

    /**
     * Leaves car_xinghao, car_image_url and car_image_id null.
     */
    public CarDetail(String name, String color, String car_number,Long time,String car_logo,String bind_device) {
        this.name = name;
        this.color = color;
        this.car_number = car_number;
        this.time = time;
        this.car_logo = car_logo;
        this.bind_device = bind_device;
    }

    /**
     * Leaves name, color, car_number, time, bind_device and car_image_id null.
     */
    public CarDetail(String car_xinghao, String car_logo, String car_image_url) {
        this.car_xinghao = car_xinghao;
        this.car_logo = car_logo;
        this.car_image_url = car_image_url;
    }

    public String getcar_xinghao() {
        return car_xinghao;
    }

    public void setcar_xinghao(String car_xinghao) {
        this.car_xinghao = car_xinghao;
    }

    public String getcar_image_url() {
        return car_image_url;
    }

    public void setcar_image_url(String car_image_url) {
        this.car_image_url = car_image_url;
    }

    public String getcar_image_id() {
        return car_image_id;
    }

    public void setcar_image_id(String car_image_id) {
        this.car_image_id = car_image_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getCar_logo() {
        return car_logo;
    }

    public void setCar_logo(String car_logo) {
        this.car_logo = car_logo;
    }

    public String getBind_device() {
        return bind_device;
    }

    public void setBind_device(String bind_device) {
        this.bind_device = bind_device;
    }
}
