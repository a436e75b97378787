package com.ralsato.service;

import com.ralsato.api.v2.OtaApi;
import com.ralsato.model.ChangeLog;
import com.ralsato.model.Device;
import com.ralsato.model.Ota;
import com.ralsato.service.event.OtaEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Firmware update (OTA) calls for one watch. Each call posts one event on the bus: its OtaEvent
 * on success, a ServiceFailureEvent on failure.
 */
public class OtaService {

    private Bus bus;
    private OtaApi otaApi;

    @Inject
    public OtaService(Bus bus, OtaApi otaApi) {
        this.bus = bus;
        this.otaApi = otaApi;
    }

    /**
     * Starts the update on the watch. Progress is then followed with check().
     */
    public void begin(Device device) {
        otaApi.start(device.getId(), new ResponseCallback() {
            @Override
            public void success(Response response) {
                bus.post(new OtaEvent.Start());
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    /**
     * Reads the current update status of the watch.
     */
    public void check(Device device) {
        otaApi.getStatus(device.getId(), new Callback<Ota>() {
            @Override
            public void success(Ota ota, Response response) {
                bus.post(new OtaEvent.Check(ota));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    /**
     * Reads what the firmware offered to the watch brings.
     */
    public void getChanges(Device device) {
        otaApi.getChangeLog(device.getId(), new Callback<ChangeLog>() {
            @Override
            public void success(ChangeLog changeLog, Response response) {
                bus.post(new OtaEvent.GetChangeLog(changeLog));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }
}
