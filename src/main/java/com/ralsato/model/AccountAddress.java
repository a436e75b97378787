package com.ralsato.model;

/**
 * Address part of a UserAccount profile update.
 */
public class AccountAddress {

    private String streetAddress;
    private String city;
    private String zipCode;
    private String state;
    private int countryId;

    /**
     * Arguments come as street, city, zip code, state and country id, in that order.
     */
    public AccountAddress(String streetAddress, String city, String zipCode, String state, int countryId) {
        this.streetAddress = streetAddress;
        this.city = city;
        this.zipCode = zipCode;
        this.state = state;
        this.countryId = countryId;
    }
}
