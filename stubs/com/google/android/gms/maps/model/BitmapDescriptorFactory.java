// Stand-in of Google Play services maps (play-services-maps): BitmapDescriptorFactory, written from this app's callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images from drawable resources or bitmaps. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An image from a drawable resource id; the resource is read when the map first draws it. */
    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("resource id must not be 0");
        }
        return new BitmapDescriptor(resourceId, null);
    }

    /** An image from a bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(0, image);
    }
}
