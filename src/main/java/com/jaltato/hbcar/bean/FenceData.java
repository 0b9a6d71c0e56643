/*
 * Holds a fence's alarm type, kind, name, coordinate type, valid flag, id, geometry, rules and
 * target terminals. All of them are set once in the constructor and only read afterwards, since
 * there are no setters. The two arrays and the Fence object are kept by reference, so changing
 * them after construction changes what the getters return.
 */
package com.jaltato.hbcar.bean;

/**
 * A fence as it is sent to the server (HttpManage.addFence).
 */
public class FenceData {
    private String alarmType;
    private String type;
    private String name;
    private int coordinateType;
    private boolean isValid;
    private int id;
    private Fence fence;
    private RuleData[] ruleData;
    private String[] terminals;

    public FenceData(String alarmType, String type, String name, int coordinateType, boolean isValid, int id,
                     Fence fence, RuleData[] ruleData, String[] terminals) {
        this.alarmType = alarmType;
        this.type = type;
        this.name = name;
        this.coordinateType = coordinateType;
        this.isValid = isValid;
        this.id = id;
        this.fence = fence;
        this.ruleData = ruleData;
        this.terminals = terminals;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public boolean isValid() {
        return isValid;
    }

    public int getId() {
        return id;
    }

    public Fence getFence() {
        return fence;
    }

    public RuleData[] getRuleData() {
        return ruleData;
    }

    public String[] getTerminals() {
        return terminals;
    }
}
