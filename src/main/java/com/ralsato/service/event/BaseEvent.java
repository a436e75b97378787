package com.ralsato.service.event;

/**
 * Base of the events that only report whether the call succeeded. Subclasses add their payload,
 * which may be null when isSuccess is false.
 */
public class BaseEvent {

    public boolean isSuccess;

    public BaseEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
