// Stand-in of Google Play services maps (play-services-maps): PolygonOptions, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a polygon to be added with GoogleMap.addPolygon: its outline points and how it is
 * drawn. Defaults: a black 10 px outline and no fill.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0x00000000;

    /** Outline width in screen pixels. */
    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /** Outline colour as ARGB. */
    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Fill colour as ARGB. */
    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Appends the points to the outline, in order. */
    public PolygonOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
