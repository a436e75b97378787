/*
 * Collects the profile values a user may change, with setters only, so it is filled before sending
 * and never read back through this class. Any field left unset stays null, and the address travels
 * as its own nested object.
 */
package com.ralsato.model;

/**
 * Body of the v2 profile update. It carries no password.
 */
public class UserAccount {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String photo;
    private AccountAddress address;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAddress(AccountAddress address) {
        this.address = address;
    }
}
