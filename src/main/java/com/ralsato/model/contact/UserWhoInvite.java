/*
 * Holds the inviter's first and last name, set once by the constructor and only read afterwards,
 * as no setters exist; @Expose keeps both fields included when Gson skips unexposed ones.
 */
package com.ralsato.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user who sent a pending invitation.
 */
public class UserWhoInvite {

    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;

    public UserWhoInvite(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
