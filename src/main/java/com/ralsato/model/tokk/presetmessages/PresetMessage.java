package com.ralsato.model.tokk.presetmessages;

import com.google.gson.annotations.SerializedName;

/**
 * A ready-made Tokk message a parent can send to a watch. An id of -1 marks a message not yet
 * stored.
 */
public class PresetMessage {

    @SerializedName("id")
    private int id;

    @SerializedName("message")
    private String message;

    public PresetMessage(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
