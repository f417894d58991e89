// Stand-in of Google Play services maps (play-services-maps): Polyline, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line through points on a map, made by GoogleMap.addPolyline from a copy of its options. */
public final class Polyline {

    private final MapObjectHost host;
    private final String id;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final Cap startCap;
    private final Cap endCap;
    private boolean removed;

    /** Made by the map from the options, which are copied. */
    public Polyline(MapObjectHost host, String id, PolylineOptions options) {
        this.host = host;
        this.id = id;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
        this.startCap = options.getStartCap();
        this.endCap = options.getEndCap();
    }

    public String getId() {
        return id;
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

    /** Takes the line off the map. */
    public void remove() {
        if (!removed) {
            removed = true;
            host.removeObject(this);
        }
    }
}
