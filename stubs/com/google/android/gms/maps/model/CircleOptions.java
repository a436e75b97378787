// Stand-in for the Google Maps SDK class CircleOptions: the Maps SDK is not served to this build;
// this keeps the circle settings it is given until GoogleMap.addCircle reads them.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class CircleOptions {

    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int strokeColor = 0xff000000;
    int fillColor = 0;
    List<PatternItem> strokePattern;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in meters. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** Width in pixels. */
    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** A null pattern means a solid stroke. */
    public CircleOptions strokePattern(List<PatternItem> pattern) {
        this.strokePattern = pattern == null ? null : new ArrayList<PatternItem>(pattern);
        return this;
    }
}
