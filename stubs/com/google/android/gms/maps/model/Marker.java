// Stand-in of Google Play services maps (play-services-maps): Marker, written from this app's callers.
package com.google.android.gms.maps.model;

/**
 * A marker on a map, made by GoogleMap.addMarker. Its properties can be changed while it is on the
 * map and the map redraws; after remove() it is no longer on the map and changes have no effect
 * there. getPosition/setPosition are also found by name through android.util.Property (MarkerAnimation).
 */
public final class Marker {

    private final MapObjectHost host;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private String title;
    private String snippet;
    private float alpha;
    private float rotation;
    private boolean removed;

    /** Made by the map from the options, which are copied. */
    public Marker(MapObjectHost host, String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position must be set before adding the marker");
        }
        this.host = host;
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.alpha = options.getAlpha();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
        changed();
    }

    /** Clockwise rotation of the icon around its anchor, in degrees. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    /** The icon, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /**
     * Opens this marker's info window (title above snippet), closing the one open before. A marker
     * with neither title nor snippet has no info window, so nothing opens.
     */
    public void showInfoWindow() {
        if (!removed && (title != null || snippet != null)) {
            host.showInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return !removed && host.isInfoWindowShown(this);
    }

    /** Takes the marker off the map, closing its info window. */
    public void remove() {
        if (!removed) {
            host.hideInfoWindow(this);
            removed = true;
            host.removeObject(this);
        }
    }

    /** Marks the marker as gone when the whole map is cleared (called by the map). */
    public void onRemovedByMap() {
        removed = true;
    }

    private void changed() {
        if (!removed) {
            host.objectChanged();
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + ", title=" + title + "}";
    }
}
