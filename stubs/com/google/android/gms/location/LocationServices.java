// Stand-in of Google Play services location (play-services-location): LocationServices, written from this app's callers.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

/** The entry points of the location APIs. */
public final class LocationServices {

    /** The location API, for GoogleApiClient.Builder.addApi; available where the device has a LocationManager. */
    public static final Api API = new Api("LocationServices.API",
            context -> context.getSystemService(Context.LOCATION_SERVICE) != null
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);

    /** The fused location provider. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
