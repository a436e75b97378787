/*
 * Holds one call-log entry: id, time, phone, duration, type and description. Each field is mapped
 * to a capitalized JSON name and marked @Expose for Gson. Items sort newest first.
 */
package com.ralsato.api.call.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CallLogItem implements Comparable<CallLogItem> {
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Time")
    @Expose
    private Date time;
    @SerializedName("Phone")
    @Expose
    private String phone;
    @SerializedName("Duration")
    @Expose
    private Integer duration;
    @SerializedName("Type")
    @Expose
    private Integer type;
    @SerializedName("Description")
    @Expose
    private String description;

    public CallLogItem(Integer id, Date time, String phone, Integer duration, Integer type, String description) {
        this.id = id;
        this.time = time;
        this.phone = phone;
        this.duration = duration;
        this.type = type;
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public Date getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The arguments are reversed to get descending time, so an 11:00 item sorts before a 10:00
     * one. A null time sorts after any non-null time, and two null times compare as equal.
     */
    @Override
    public int compareTo(CallLogItem callLogItem) {
        Date otherTime = callLogItem.getTime();
        if (time == null) {
            return otherTime == null ? 0 : 1;
        }
        if (otherTime == null) {
            return -1;
        }
        return otherTime.compareTo(time);
    }
}
