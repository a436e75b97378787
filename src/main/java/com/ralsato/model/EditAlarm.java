/*
 * Alarm record exchanged as JSON through Gson, whose annotations map each field to a capitalised
 * key such as Type or WeekDays. The full constructor fills every mapped field plus the inherited
 * id. devicesList is separate, holding Device objects next to the integer ids in devices, and
 * nothing here keeps the two lists in step.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditAlarm extends Identifiable {

    @SerializedName("Type")
    private Integer type;

    @SerializedName("Name")
    private String name;

    @SerializedName("Message")
    private String message;

    @SerializedName("Enabled")
    private boolean enabled;

    @SerializedName("Time")
    private long time;

    /**
     * Lower-case field behind getEndTime/setEndTime, mapped to the EndTime key.
     */
    @SerializedName("EndTime")
    private long endtime;

    @SerializedName("WeekDays")
    private List<Boolean> weekDays;

    @SerializedName("Devices")
    private List<Integer> devices;

    @SerializedName("SchoolMode")
    private boolean schoolmode;

    private List<Device> devicesList;

    public EditAlarm() {
    }

    /**
     * Stores the weekDays and devices lists by reference, so later changes a caller makes to those
     * lists show up in this alarm.
     */
    public EditAlarm(int id, Integer type, String name, String message, boolean enabled, long time, long endtime, List<Boolean> weekDays, List<Integer> devices, boolean schoolmode) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.message = message;
        this.enabled = enabled;
        this.time = time;
        this.endtime = endtime;
        this.weekDays = weekDays;
        this.devices = devices;
        this.schoolmode = schoolmode;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTime() {
        return time;
    }

    public long getEndTime() {
        return endtime;
    }

    public List<Boolean> getWeekDays() {
        return weekDays;
    }

    public List<Integer> getDevices() {
        return devices;
    }

    public void setDevices(List<Integer> devices) {
        this.devices = devices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEndTime(long endtime) {
        this.endtime = endtime;
    }

    public void setWeekDays(List<Boolean> weekDays) {
        this.weekDays = weekDays;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isSchoolMode() {
        return schoolmode;
    }

    public void setSchoolMode(boolean schoolmode) {
        this.schoolmode = schoolmode;
    }
    public List<Device> getDevicesList() {
        return devicesList;
    }
    public void setDevicesList(List<Device> devices) {
        devicesList = devices;
    }
}
