/*
 * Fetches safe zones and posts them on the bus as a SafeZoneEvent.Get. Live requests use a
 * Retrofit callback and turn any failure into a generic ServiceFailureEvent. In demo mode, the
 * zones come from DemoManager after a random delay, posted on the context's main looper.
 */
package com.ralsato.service;

import android.content.Context;
import android.os.Handler;

import com.ralsato.DemoManager;
import com.ralsato.api.v2.SafeZoneApi;
import com.ralsato.model.SafeZone;
import com.ralsato.service.event.SafeZoneEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SafeZoneService {

    private static final String TAG = SafeZoneService.class.getName();

    private Bus bus;
    private SafeZoneApi safeZoneApi;
    private Handler handler;

    /*
     * Constructors
     */

    @Inject
    public SafeZoneService(Bus bus, SafeZoneApi safeZoneApi) {
        this.bus = bus;
        this.safeZoneApi = safeZoneApi;
    }

    /*
     * Public
     */

    public void get(Context context) {

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            safeZoneApi.getSafeZones(new Callback<List<SafeZone>>() {
                @Override
                public void success(List<SafeZone> safeZones, Response response) {
                    bus.post(new SafeZoneEvent.Get(safeZones));
                }

                @Override
                public void failure(RetrofitError error) {
                    bus.post(new ServiceFailureEvent(error));
                }
            });
        } else {
            // The context is used only here, to reach the main looper; the handler field is
            // replaced on each demo call.
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Collection<SafeZone> safeZones = DemoManager.INSTANCE.getSafeZoneCollection();
                    // DemoManager returns a Collection, so it is copied into a List to match the
                    // payload type the live callback posts.
                    List<SafeZone> data = new ArrayList<>(safeZones);
                    bus.post(new SafeZoneEvent.Get(data));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }

    }

}
