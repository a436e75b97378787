/*
 * Mutable Gson-mapped record of an invitation, holding its id, the inviting user and a list of
 * child info, read and written through plain getters and setters. @Expose marks each field for
 * Gson instances set to handle only exposed fields.
 */
package com.ralsato.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralsato.model.Identifiable;

import java.util.List;

public class PendingInvite extends Identifiable {
    @SerializedName("invitationId")
    @Expose
    private String invitationId;
    @SerializedName("userWhoInvite")
    @Expose
    private UserWhoInvite userWhoInvite;
    @SerializedName("childInfo")
    @Expose
    private List<ChildInfo> childInfo = null;

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public UserWhoInvite getUserWhoInvite() {
        return userWhoInvite;
    }

    public void setUserWhoInvite(UserWhoInvite userWhoInvite) {
        this.userWhoInvite = userWhoInvite;
    }

    public List<ChildInfo> getChildInfo() {
        return childInfo;
    }

    public void setChildInfo(List<ChildInfo> childInfo) {
        this.childInfo = childInfo;
    }

}
