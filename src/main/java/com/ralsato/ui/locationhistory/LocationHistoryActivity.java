/*
 * Shows one device's location history as a calendar fragment above a map fragment, linking them
 * through the map's callbacks and Otto bus events. onCreate stores the device from the intent in a
 * static field that both the calendar and the safe-zone filter read. While resumed it listens on
 * the bus: a location history result hides the calendar, and a safe-zone list is filtered to this
 * device and passed to the map. When the map reports ready, today is selected and the device photo
 * is loaded.
 */
package com.ralsato.ui.locationhistory;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;
import com.ralsato.service.SafeZoneService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.SafeZoneEvent;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.inject.Inject;

public class LocationHistoryActivity extends BaseActivity implements LocationHistoryMapFragment.Callbacks {

    public static final String ARG_DEVICE = "device";
    /**
     * Static so CalendarFragment can read it when requesting history; each onCreate overwrites it.
     */
    public static Device device;

    @Inject Bus bus;
    @Inject ImageStore imageStore;
    @Inject ImageManager imageManager;
    @Inject SafeZoneService safeZoneService;

    private Collection<SafeZone> safeZones = new ArrayList<>();
    private CalendarFragment calendarFragment;
    private LocationHistoryMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_history);

        device = (Device) getIntent().getSerializableExtra(ARG_DEVICE);

        calendarFragment = CalendarFragment.newInstance();
        mapFragment = LocationHistoryMapFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contentFragmentTop, calendarFragment);
        transaction.replace(R.id.contentFragmentBottom, mapFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
        // Registration comes first, so the SafeZoneEvent.Get produced by this request can reach
        // onGetSafeZones.
        safeZoneService.get(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events posted while paused are not delivered here; onResume asks for safe zones again.
        bus.unregister(this);
    }

    @Subscribe
    public void onGetLocationHistory(DeviceEvent.GetLocationHistory event) {

        hideCalendar();
    }

    @Subscribe
    public void onGetSafeZones(SafeZoneEvent.Get event) {

        // find safezones for this device
        safeZones = new ArrayList<>();

        if (event.theSafeZones != null) {

            for (SafeZone safeZone : event.theSafeZones) {

                // The loop variable shadows the static field, so the comparison names
                // LocationHistoryActivity.device explicitly; break stops a zone from being added
                // twice when several of its devices match.
                for (Device device : safeZone.getDevices()) {
                    if (device.getId().equals(LocationHistoryActivity.device.getId())) {
                        safeZones.add(safeZone);
                        break;
                    }
                }
            }
        }

        // Called even when the event carries no list, in which case the map receives an empty
        // collection.
        mapFragment.updateSafeZones(safeZones);
    }

    @Override
    public void ready() {

        // Selecting today also starts the first location history request.
        calendarFragment.selectCurrentDay();

        Bitmap image = imageManager.getImage(device);

        // Uses the ImageManager copy when present; otherwise fetches from ImageStore and falls
        // back to the default photo when the result is null or the request fails.
        if (image == null) {
            imageStore.getDeviceImage(device, new ImageStore.ImageCallback() {

                @Override
                public void success(Bitmap imageBitmap) {

                    if (imageBitmap == null) {
                        imageBitmap = imageManager.getDefaultPhoto(device);
                    }

                    mapFragment.updateDevicePhoto(imageBitmap);
                }

                @Override
                public void failure() {

                    Bitmap imageBitmap = imageManager.getDefaultPhoto(device);
                    mapFragment.updateDevicePhoto(imageBitmap);
                }
            });
        } else {
            mapFragment.updateDevicePhoto(image);
        }
    }

    @Override
    public void previousDay() {
        calendarFragment.prev();
    }

    @Override
    public void nextDay() {
        calendarFragment.next();
    }

    @Override
    public Date getCurrentDate() {
        return calendarFragment.getCurrentDate();
    }

    /**
     * The View parameter fits the signature Android uses for click handlers named in layout XML;
     * next and prev below follow it too.
     */
    public void toggleMap(View view) {

        if (calendarFragment.isVisible()) {
            hideCalendar();
        } else {
            showCalendar();
        }
    }

    public void next(View view) {
        // Moves within the map fragment, unlike nextDay and previousDay, which change the calendar
        // day.
        mapFragment.next();
    }

    public void prev(View view) {
        mapFragment.previous();
    }

    private void showCalendar() {

        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .show(calendarFragment)
                .commit();
    }

    private void hideCalendar() {

        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .hide(calendarFragment)
                .commit();
    }
}
