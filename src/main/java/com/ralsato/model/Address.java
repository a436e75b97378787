/*
 * Mutable postal address that is filled field by field through its setters.
 */
package com.ralsato.model;

/**
 * Postal address sent with a UserRegistration.
 */
public class Address {

    private String streetAddress;
    private String city;
    private String state;
    private String zipCode;
    /**
     * This is a primitive int, so an address whose country was never set carries 0 rather than no
     * value.
     */
    private int countryId;

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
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
}
