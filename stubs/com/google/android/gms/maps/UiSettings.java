// Stand-in of Google Play services maps (play-services-maps): UiSettings, written from this app's callers.
package com.google.android.gms.maps;

/**
 * The map's gesture settings. The stand-in map knows only pan and tap gestures, so turning
 * rotation off keeps it north-up, as it always is here.
 */
public final class UiSettings {

    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }
}
