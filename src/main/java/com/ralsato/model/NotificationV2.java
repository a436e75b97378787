package com.ralsato.model;

import java.util.List;

/**
 * One entry of the v2 event log. Dates are ISO 8601 text. arguments are the values to put in the
 * localized message, the child's name first; translated is the server's own rendering.
 */
public class NotificationV2 {

    private Integer deviceId;
    private String description;
    private int type;
    private String gpsDate;
    private String created;
    private List<String> arguments;
    private String translated;
    public AdditionalData additionalData;

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getGpsDate() {
        return gpsDate;
    }

    public String getCreated() {
        return created;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public String getTranslated() {
        return translated;
    }

    /**
     * For messaging events, the thread the message belongs to. participantTypeId uses the Chat
     * type values: 1 user, 2 device, 3 group.
     */
    public static class AdditionalData {
        public int participantId;
        public int participantTypeId;
    }
}
