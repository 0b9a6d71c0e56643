package com.jaltato.hbcar.bean;

/**
 * One alarm rule of a fence (e.g. 设备号 包含); the value is not sent (HttpManage.addFence).
 */
public class RuleData {
    private String type;
    private String condition;
    private String[] plates;

    /**
     * plates is kept by reference, so later changes to the caller's array show up here.
     */
    public RuleData(String type, String condition, String value, String[] plates) {
        this.type = type;
        this.condition = condition;
        this.plates = plates;
    }

    public String getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public String[] getPlates() {
        return plates;
    }
}
