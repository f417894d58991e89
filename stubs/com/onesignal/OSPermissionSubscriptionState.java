// Stand-in of the OneSignal Android SDK 3.x (com.onesignal): OSPermissionSubscriptionState, written from this app's callers.
package com.onesignal;

/** A snapshot of the device's push subscription. */
public final class OSPermissionSubscriptionState {

    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
