/*
 * Position record that keeps its coordinates, accuracy, battery level and source type as plain
 * fields. Unlike Device, its GPS date is a String, so nothing here parses or checks it.
 */
package com.ralsato.model;

/**
 * One recorded position of a device. The GPS date is kept as the server's ISO 8601 text.
 */
public class LocationHistory extends Identifiable {

    /**
     * These are primitive doubles, so a record without coordinates reads 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private double radius;
    /**
     * batteryLevel has a setter but no getter.
     */
    private int batteryLevel;
    private String gpsDate;
    private int sourceType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * These accessors are spelled GPSDate, unlike Device's getGpsDate. The string is returned as
     * stored, and is null when never set.
     */
    public String getGPSDate() {
        return gpsDate;
    }

    public void setGPSDate(String gpsDate) {
        this.gpsDate = gpsDate;
    }

    /**
     * 1 satellite, 2 wifi, other values cell tower.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
