package com.ralsato.api.geocode;

/**
 * Body of /device/updateAddress: the home safe zone of a device being set up. With the
 * UPPER_CAMEL_CASE Gson its fields go out as Name, Latitude, Longitude and HomeMacAddress;
 * DeviceHomeSafeZoneSerializer replaces the nested Address by its fields at the top level.
 */
public class DeviceHomeSafeZone {

    private String name;
    private double latitude;
    private double longitude;
    /**
     * BSSID of the home Wi-Fi network without colons, or null when none was selected.
     */
    private String homeMacAddress;
    private Address address;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Centres the zone on the given position and names it.
     */
    public void setSafeZone(LatLng latLng, String name, String homeMacAddress) {
        this.latitude = latLng.getLatitude();
        this.longitude = latLng.getLongitude();
        this.name = name;
        this.homeMacAddress = homeMacAddress;
    }

    @Override
    public String toString() {
        return "DeviceHomeSafeZone{name=" + name
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", homeMacAddress=" + homeMacAddress
                + ", address=" + address + "}";
    }
}
