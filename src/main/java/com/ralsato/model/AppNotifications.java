/*
 * Gson root of the notifications file, mapping "version" to fileVersion and "notifications" to a
 * list of AppNotification entries.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The app notifications file: its version and the notifications it holds.
 */
public class AppNotifications {

    @SerializedName("version")
    private String fileVersion;

    /**
     * This is null when the file has no "notifications" member. The setter stores the given list
     * itself, not a copy.
     */
    @SerializedName("notifications")
    private List<AppNotification> notifications;

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public List<AppNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<AppNotification> notifications) {
        this.notifications = notifications;
    }
}
