// Stand-in of Google Play services base (play-services-base): ConnectionResult, written from this app's callers.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Why a GoogleApiClient could not connect: an error code and, when the user can fix it, a pending
 * intent that starts the fix.
 */
public final class ConnectionResult {

    /** Connected. */
    public static final int SUCCESS = 0;
    /** The service the API needs is not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    /** Whether startResolutionForResult can start a fix. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the fix for a result; the activity gets onActivityResult with the request code.
     * Does nothing when there is no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
