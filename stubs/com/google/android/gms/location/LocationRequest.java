// Stand-in of Google Play services location (play-services-location): LocationRequest, written from this app's callers.
package com.google.android.gms.location;

/**
 * How often and how precisely location updates are wanted. The interval is the aimed rate; the
 * fastest interval is the least time between two updates delivered (by default a sixth of the
 * interval). Defaults: one hour, balanced power.
 */
public final class LocationRequest {

    /** GPS and network: the most precise fixes. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Network fixes only, about block-level precision. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60L * 60L * 1000L;
    private long fastestInterval = -1;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    public long getInterval() {
        return interval;
    }

    /** The aimed time between updates, in milliseconds. */
    public void setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval >= 0 ? fastestInterval : interval / 6;
    }

    /** The least time between two delivered updates, in milliseconds. */
    public void setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.fastestInterval = millis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval
                + "ms, fastestInterval=" + getFastestInterval() + "ms}";
    }
}
