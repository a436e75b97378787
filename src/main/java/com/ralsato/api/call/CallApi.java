package com.ralsato.api.call;

/**
 * Retrofit 2 interface for the call endpoints, built from the shared Retrofit.Builder. The call
 * log itself is read through DeviceApiV2.getCallLogs.
 */
public interface CallApi {
}
