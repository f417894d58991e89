// Stand-in of Google Play services base (play-services-base): Api, written from this app's callers.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * An API that a GoogleApiClient can be built with (e.g. LocationServices.API). It knows what it
 * needs from the device, and answers ConnectionResult.SUCCESS (0) or an error code on connect.
 */
public final class Api {

    /** Checks whether the API can work on this device. */
    public interface AvailabilityCheck {
        /** 0 when the API can be used, else a ConnectionResult error code. */
        int check(Context context);
    }

    private final String name;
    private final AvailabilityCheck availability;

    public Api(String name, AvailabilityCheck availability) {
        this.name = name;
        this.availability = availability;
    }

    public String getName() {
        return name;
    }

    int checkAvailability(Context context) {
        return availability.check(context);
    }

    @Override
    public String toString() {
        return name;
    }
}
