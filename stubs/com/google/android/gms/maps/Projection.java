// Stand-in of Google Play services maps (play-services-maps): Projection, written from this app's callers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between points on the earth and pixels of the map view, for the camera and view size at
 * the moment GoogleMap.getProjection was called. Web Mercator, north up: at zoom z the world is
 * 256 * 2^z dp wide, and the camera target sits at the centre of the view.
 */
public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double halfWidth;
    private final double halfHeight;

    Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        double[] center = toWorld(camera.target);
        this.centerX = center[0];
        this.centerY = center[1];
        this.halfWidth = viewWidth / 2.0;
        this.halfHeight = viewHeight / 2.0;
    }

    /** The point on the earth under the given pixel of the map view. */
    public LatLng fromScreenLocation(Point point) {
        double worldX = centerX + (point.x - halfWidth);
        double worldY = Math.max(0.0, Math.min(worldSize, centerY + (point.y - halfHeight)));
        double longitude = worldX / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    /** The pixel of the map view where the given point on the earth is drawn. */
    public Point toScreenLocation(LatLng location) {
        double[] world = toWorld(location);
        double dx = world[0] - centerX;
        // Take the shorter way round the world, so points across the antimeridian stay near.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = world[1] - centerY;
        return new Point((int) Math.round(halfWidth + dx), (int) Math.round(halfHeight + dy));
    }

    private double[] toWorld(LatLng location) {
        double x = (location.longitude + 180.0) / 360.0 * worldSize;
        double sinLat = Math.sin(Math.toRadians(location.latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }
}
