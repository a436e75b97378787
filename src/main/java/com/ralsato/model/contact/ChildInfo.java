/*
 * Holds a child's id and name, set once through the constructor; only the first name can be read
 * back, and @Expose keeps each field included when Gson is built to skip unexposed fields.
 */
package com.ralsato.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A child named in a pending invitation.
 */
public class ChildInfo {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;

    public ChildInfo(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }
}
