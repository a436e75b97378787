/*
 * Holds the parent account's name, contact details, login password and postal address as plain
 * fields, with no validation. An instance is built either empty, to be filled field by field, or
 * through the full constructor that sets every field at once.
 */
package com.ralsato.model;

/**
 * The parent account. Sent inside UserRegistration and stored by SessionManager.
 */
public class User extends Identifiable {

    private String firstName;
    private String lastName;
    /**
     * Kept as plain text in the object and returned as-is by getPassword.
     */
    private String password;
    private String email;
    private String phone;
    private String photo;
    private int countryId;
    private String streetAddress;
    /**
     * No getter or setter exists for streetAddressNumber, so only the full constructor sets it.
     */
    private String streetAddressNumber;
    private String city;
    private String state;
    private String zipCode;
    private int operatorId;
    private int deviceType;

    /**
     * Leaves every String null and every int 0 until the setters fill them.
     */
    public User() {
    }

    /**
     * Note the order: the password comes before the email.
     */
    public User(int id, String firstName, String lastName, String password, String email,
                String phone, String photo, int countryId, String streetAddress,
                String streetAddressNumber, String city, String state, String zipCode,
                int operatorId, int deviceType) {
        // The arguments are positional and many are Strings, so swapping two of them, such as
        // phone and photo, compiles and stores each in the other's field; id is the field
        // inherited from Identifiable.
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.email = email;
        this.phone = phone;
        this.photo = photo;
        this.countryId = countryId;
        this.streetAddress = streetAddress;
        this.streetAddressNumber = streetAddressNumber;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.operatorId = operatorId;
        this.deviceType = deviceType;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * countryId has no setter; only the full constructor changes it.
     */
    public int getCountryId() {
        return countryId;
    }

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

    /**
     * No getter pairs with this setter, so operatorId is written but never read through this
     * class.
     */
    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
