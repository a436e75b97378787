package com.ralsato.model;

import java.util.List;

/**
 * Reply of the v2 event log. data holds the events, newest first.
 */
public class EventLog {

    public List<NotificationV2> data;
}
