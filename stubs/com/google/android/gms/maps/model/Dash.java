// Stand-in for the Google Maps SDK class Dash: the Maps SDK is not served to this build;
// this keeps the dash length it is given.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    /** Length in pixels. */
    public final float length;

    public Dash(float length) {
        this.length = Math.max(0f, length);
    }

    @Override
    public String toString() {
        return "[Dash: length=" + length + "]";
    }
}
