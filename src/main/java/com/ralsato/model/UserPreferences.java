/*
 * Stores three notification flags as ints and turns each into a yes-or-no answer; being
 * Serializable, an instance can be written out whole.
 */
package com.ralsato.model;

import java.io.Serializable;

/**
 * Which push notifications the user wants. Each flag is 1 for on and 0 for off.
 */
public class UserPreferences implements Serializable {

    private int batteryLevel;
    private int lostConnection;
    private int zoneNotification;

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLostConnection(int lostConnection) {
        this.lostConnection = lostConnection;
    }

    public void setZoneNotification(int zoneNotification) {
        this.zoneNotification = zoneNotification;
    }

    /**
     * Only exactly 1 counts as on; 0, 2 or any other value gives false, so a flag never set reads
     * as off.
     */
    public boolean shouldReceiveLowBatteryNotifications() {
        return batteryLevel == 1;
    }

    public boolean shouldReceiveLostConnectionNotifications() {
        return lostConnection == 1;
    }

    public boolean shouldReceiveZoneNotifications() {
        return zoneNotification == 1;
    }
}
