package com.ralsato.model;

/**
 * State of a watch firmware update, as polled from the OTA API.
 */
public class Ota {

    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Two results are equal when they report the same status, so a poll that brings nothing new
     * can be told apart from a change.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ota ota = (Ota) o;
        return status == ota.status;
    }

    @Override
    public int hashCode() {
        return status;
    }
}
