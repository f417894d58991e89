// Stand-in of the OneSignal Android SDK 3.x (com.onesignal): OSSubscriptionState, written from this app's callers.
package com.onesignal;

/** The device's push subscription: its user (player) id, null while the device is not registered. */
public final class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
