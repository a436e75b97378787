/*
 * Draws tracked devices and safe zones on a GoogleMap and moves its camera. Each device is drawn
 * as a marker plus a filled accuracy circle, and that pair is kept in theDeviceMap. The location,
 * visibility and icon updates, the marker-click lookup and the camera fitting all read from that
 * map. bestFit chooses a camera target from the map and from the device set by selectDevice,
 * falling back to the user's last GPS fix or a fixed center. Marker clicks and short and long map
 * clicks are posted as events on the Otto bus.
 */
package com.ralsato.ui.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.SafeZone;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

import timber.log.Timber;

public class GoogleMapsMapPresenter implements MapPresenter {

    /**
     * Fixed zooms used by zoomToDevice and zoomToMarkers for devices whose getSourceType() is 3.
     * The radius decides between them: above 30000 the view uses 9, otherwise 14.
     */
    private static final float LOW_ACCURACY_ZOOM = 14.f;
    private static final float VERY_LOW_ACCURACY_ZOOM = 9.f;

    /**
     * Holds one marker and circle pair per device. Lookups depend on how Device defines equals and
     * hashCode, and the entries are emptied only by clear().
     */
    private Map<Device, Pair<Marker, Circle>> theDeviceMap;
    private GoogleMap theMap;
    private Bus theBus;
    private ImageManager theImageManager;
    private Context theContext;
    private LocationManager locationManager;
    /**
     * When set, bestFit zooms to this device alone. When null, bestFit fits all visible markers.
     */
    private Device theSelectedDevice;

    public GoogleMapsMapPresenter(Context context, GoogleMap googleMap, Bus bus, ImageManager imageManager) {
        theContext = context;
        theMap = googleMap;
        theBus = bus;
        theImageManager = imageManager;

        theDeviceMap = new HashMap<>();
        theSelectedDevice = null;

        // The listeners are registered here, so clicks reach the bus as soon as the presenter
        // exists.
        initialize();
    }

    /**
     * Add a device to the map
     */
    @Override
    public Pair<Marker, Circle> addOrUpdateDevice(Device device, @Nullable Bitmap avatar, float zIndex) {
        // A device at exactly 0,0 counts as having no location. It gets no marker, and the method
        // returns null.
        if (device.getLatitude() != 0 || device.getLongitude() != 0) {
            if (avatar == null && theImageManager != null) {
                avatar = theImageManager.getDefaultPhoto(device);
            }
            // Each call adds a fresh marker and circle to the map and stores them under the device
            // key.
            Pair<Marker, Circle> newDeviceMarker = createDeviceMarker(device, avatar, zIndex);
            theDeviceMap.put(device, newDeviceMarker);
            return theDeviceMap.get(device);
        }
        return null;
    }

    /**
     * Update a device's location on the map
     */
    @Override
    public void updateDeviceLocation(Device device, double lat, double lng, double accuracy, float zIndex) {
        boolean result = false;
        // The check uses the device's own stored coordinates, not lat and lng. A device whose
        // stored position is 0,0 is never moved, even when new coordinates are given.
        if (device != null && (device.getLatitude() != 0 || device.getLongitude() != 0)) {
            Pair deviceMarker = theDeviceMap.get(device);
            if (deviceMarker == null)
                deviceMarker = addOrUpdateDevice(device, null, zIndex);

            if (deviceMarker != null) {
                Marker marker = (Marker) deviceMarker.first;
                marker.setPosition(new LatLng(lat, lng));

                Circle circle = (Circle) deviceMarker.second;
                // The circle keeps its old center; only its radius, in meters, follows the new
                // accuracy.
                circle.setRadius(accuracy);

                result = true;
            }
        }
        if (device != null) {
            String name = device.getFirstName();
            Timber.i("Device " + name + " location updated=" + result);
        }
    }

    @Override
    public void updateDeviceLocation(int deviceId, double lat, double lng) {
        boolean result = false;
        // An id of -1 skips the search and only logs a failed update.
        if (deviceId != -1) {
            for (Map.Entry<Device, Pair<Marker, Circle>> entry : theDeviceMap.entrySet()) {
                if (entry.getKey() != null) {
                    // Every entry with a matching id is moved, not just the first. Only the marker
                    // moves; the accuracy circle stays where it was.
                    if (entry.getKey().getId() == deviceId) {
                        Pair<Marker, Circle> deviceMarker = entry.getValue();
                        deviceMarker.first.setPosition(new LatLng(lat, lng));
                        result = true;
                    }
                }
            }
        }
        Timber.i("Device " + deviceId + " location updated=" + result);
    }

