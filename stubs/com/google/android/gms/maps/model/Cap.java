// Stand-in of Google Play services maps (play-services-maps): Cap, written from this app's callers.
package com.google.android.gms.maps.model;

import android.graphics.Paint;

/** How the start or end of a polyline is drawn. See {@link RoundCap}. */
public class Cap {

    private final Paint.Cap paintCap;

    protected Cap(Paint.Cap paintCap) {
        this.paintCap = paintCap;
    }

    /** The canvas stroke cap that draws this cap (stand-in accessor used by the map). */
    public Paint.Cap getPaintCap() {
        return paintCap;
    }
}
