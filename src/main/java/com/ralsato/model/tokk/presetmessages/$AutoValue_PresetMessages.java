/*
 * Holds the preset message reply as a value: the list of messages, the server's message text and
 * its status, with toString, equals and hashCode built from the three in that order. The list is
 * tied to the key "data" while its property is named messages.
 */
package com.ralsato.model.tokk.presetmessages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the three values. The messages list is stored as passed, and no argument is checked for
 * null.
 */
abstract class $AutoValue_PresetMessages extends PresetMessages {

    private final List<PresetMessage> messages;
    /**
     * messages is the list of presets; message is the server's reply text.
     */
    private final String message;
    private final int status;

    $AutoValue_PresetMessages(
            List<PresetMessage> messages,
            String message,
            int status) {
        this.messages = messages;
        this.message = message;
        this.status = status;
    }

    @SerializedName("data")
    @Override
    public List<PresetMessage> messages() {
        return messages;
    }

    @SerializedName("message")
    @Override
    public String message() {
        return message;
    }

    @SerializedName("status")
    @Override
    public int status() {
        return status;
    }

    /**
     * The list prints through its own toString, so each preset appears as its toString gives it.
     */
    @Override
    public String toString() {
        return "PresetMessages{"
                + "messages=" + messages + ", "
                + "message=" + message + ", "
                + "status=" + status
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PresetMessages qualifies; lists are equal when they hold equal items in the same
        // order, and a null field matches only null.
        if (o instanceof PresetMessages) {
            PresetMessages that = (PresetMessages) o;
            return ((this.messages == null) ? (that.messages() == null) : this.messages.equals(that.messages()))
                    && ((this.message == null) ? (that.message() == null) : this.message.equals(that.message()))
                    && (this.status == that.status());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a null list, 1 × 1000003 = 1000003 and XOR 0 leaves 1000003; the message hash and
        // then status follow, each after another multiply by 1000003 that may overflow and wrap.
        int h = 1;
        h *= 1000003;
        h ^= (messages == null) ? 0 : this.messages.hashCode();
        h *= 1000003;
        h ^= (message == null) ? 0 : this.message.hashCode();
        h *= 1000003;
        h ^= this.status;
        return h;
    }

}
