/*
 * Immutable request body for AccountApiV2.updatePassword; Gson writes the whiteLabel field under
 * the key whiteLabelId.
 */
package com.ralsato.api.model;

import com.google.gson.annotations.SerializedName;

public class UpdatePasswordRequest {
    @SerializedName("email")
    public final String email;

    @SerializedName("whiteLabelId")
    public final int whiteLabel;

    public UpdatePasswordRequest(String email, int whiteLabel) {
        this.email = email;
        this.whiteLabel = whiteLabel;
    }
}
