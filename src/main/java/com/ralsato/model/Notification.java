/*
 * Serializable notification record with an id, description, GPS date, battery level, user, device
 * and type. Only id and type have setters; the other fields can only be read through this class.
 */
package com.ralsato.model;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable {
    private int id;
    private String description;
    private Date gpsDate;
    /**
     * Boxed Integers may be null, so unboxing any of them into an int throws NullPointerException
     * when the value is absent.
     */
    private Integer batteryLevel;
    private Integer userId;
    private Integer deviceId;
    private Integer type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public Date getGpsDate() {
        return gpsDate;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
}
