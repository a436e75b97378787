package com.ralsato.model;

import java.util.Date;

/**
 * An SMS exchanged with a watch. messageFrom is empty for messages the watch sent itself; userId
 * is null when no app user wrote the message.
 */
public class Message extends Identifiable {

    private String messageFrom;
    private String messageText;
    private Date created;
    private Integer userId;

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageText() {
        return messageText;
    }

    public Date getCreated() {
        return created;
    }

    public Integer getUserId() {
        return userId;
    }
}
