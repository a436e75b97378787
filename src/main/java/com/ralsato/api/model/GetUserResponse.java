package com.ralsato.api.model;

/**
 * Body of the retrofit 2 user/profile reply, read with Gson's default field names
 * ("firstName", "countryId", ...). It lacks the password, photo, operator and device type that
 * User also has.
 */
public class GetUserResponse {

    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private long countryId;
    private String streetAddress;
    private String streetAddressNumber;
    private String city;
    private String state;
    private String zipCode;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public long getCountryId() {
        return countryId;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getStreetAddressNumber() {
        return streetAddressNumber;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }
}
