/*
 * Holds the state of a watch: identity, SIM and firmware details, last position, battery, modes
 * and alarm counts, each exposed through plain accessors. DeviceType maps each watch model to the
 * int type id used by the server. The type field itself stores only the raw int. Nothing here
 * converts between that int and the enum.
 */
package com.ralsato.model;

import java.util.Date;

/**
 * A child's watch. The same fields are read from the UpperCamelCase map API, from the camel-case
 * v2 alarm lists and from the device lists kept in the preferences.
 */
public class Device extends Identifiable {

    /**
     * Watch models, each with the type id the server uses for it.
     */
    public enum DeviceType {
        /**
         * Each id is given explicitly rather than taken from ordinal(). FILIP has ordinal 0 but id
         * 1, and reordering the constants leaves the ids unchanged.
         */
        FILIP(1),
        K1(2),
        JOON(3),
        JOON3(4),
        JOON4(5),
        COOLPAD(6);

        public final int id;

        DeviceType(int id) {
            this.id = id;
        }
    }

    /**
     * Raw type id, not the enum, so a value with no matching constant fits here. So does 0 when
     * the type was never set.
     */
    private int type;
    /**
     * operatorId has a setter but no getter.
     */
    private int operatorId;
    private String firstName;
    private String lastName;
    private Date birthDate;
    /**
     * profileType is an Integer and can be null. The primitive fields instead default to 0, 0.0 or
     * false.
     */
    private Integer profileType;
    private String photo;
    private String gsmNumber;
    private String activationCode;
    private String imei;
    private String iccid;
    private String firmwareName;
    private String firmwareVersion;
    private boolean initialized;
    /**
     * guest, otaReady, otaStatus, limit, alarms and schoolMode have getters but no setters, so
     * code holding a Device cannot change them through this class.
     */
    private boolean guest;
    private boolean valid;
    /**
     * These are primitive doubles, so a device with no known position reads 0.0, 0.0 rather than
     * null.
     */
    private double latitude;
    private double longitude;
    private double radius;
    private int sourceType;
    /**
     * Unlike LocationHistory, which keeps its GPS date as a string, this is a Date.
     */
    private Date gpsDate;
    private int batteryLevel;
    private boolean emergencyMode;
    private boolean turboModeEnabled;
    private boolean otaReady;
    private int otaStatus;
    private int limit;
    private int alarms;
    /**
     * This is an int count, unlike the boolean schoolMode flag of Alarm.
     */
    private int schoolMode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Integer getProfileType() {
        return profileType;
    }

    public void setProfileType(Integer profileType) {
        this.profileType = profileType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGsmNumber() {
        return gsmNumber;
    }

    public void setGsmNumber(String gsmNumber) {
        this.gsmNumber = gsmNumber;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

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

    /**
     * Accuracy of the last position, in meters.
     */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * How the last position was found: 1 satellite, 2 wifi, 3 cell tower.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Date getGpsDate() {
        return gpsDate;
    }

    public void setGpsDate(Date gpsDate) {
        this.gpsDate = gpsDate;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isEmergencyMode() {
        return emergencyMode;
    }

    public void setEmergencyMode(boolean emergencyMode) {
        this.emergencyMode = emergencyMode;
    }

    public boolean isTurboModeEnabled() {
        return turboModeEnabled;
    }

    public void setTurboModeEnabled(boolean turboModeEnabled) {
        this.turboModeEnabled = turboModeEnabled;
    }

    public boolean isOtaReady() {
        return otaReady;
    }

    public int getOtaStatus() {
        return otaStatus;
    }

    /**
     * Highest number of alarms the watch accepts.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Number of alarms already set on the watch.
     */
    public int getAlarms() {
        return alarms;
    }

    /**
     * Number of school modes already set on the watch.
     */
    public int getSchoolMode() {
        return schoolMode;
    }

    @Override
    public String toString() {
        // Names are concatenated as stored. A device with id 7, type 0 and no names gives "Device
        // #7: null null, Type: 0, ..."
        return "Device #" + id +
                ": " + firstName + " " + lastName +
                ", Type: " + type +
                ", GSM: " + gsmNumber +
                ", Initialized: " + initialized +
                ", Guest: " + guest;
    }
}
