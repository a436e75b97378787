/*
 * Implements every MapPresenter method with an empty body. Device, safe-zone, camera and map-type
 * calls change nothing and keep no state, and the two methods that return a value report no device
 * view and satellite mode off.
 */
package com.ralsato.ui.map;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.SafeZone;

public class EmptyMapPresenter implements MapPresenter {

    @Override
    public Pair<Marker, Circle> addOrUpdateDevice(Device device, Bitmap icon, float zIndex) {
        // Null is also what the map-backed presenter returns for a device it does not place on the
        // map.
        return null;
    }

    @Override
    public void updateDeviceLocation(Device device, double lat, double lng, double accuracy, float zIndex) {
    }

    @Override
    public void updateDeviceLocation(int deviceId, double lat, double lng) {
    }

    @Override
    public void hideDevice(Device device) {
    }

    @Override
    public void showDevice(Device device) {
    }

    @Override
    public void updateDeviceIcon(Device device, DeviceSettings deviceSettings, Bitmap avatar) {
    }

    @Override
    public void addSafeZone(SafeZone safeZone) {
    }

    @Override
    public void bestFit() {
    }

    @Override
    public void zoomToFit(SafeZone safeZone) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void turnOnSatellite() {
    }

    @Override
    public void turnOffSatellite() {
    }

    @Override
    public boolean isSatelliteEnabled() {
        // There is no map type to read here, so satellite mode always reads as off.
        return false;
    }

    @Override
    public void showMyLocation(boolean show) {
    }

    @Override
    public void centerToUSA() {
    }

    @Override
    public void selectDevice(Device device) {
    }
}
