// Stand-in of Google Play services maps (play-services-maps): PolylineOptions, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings of a line to be added with GoogleMap.addPolyline: its points in order and how it is
 * drawn. Defaults: black, 10 px wide, flat (butt) ends.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;
    private float width = 10f;
    private Cap startCap;
    private Cap endCap;

    /** Appends points to the line. */
    public PolylineOptions add(LatLng... newPoints) {
        Collections.addAll(points, newPoints);
        return this;
    }

    /** Appends points to the line. */
    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    /** Line colour as ARGB. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Line width in screen pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** How the first point is drawn; null for a flat end. */
    public PolylineOptions startCap(Cap cap) {
        this.startCap = cap;
        return this;
    }

    /** How the last point is drawn; null for a flat end. */
    public PolylineOptions endCap(Cap cap) {
        this.endCap = cap;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public Cap getEndCap() {
        return endCap;
    }
}
