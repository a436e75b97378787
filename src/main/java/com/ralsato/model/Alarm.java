package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An alarm or school mode as listed by the server. Times are seconds from midnight, for example
 * 28800 for 08:00.
 */
public class Alarm extends Identifiable {

    private Integer type;

    @SerializedName("title")
    private String name;

    private String message;
    private boolean enabled;
    private long time;
    private long endTime;
    private List<Boolean> weekDays;
    private List<Device> devices;
    private boolean schoolMode;

    public Integer getType() {
        return type;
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
        return endTime;
    }

    /**
     * Seven flags, Monday first.
     */
    public List<Boolean> getWeekDays() {
        return weekDays;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public boolean isSchoolMode() {
        return schoolMode;
    }
}
