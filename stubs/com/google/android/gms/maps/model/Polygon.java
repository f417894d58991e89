// Stand-in of Google Play services maps (play-services-maps): Polygon, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A filled polygon on a map, made by GoogleMap.addPolygon from a copy of its options. */
public final class Polygon {

    private final MapObjectHost host;
    private final String id;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean removed;

    /** Made by the map from the options, which are copied. */
    public Polygon(MapObjectHost host, String id, PolygonOptions options) {
        this.host = host;
        this.id = id;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public String getId() {
        return id;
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

    /** Takes the polygon off the map. */
    public void remove() {
        if (!removed) {
            removed = true;
            host.removeObject(this);
        }
    }
}
