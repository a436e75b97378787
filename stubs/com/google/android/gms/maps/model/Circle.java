// Stand-in for the Google Maps SDK class Circle: the real one is drawn by Google Play services;
// this keeps its state and tells the map that owns it when it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    /** The map side of a circle; GoogleMap implements it. */
    public interface Owner {
        void remove(Circle circle);
    }

    private final Owner owner;
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final List<PatternItem> strokePattern;
    private boolean visible = true;

    public Circle(Owner owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokePattern = options.strokePattern;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    /** Radius in meters; a negative radius is refused. */
    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius must be non-negative: " + radius);
        }
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + ", strokeWidth=" + strokeWidth
                + ", strokeColor=" + Integer.toHexString(strokeColor) + ", fillColor="
                + Integer.toHexString(fillColor) + ", strokePattern=" + strokePattern + "}";
    }
}
