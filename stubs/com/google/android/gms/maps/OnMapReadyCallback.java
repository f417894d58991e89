// Stand-in of Google Play services maps (play-services-maps): OnMapReadyCallback, written from this app's callers.
package com.google.android.gms.maps;

/** Receives the map once it is ready, after SupportMapFragment.getMapAsync. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
