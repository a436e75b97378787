// Stand-in for the Google Maps SDK class Gap: the Maps SDK is not served to this build;
// this keeps the gap length it is given.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    /** Length in pixels. */
    public final float length;

    public Gap(float length) {
        this.length = Math.max(0f, length);
    }

    @Override
    public String toString() {
        return "[Gap: length=" + length + "]";
    }
}
