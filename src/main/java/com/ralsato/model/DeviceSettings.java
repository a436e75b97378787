/*
 * Holds a device's settings as a mutable, serializable bean of flags, numbers and two time
 * strings, read and changed through plain getters and setters. clone() gives an independent copy,
 * so one instance can be edited while another is kept. toString() reports a subset of the flags
 * for logging. The nested Interval enum turns a numeric index into one of four interval choices,
 * or null when the index is out of range.
 */
package com.ralsato.model;

import java.io.Serializable;

public class DeviceSettings implements Serializable {

    private boolean dayTimeOnly;
    private String trackingStartTime;
    /**
     * Capitalised unlike its neighbours but reached only through
     * getTrackingEndTime/setTrackingEndTime; Java serialization records fields by name, so
     * renaming it would change the serialized form.
     */
    private String TrackingEndTime;
    private int interval;
    private boolean turboMode;
    /**
     * The only field given an initial value: a new instance starts here at 12, while every other
     * number is 0, every flag false and both time strings null.
     */
    private int time = 12;
    private int volume;
    private boolean ring;
    private boolean mapRefresh;
    private boolean shutdown;
    private int offset;
    private int language;

    /**
     * These five capitalised fields follow the same pattern as TrackingEndTime: the accessors use
     * camel-case names, while the stored and serialized names keep the capital letter.
     */
    private boolean ActiveTrackingOnBreach;
    private boolean GameEnabled;
    private boolean EnableSafetyZoneSettings;
    private int SafetyZoneInterval;
    private int SafetyZoneThreshold;

    public boolean isDayTimeOnly() {
        return dayTimeOnly;
    }

    public String getTrackingStartTime() {
        return trackingStartTime;
    }

    public void setTrackingStartTime(String trackingStartTime) {
        this.trackingStartTime = trackingStartTime;
    }

    public String getTrackingEndTime() {
        return TrackingEndTime;
    }

    public void setTrackingEndTime(String trackingEndTime) {
        TrackingEndTime = trackingEndTime;
    }

    public void setDayTimeOnly(boolean dayTimeOnly) {
        this.dayTimeOnly = dayTimeOnly;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isTurboMode() {
        return turboMode;
    }

    public void setTurboMode(boolean turboMode) {
        this.turboMode = turboMode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public boolean isMapRefresh() {
        return mapRefresh;
    }

    public void setMapRefresh(boolean mapRefresh) {
        this.mapRefresh = mapRefresh;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }


    public boolean isActiveTrackingOnBreach() {
        return ActiveTrackingOnBreach;
    }

    public void setActiveTrackingOnBreach(boolean activeTrackingOnBreach) {
        ActiveTrackingOnBreach = activeTrackingOnBreach;
    }

    public boolean isGameEnabled() {
        return GameEnabled;
    }

    public void setGameEnabled(boolean gameEnabled) {
        GameEnabled = gameEnabled;
    }

    public boolean isEnableSafetyZoneSettings() {
        return EnableSafetyZoneSettings;
    }

    public void setEnableSafetyZoneSettings(boolean enableSafetyZoneSettings) {
        EnableSafetyZoneSettings = enableSafetyZoneSettings;
    }

    public int getSafetyZoneInterval() {
        return SafetyZoneInterval;
    }

    public void setSafetyZoneInterval(int safetyZoneInterval) {
        SafetyZoneInterval = safetyZoneInterval;
    }

    public int getSafetyZoneThreshold() {
        return SafetyZoneThreshold;
    }

    public void setSafetyZoneThreshold(int safetyZoneThreshold) {
        SafetyZoneThreshold = safetyZoneThreshold;
    }

    @Override
    public DeviceSettings clone() {
        // Builds a fresh instance and copies each field through its setter instead of calling
        // super.clone(), so any field added to the class must also be copied here or copies will
        // carry its default.
        DeviceSettings settings = new DeviceSettings();

        settings.setDayTimeOnly(dayTimeOnly);
        // The two time strings are shared by reference and String is immutable; every other field
        // is a primitive, so later setter calls on either object never affect the other.
        settings.setTrackingStartTime(trackingStartTime);
        settings.setTrackingEndTime(TrackingEndTime);
        settings.setInterval(interval);
        settings.setTurboMode(turboMode);
        settings.setTime(time);
        settings.setVolume(volume);
        settings.setRing(ring);
        settings.setMapRefresh(mapRefresh);
        settings.setShutdown(shutdown);
        settings.setOffset(offset);
        settings.setLanguage(language);

        settings.setActiveTrackingOnBreach(ActiveTrackingOnBreach);
        settings.setGameEnabled(GameEnabled);
        settings.setEnableSafetyZoneSettings(EnableSafetyZoneSettings);
        settings.setSafetyZoneInterval(SafetyZoneInterval);
        settings.setSafetyZoneThreshold(SafetyZoneThreshold);

        return settings;
    }

    @Override
    public String toString() {
        // Logs seven of the seventeen fields under display labels rather than field names:
        // mapRefresh appears as Automatic Location Updates, dayTimeOnly as Set Monitoring Times
        // and turboMode as ActiveTracking.
        return "Automatic Location Updates: " + isMapRefresh() +
                ", Set Monitoring Times: " + isDayTimeOnly() +
                ", ActiveTracking (isTurboMode): " + isTurboMode() +
                ", Interval: " + getInterval() +
                ", ActiveTrackingOnBreach: " + isActiveTrackingOnBreach() +
                ", Game Enables: " + isGameEnabled() +
                ", EnableSafetyZoneSettings: " +isEnableSafetyZoneSettings();
    }

    /**
     * Constants are looked up by declaration order, so reordering them changes what each stored
     * index means.
     */
    public enum Interval {
        fifteen_minutes,
        thirty_minutes,
        forty_five_minutes,
        sixty_minutes;

        /**
         * Bounds-checks before indexing values(): get(1) returns thirty_minutes, while get(-1) or
         * get(4) returns null, so callers must handle null rather than expect an exception.
         */
        public static Interval get(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];
            return null;
        }
    }
}
