package com.ralsato.api.geocode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home address entered during setup. It is geocoded into the home safe zone and sent flattened
 * into DeviceHomeSafeZone's JSON by GsonTypeAdapters.DeviceHomeSafeZoneSerializer.
 */
public class Address {

    private String address1;
    private String city;
    private String state;
    private String zipCode;
    private int countryId;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * The address as one line for the geocoder: street, city, state and zip code joined by ", ",
     * skipping empty parts. For example "1 Main St, Springfield, IL, 62701".
     */
    public String singleLineAddress() {
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address1, city, state, zipCode}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }

    @Override
    public String toString() {
        return singleLineAddress();
    }
}
