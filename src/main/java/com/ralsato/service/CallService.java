package com.ralsato.service;

import com.ralsato.api.call.CallApi;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Service for the watch call features, posting its results on the bus.
 */
@Singleton
public class CallService {

    private Bus bus;
    private CallApi callApi;

    @Inject
    public CallService(Bus bus, CallApi callApi) {
        this.bus = bus;
        this.callApi = callApi;
    }
}
