// Stand-in of Google Play services location (play-services-location): LocationListener, written from this app's callers.
package com.google.android.gms.location;

import android.location.Location;

/** Receives fixes requested with FusedLocationProviderApi.requestLocationUpdates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
