/*
 * Registration body nesting a User and an Address with a white-label id, each under a capitalised
 * Gson key. The two-argument constructor fixes the id at 0, the three-argument one takes it from
 * the caller, and the empty one leaves user and address null with the id at 0.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class UserRegistration {

    @SerializedName("User")
    private User user;
    @SerializedName("Address")
    private Address address;
    @SerializedName("WhiteLabelId")
    private int whiteLabelId;

    public UserRegistration() {
    }

    public UserRegistration(User user, Address address) {
        this.user = user;
        this.address = address;
        this.whiteLabelId = 0;
    }

    public UserRegistration(User user, Address address, int id) {
        this.user = user;
        this.address = address;
        this.whiteLabelId = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getWhiteLabelId() {
        return whiteLabelId;
    }

    public void setWhiteLabelId(int whiteLabelId) {
        this.whiteLabelId = whiteLabelId;
    }
}
