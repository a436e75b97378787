package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

/**
 * The accessor names differ from the JSON keys. getMessage maps to "rewardMessage", getIcon to
 * "rewardIcon", getConfirmation to "rewardConfirm" and getIteration to "rewardIteration". The id
 * comes from Identifiable.
 */
public class Reward extends Identifiable {

    @SerializedName("todoId")
    private int todoid;

    @SerializedName("rewardType")
    private int rewardType;

    @SerializedName("rewardMessage")
    private String rewardMessage;

    @SerializedName("rewardIcon")
    private int rewardIcon;

    @SerializedName("rewardConfirm")
    private int rewardConfirm;

    @SerializedName("rewardIteration")
    private int rewardIteration;

    public int getTodoid() {
        return todoid;
    }

    public void setTodoid(int todoid) {
        this.todoid = todoid;
    }

    public String getMessage() {
        return rewardMessage;
    }

    public void setMessage(String message) {
        this.rewardMessage = message;
    }

    public int getIcon() {
        return rewardIcon;
    }

    public void setIcon(int icon) {
        this.rewardIcon = icon;
    }

    public int getType() {
        return rewardType;
    }

    public void setType(int type) {
        this.rewardType = type;
    }


    public int getConfirmation() {
        return rewardConfirm;
    }

    public void setConfirmation(int confirmation) {
        this.rewardConfirm = confirmation;
    }

    public int getIteration() {
        return rewardIteration;
    }

    public void setIteration(int iteration) {
        this.rewardIteration = iteration;
    }
}
