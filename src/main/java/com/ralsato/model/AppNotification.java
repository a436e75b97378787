/*
 * Gson model of one notification entry; each field is filled from the JSON member named in its
 * SerializedName annotation. It can be written with Java serialization. Apart from setBody, the
 * class only exposes what was parsed. toString gives a one-line summary.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the app notifications file. Dates are yyyyMMdd text. An empty os targets every
 * platform; the version bounds are optional.
 */
public class AppNotification implements Serializable {

    /**
     * The JSON member "id" maps to notificationNumber, both when reading and when writing.
     */
    @SerializedName("id")
    private int notificationNumber;

    @SerializedName("os")
    private String os;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    /**
     * No comparison happens here: the bounds are raw strings. Gson leaves them null when the
     * member is missing from the file.
     */
    @SerializedName("appVersionMin")
    private String appVersionMin;

    @SerializedName("appVersionMax")
    private String appVersionMax;

    @SerializedName("osVersionMin")
    private String osVersionMin;

    @SerializedName("osVersionMax")
    private String osVersionMax;

    /**
     * This is false when the member is missing.
     */
    @SerializedName("persistent")
    private boolean persistent;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("url")
    private String url;

    public int getNotificationNumber() {
        return notificationNumber;
    }

    public String getOS() {
        return os;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAppVersionMin() {
        return appVersionMin;
    }

    public String getAppVersionMax() {
        return appVersionMax;
    }

    public String getOSVersionMin() {
        return osVersionMin;
    }

    public String getOSVersionMax() {
        return osVersionMax;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * This is the only setter, so the body text can be replaced after parsing while every other
     * field keeps what the file held.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        // Body and url are left out of this summary.
        return "AppNotification #" + notificationNumber +
                ", OS: " + os +
                ", Start date: " + startDate +
                ", End date: " + endDate +
                ", App version: " + appVersionMin + " - " + appVersionMax +
                ", OS version: " + osVersionMin + " - " + osVersionMax +
                ", Persistent: " + persistent +
                ", Title: " + title;
    }
}