    /**
     * Hide a device in the map
     */
    @Override
    public void hideDevice(Device device) {
        // A device that has no pair on the map is ignored. The marker and circle are hidden
        // together, so zoomToMarkers also leaves the device out.
        Pair<Marker, Circle> deviceViewPair = theDeviceMap.get(device);
        if (deviceViewPair != null) {
            deviceViewPair.first.setVisible(false);
            deviceViewPair.second.setVisible(false);
        }
    }

    /**
     * Show a device in the map
     */
    @Override
    public void showDevice(Device device) {
        Pair<Marker, Circle> deviceViewPair = theDeviceMap.get(device);
        if (deviceViewPair != null) {
            deviceViewPair.second.setVisible(true);
            deviceViewPair.first.setVisible(true);
        }
    }

    /**
     * Update the view of a device pin.
     */
    @Override
    public void updateDeviceIcon(Device device, DeviceSettings deviceSettings, Bitmap avatar) {
        Pair<Marker, Circle> deviceMarkerPair = theDeviceMap.get(device);
        if (deviceMarkerPair != null) {
            //Update the view
            BitmapDescriptor iconBitmapDescriptor = loadIconFor(device, deviceSettings, avatar);
            deviceMarkerPair.first.setIcon(iconBitmapDescriptor);
        }
    }

    @Override
    public void addSafeZone(SafeZone safeZone) {
        LatLng latLng;
        try {
            latLng = new LatLng(safeZone.getLatitude(), safeZone.getLongitude());
        } catch (NullPointerException e){
            Timber.e(e);
            Crashlytics.logException(e);
            return;
        }

        CircleOptions radius = new CircleOptions()
                .center(latLng)
                .strokeWidth(2.1311654E09F)
                .radius(safeZone.getRadius());
        radius.strokeColor(theContext.getResources().getColor(R.color.red_timex, null));
        // This later call sets the outline width the circle is drawn with, replacing the width
        // given in the chain above.
        radius.strokeWidth(8);
        radius.strokePattern(Arrays.asList(new Dash(8), new Gap(8)));
        // Neither the zone circle nor its marker goes into theDeviceMap. Only clear() removes
        // them, and marker clicks on them post no event.
        theMap.addCircle(radius);

        Bitmap icon = BitmapFactory.decodeResource(theContext.getResources(), R.drawable.ic_zone_target);

        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(icon));

