// Stand-in of Google Play services maps (play-services-maps): RoundCap, written from this app's callers.
package com.google.android.gms.maps.model;

import android.graphics.Paint;

/** A semicircle cap centred on the polyline's end point, as wide as the line. */
public final class RoundCap extends Cap {

    public RoundCap() {
        super(Paint.Cap.ROUND);
    }

    @Override
    public String toString() {
        return "[RoundCap]";
    }
}
