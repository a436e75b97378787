/*
 * Holds a status-and-message response whose "data" array Gson fills with Message entries, matched
 * by the @SerializedName keys. Message objects can also be built locally, either from a type and
 * payload or by copying from a MessageDetails.Message.
 */
package com.ralsato.model.tokk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessagesDetails implements Serializable {

    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("data")
    @Expose
    public List<Message> data = null;

    public static class Message {

        @SerializedName("messageId")
        @Expose
        public int messageId;
        @SerializedName("senderId")
        @Expose
        public int senderId;
        @SerializedName("senderType")
        @Expose
        public int senderType;
        @SerializedName("senderName")
        @Expose
        public String senderName;
        @SerializedName("recipientId")
        @Expose
        public int recipientId;
        @SerializedName("recipientType")
        @Expose
        public int recipientType;
        @SerializedName("recipientName")
        @Expose
        public String recipientName;
        @SerializedName("messageType")
        @Expose
        public int messageType;
        @SerializedName("data")
        @Expose
        public String data;
        @SerializedName("created")
        @Expose
        public String created;

        /**
         * Sets only the type and payload, so the ids and other types stay 0 and the names and
         * created stay null.
         */
        public Message(int messageType, String data) {
            this.messageType = messageType;
            this.data = data;
        }

        /**
         * Copies six fields, so senderId, senderType, recipientType and messageType keep their
         * default of 0.
         */
        public Message(MessageDetails.Message message) {
            this.messageId = message.messageId;
            this.senderName = message.senderName;
            this.recipientId = message.recipientId;
            this.recipientName = message.recipientName;
            this.data = message.data;
            this.created = message.created;
        }
    }

}
