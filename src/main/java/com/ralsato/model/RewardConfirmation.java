package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class RewardConfirmation {

    @SerializedName("rewardId")
    private int id;

    @SerializedName("rewardConfirm")
    private int rewardConfirm;

    /**
     * Despite the accessor name, this value is read and written under the "rewardId" key.
     */
    public int getTodoid() {
        return id;
    }

    public void setTodoid(int todoid) {
        this.id = todoid;
    }

    public int getConfirmation() {
        return rewardConfirm;
    }

    public void setConfirmation(int confirmation) {
        this.rewardConfirm = confirmation;
    }
}
