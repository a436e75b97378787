package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the v2 request that sends the account confirmation email again.
 */
public class BodyEmailVerification {

    @SerializedName("email")
    private String email;

    @SerializedName("whiteLabelId")
    private int whiteLabelId;

    @SerializedName("resend")
    private boolean resend;

    public BodyEmailVerification(String email, int whiteLabelId, boolean resend) {
        this.email = email;
        this.whiteLabelId = whiteLabelId;
        this.resend = resend;
    }
}
