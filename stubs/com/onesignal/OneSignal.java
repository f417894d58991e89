// Stand-in of the OneSignal Android SDK 3.x (com.onesignal): OneSignal, written from this app's callers.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The push service client. A device is registered by startInit(context).init(): it then has a
 * player id (the subscription's user id), kept in the app's preferences so it stays the same
 * across starts. Before that the subscription has no user id (null).
 */
public final class OneSignal {

    private static final String PREFERENCES = "onesignal_stand_in";
    private static final String KEY_PLAYER_ID = "player_id";

    private static String userId;

    private OneSignal() {
    }

    /** Begins setting up the push service for the app. */
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** The set-up of the push service; init() registers the device. */
    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Registers the device, giving it its player id (the one it had before, if any). */
        public void init() {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_PLAYER_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_PLAYER_ID, id).apply();
            }
            synchronized (OneSignal.class) {
                userId = id;
            }
        }
    }

    /** The device's notification permission and subscription, as they are now. */
    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId));
    }
}
