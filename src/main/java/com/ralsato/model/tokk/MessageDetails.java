/*
 * Maps the reply to a sent message: status and message text at the top, and under data the stored
 * message, whose own data field carries the body as text. All fields are public and marked with
 * @Expose, so Gson fills them under the names given.
 */
package com.ralsato.model.tokk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply to a sent Tokk message, echoing the stored message. Unlike MessagesDetails.Message, the
 * type codes come as text.
 */
public class MessageDetails implements Serializable {

    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Uses the key "data", the same key as the nested body field below, one level up; the two hold
     * different things.
     */
    @SerializedName("data")
    @Expose
    public Message data;

    public static class Message {

        @SerializedName("messageId")
        @Expose
        public int messageId;
        @SerializedName("senderId")
        @Expose
        public int senderId;
        @SerializedName("senderType")
        @Expose
        public String senderType;
        @SerializedName("senderName")
        @Expose
        public String senderName;
        @SerializedName("recipientId")
        @Expose
        public int recipientId;
        @SerializedName("recipientType")
        @Expose
        public String recipientType;
        @SerializedName("recipientName")
        @Expose
        public String recipientName;
        @SerializedName("messageType")
        @Expose
        public String messageType;
        @SerializedName("data")
        @Expose
        public String data;
        /**
         * The timestamp is kept as the server's text, not parsed here.
         */
        @SerializedName("created")
        @Expose
        public String created;
    }
}
