// Stand-in of Google Play services maps (play-services-maps): BitmapDescriptor, written from this app's callers.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An image for a marker: either a drawable resource, resolved the first time the map needs its
 * pixels, or a bitmap given directly. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource this image comes from, or 0 when it was made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * The pixels of this image (stand-in accessor used by the map to draw and hit-test markers).
     * A resource is decoded with the given context on first use; a vector or other non-bitmap
     * drawable is rendered at its intrinsic size. Null when the resource cannot be turned into an
     * image.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (bitmap == null) {
                Drawable drawable = ContextCompat.getDrawable(context, resourceId);
                if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        }
        return bitmap;
    }
}
