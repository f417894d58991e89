// Stand-in of Google Play services maps (play-services-maps): MapsInitializer, written from this app's callers.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the maps library before a map exists. Here it keeps the application context, which the
 * map uses to read marker images when it has no view of its own yet.
 */
public final class MapsInitializer {

    private static Context applicationContext;

    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS): the stand-in maps library is always available. */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return 0;
    }

    static synchronized Context getContext() {
        return applicationContext;
    }
}
