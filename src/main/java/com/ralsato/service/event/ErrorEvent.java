package com.ralsato.service.event;

import timber.log.Timber;

/**
 * Base of the failure events that carry the exception of a failed call. The exception is logged
 * at construction.
 */
public class ErrorEvent {

    public final Exception exception;

    public ErrorEvent(Exception exception) {
        this.exception = exception;
        Timber.e(exception);
    }
}
