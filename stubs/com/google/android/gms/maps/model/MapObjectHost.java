// Stand-in of Google Play services maps (play-services-maps): the link from markers, polygons and polylines back to their map (stand-in only).
package com.google.android.gms.maps.model;

/**
 * What a marker, polygon or polyline needs from the map that holds it: to leave it, to be
 * redrawn after a change, and (for markers) to own the single open info window.
 * Implemented by GoogleMap; not part of the app's API.
 */
public interface MapObjectHost {

    /** Takes the object off the map. */
    void removeObject(Object mapObject);

    /** Redraws the map after a property of one of its objects changed. */
    void objectChanged();

    /** Opens the info window of this marker, closing any other. */
    void showInfoWindow(Marker marker);

    /** Closes the info window of this marker if it is the open one. */
    void hideInfoWindow(Marker marker);

    /** Whether this marker's info window is the open one. */
    boolean isInfoWindowShown(Marker marker);
}
