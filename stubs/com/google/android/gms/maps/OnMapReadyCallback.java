// Stand-in for the Google Maps SDK interface OnMapReadyCallback: the Maps SDK is not served to
// this build; MapView and MapFragment call it with their GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