        theMap.addMarker(options);
    }

    /**
     * Move the camera to the devices, the user's location or the USA
     */
    @Override
    public void bestFit() {
        //Zoom to showcase devices
        if (MapUtils.isNotEmpty(theDeviceMap)) {
            // If the selected device has no pair on the map, zoomToDevice returns without moving
            // the camera.
            if (theSelectedDevice == null) {
                zoomToMarkers();
            } else {
                zoomToDevice();
            }
        } else {
            //If no devices available move to the user's location
            LatLng userPosition = getUserPosition();
            if (userPosition != null) {
                // Zoom 17 is used here, a close street-level view of the user's last GPS fix.
                theMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 17));
            } else {
                //Otherwise center on the USA
                theMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.8097343, -98.5556199)));
            }
        }
    }

    private String getString(@StringRes int resId) {
        return theContext.getString(resId);
    }

    @Override
    public void zoomToFit(SafeZone safeZone) {
        // The zoom is fixed, so a zone's radius does not affect the framing. The camera is
        // animated rather than jumped.
        float zoom = 14.5f;
        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(safeZone.getLatitude(), safeZone.getLongitude()), zoom);
        theMap.animateCamera(position);
    }

    /**
     * Remove everything from the map and clean device list.
     */
    @Override
    public void clear() {
        // This also removes safe-zone overlays. theSelectedDevice is kept, so bestFit may still
        // try to zoom to a device that is no longer drawn.
        theMap.clear();
        theDeviceMap.clear();
    }

    /**
     * Change map view to satellite mode.
     */
    @Override
    public void turnOnSatellite() {
        theMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    /**
     * Change map view to street mode.
     */
    @Override
    public void turnOffSatellite() {
        theMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public boolean isSatelliteEnabled() {
        return theMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
    }

    /**
     * Show user's current location
     */
    @Override
    @SuppressLint("MissingPermission")
    public void showMyLocation(boolean value) {
        // The map's own location layer needs location permission, so the caller must hold it
        // before passing true. The built-in my-location button stays hidden whatever the value is.
        theMap.setMyLocationEnabled(value);
        theMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    @Override
    public void centerToUSA() {
        theMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.8097343, -98.5556199)));
    }

    @Override
    public void selectDevice(Device device) {
        // Passing null returns bestFit to fitting all the markers.
        theSelectedDevice = device;
    }

    /* Local Methods */
    private void initialize() {
        // This must be set before getUserPosition runs, since bestFit uses it when no devices are
        // drawn.
        locationManager = (LocationManager) theContext.getSystemService(Context.LOCATION_SERVICE);

        //Prepare Map
        theMap.setOnMarkerClickListener(marker -> {
            Device device = null;
            for (Map.Entry<Device, Pair<Marker, Circle>> entry : theDeviceMap.entrySet()) {
                // A linear search from marker back to device. It finds nothing for safe-zone
                // markers, so no event is posted for them.
                if (marker.equals(entry.getValue().first)) {
                    device = entry.getKey();
                    break;
                }
            }
            if (device != null) {
                theBus.post(new DeviceSelected(device));
            }
            // Returning true consumes the click, so the map does not run its default marker
            // behavior.
            return true;
        });

        theMap.setOnMapLongClickListener(latLng ->
                theBus.post(new LongClick(new com.ralsato.model.LatLng(latLng.latitude, latLng.longitude)))
        );

        handleMapClickListener(theMap);
    }

    // Map Click handler
    private void handleMapClickListener(GoogleMap googleMap){
        googleMap.setOnMapClickListener(latLng ->
                theBus.post(new ShortClick(new com.ralsato.model.LatLng(latLng.latitude, latLng.longitude))));
    }

    /**
     * @param device    A device
     * @param avatar    An avatar image
     * @param zIndex    The zIndex of the marker
     * @return A view of the device in the map.
     */
    private Pair<Marker, Circle> createDeviceMarker(Device device, Bitmap avatar, float zIndex) {
        // No settings are passed, so a new marker is colored only by GPS date and turbo mode,
        // never as offline.
        BitmapDescriptor iconBitmapDescriptor = loadIconFor(device, null, avatar);

        LatLng deviceLatLng = new LatLng(device.getLatitude(), device.getLongitude());
        Circle circle = theMap.addCircle(new CircleOptions().center(deviceLatLng)
                .radius(device.getRadius()).fillColor(theContext.getResources().getColor(R.color.map_marker_color, null))
                .strokeWidth(0));
        Marker marker = theMap.addMarker(new MarkerOptions()
                .position(deviceLatLng)
                .icon(iconBitmapDescriptor));
        // Only the marker gets zIndex. The circle keeps the map's default stacking order.
        marker.setZIndex(zIndex);
        return Pair.create(marker, circle);
    }

    @Nullable
    private LatLng getUserPosition() {
        Location location = null;
        // Without fine location permission, no location is read, and the method returns null.
        if (ContextCompat.checkSelfPermission(theContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the GPS provider's cached fix is read. A device with no earlier GPS fix gives
            // null even when other providers have one.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null)
            return new LatLng(location.getLatitude(), location.getLongitude());

        return null;
    }

    private int pinColorForDevice(Device device, DeviceSettings deviceSettings) {
        boolean offline = false;
        if (deviceSettings != null) {
            offline = deviceSettings.isShutdown();
        }
        int colorId = R.color.pin_location_normal;
        // Without a GPS date the pin is always normal. With one, offline wins over turbo: a device
        // in turbo mode whose settings report shutdown gets the offline color.
        if (device != null && device.getGpsDate() != null) {
            if (device.isTurboModeEnabled()) {
                colorId = R.color.pin_location_turbomode;
            }
            if (offline) {
                colorId = R.color.pin_location_offline;
            }
            return ContextCompat.getColor(theContext, colorId);
        }
        return ContextCompat.getColor(theContext, R.color.pin_location_normal);
    }

    /**
     * Get a zoom level based on an accuracy
     */
    private float getZoomFromAccuracy(Device device) {
        // Zoom 19 is kept for a null device and for radii below 50. Otherwise the first threshold
        // the radius meets sets the zoom: 275 gives 16.5, and 600 gives 15.
        float zoomLevel = 19;
        String name = "unknown";
        double radius = 0.;
        if (device != null) {
            name = device.getFirstName();
            radius = device.getRadius();

            // Source type 3 ignores the finer thresholds and uses only the two fixed low-accuracy
            // zooms.
            if (device.getSourceType() == 3) {
                if (radius > 30000)
                    zoomLevel = VERY_LOW_ACCURACY_ZOOM;
                else
                    zoomLevel = LOW_ACCURACY_ZOOM;
            } else if (radius >= 500) {
                zoomLevel = 15;
            } else if (radius >= 300) {
                zoomLevel = 16;
            } else if (radius >= 250) {
                zoomLevel = 16.5f;
            } else if (radius >= 200) {
                zoomLevel = 17;
            } else if (radius >= 150) {
                zoomLevel = 17.5f;
            } else if (radius >= 100) {
                zoomLevel = 18;
            } else if (radius >= 50) {
                zoomLevel = 18.5f;
            }
        }
        Timber.i("getZoomFromAccuracy( name: " + name + ", radius: " + radius + " )=" + zoomLevel);
        return zoomLevel;
    }

    /**
     * Zoom the map to fit all the markers
     */
    private void zoomToMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Pair<Marker, Circle> deviceViewPair : theDeviceMap.values()) {
            // Hidden markers are left out of the bounds. If none are visible, build() throws and
            // the catch below leaves the camera as it is.
            if (deviceViewPair.first != null && deviceViewPair.first.isVisible()) {
                builder.include(deviceViewPair.first.getPosition());
            }
        }

        try {
            LatLngBounds bounds = builder.build();

            float[] distance = new float[1];
            // distance[0] receives the diagonal of the bounds in meters, which decides between a
            // fixed zoom and fitting the bounds.
            Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude, distance);

            double maxRadiusInDemo3Mode = 0;
            boolean isDemoMode3 = false;
            Iterator<Map.Entry<Device, Pair<Marker, Circle>>> iterator = theDeviceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Device, Pair<Marker, Circle>> next = iterator.next();
                Device maybeDevice = next.getKey();
                // Every device in the map is checked here, including hidden ones. The largest
                // radius among uninitialized or other-type devices is not counted.
                if (maybeDevice != null && maybeDevice.isInitialized() && maybeDevice.getSourceType() == 3) {
                    isDemoMode3 = true;
                    double radius = maybeDevice.getRadius();
                    if (radius > maxRadiusInDemo3Mode)
                        maxRadiusInDemo3Mode = radius;
                }
            }

            CameraUpdate cu = null;
            // Markers closer than 100 m, including a single marker whose diagonal is 0, would make
            // newLatLngBounds zoom in too far, so a fixed zoom on the center is used instead.
            if (distance[0] < 100) {
                float valueDemoMode = 18f;
                if (DemoManager.INSTANCE.isDemoModeRunning()) {
                    valueDemoMode = 16.5f;
                }

                // With any type-3 device present, the zoom is 9 when its largest radius is above
                // 30000 and 14 otherwise. Without one, it is 16.5 while the demo is running and 18
                // when it is not.
                float zoom = isDemoMode3 ? maxRadiusInDemo3Mode > 30000 ? VERY_LOW_ACCURACY_ZOOM : LOW_ACCURACY_ZOOM : valueDemoMode;
                cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
            } else {
                // Larger padding, in pixels, is used when a type-3 device is present, leaving more
                // room around the edge markers.
                cu = CameraUpdateFactory.newLatLngBounds(bounds, isDemoMode3 ? 200 : 150);
            }

            if (cu != null) {
                theMap.moveCamera(cu);
            }

        } catch (Exception e) {
            // Any failure, such as empty bounds or a bounds update before the map has been laid
            // out, is only logged.
            Timber.i("zoomToMarkers: " + e.getMessage());
        }
    }

    private void zoomToDevice() {
        if (theSelectedDevice == null) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Pair<Marker, Circle> markerCirclePair = theDeviceMap.get(theSelectedDevice);
        if (markerCirclePair != null && markerCirclePair.first != null) {
            builder.include(markerCirclePair.first.getPosition());
            // The bounds hold a single point, so their center is the marker position itself.
            LatLngBounds bounds = builder.build();
            float zoom = getZoomFromAccuracy(theSelectedDevice);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);

            if (cu != null) {
                theMap.moveCamera(cu);
            }
        }
    }

    private BitmapDescriptor loadIconFor(Device device, @Nullable DeviceSettings deviceSettings, @Nullable Bitmap avatar) {
        int pinColor = pinColorForDevice(device, deviceSettings);
        // The pin bitmap is rebuilt on every call from the avatar and the chosen color.
        DeviceMarker marker = new DeviceMarker(theContext, avatar, pinColor);
        return BitmapDescriptorFactory.fromBitmap(marker.getBitmap());
    }
}
