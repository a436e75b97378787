package com.ralsato.api;

/**
 * One error taken from a failed call. FilipErrorList holds these and shows their messages.
 */
public interface FilipError {

    String getMessage();
}
