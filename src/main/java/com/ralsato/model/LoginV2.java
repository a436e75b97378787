/*
 * Login request body whose five fields Gson writes under keys identical to the field names. All
 * values arrive through the one constructor; every field but offset also has a setter, so offset
 * keeps its constructed value.
 */
package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class LoginV2 {
    /**
     * Fields are package-private, so other classes in com.ralsato.model can read or change them
     * directly, bypassing the accessors.
     */
    @SerializedName("whiteLabelId")
    int whiteLabelId;
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;
    @SerializedName("appBuild")
    String appBuild;
    @SerializedName("offset")
    int offset;

    public LoginV2(int whiteLabelId, String email, String password, String appBuild, int offset) {
        this.whiteLabelId = whiteLabelId;
        this.email = email;
        this.password = password;
        this.appBuild = appBuild;
        this.offset = offset;
    }

    public int getWhiteLabelId() {
        return whiteLabelId;
    }

    public void setWhiteLabelId(int whiteLabelId) {
        this.whiteLabelId = whiteLabelId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }

    public int getOffset() {
        return offset;
    }
}
