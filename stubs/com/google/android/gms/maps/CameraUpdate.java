// Stand-in for the Google Maps SDK class CameraUpdate: the real one is a handle run by Google
// Play services; this holds the move that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The camera after this update: bounds move it to their centre; a zoom of NaN keeps it. */
    CameraPosition applyTo(CameraPosition current) {
        LatLng next = bounds != null ? bounds.getCenter() : target;
        return CameraPosition.fromLatLngZoom(next, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
