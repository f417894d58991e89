// Stand-in of Google Play services vision (play-services-vision): Barcode.GeoPoint, written from this app's callers.
package com.google.android.gms.vision.barcode;

/** A barcode; the app uses only its geo-point value type, as a latitude/longitude pair. */
public final class Barcode {

    private Barcode() {
    }

    /** A point given by a "geo:" barcode: latitude and longitude in degrees. */
    public static class GeoPoint {
        public double lat;
        public double lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
