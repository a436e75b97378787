/*
 * Declares the immutable preset-message response whose implementation and Gson adapter are in
 * AutoValue_PresetMessages; create() builds instances and typeAdapter() supplies the adapter for a
 * given Gson instance.
 */
package com.ralsato.model.tokk.presetmessages;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class PresetMessages {

    public static PresetMessages create(List<PresetMessage> messages, String message, int status) {
        return new AutoValue_PresetMessages(messages, message, status);
    }

    public static TypeAdapter<PresetMessages> typeAdapter(Gson gson) {
        return new AutoValue_PresetMessages.GsonTypeAdapter(gson);
    }

    /**
     * Returns an empty list, empty message and status -1; that -1 differs from the 0 a parse
     * yields when status is missing.
     */
    public static PresetMessages empty() {
        return AutoValue_PresetMessages.create(Collections.<PresetMessage>emptyList(), "",-1);
    }

    @SerializedName("data")
    public abstract List<PresetMessage> messages();


    @SerializedName("message")
    public abstract String message();

    @SerializedName("status")
    public abstract int status();
}
