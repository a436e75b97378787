package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class RewardConfirmation {

    @SerializedName("rewardId")
    private int id;

    @SerializedName("rewardConfirm")
    private int rewardConfirm;

    public int getRewardId() {
        return id;
    }

    public void setRewardId(int rewardId) {
        this.id = rewardId;
    }

    public int getConfirmation() {
        return rewardConfirm;
    }

    public void setConfirmation(int confirmation) {
        this.rewardConfirm = confirmation;
    }
}
