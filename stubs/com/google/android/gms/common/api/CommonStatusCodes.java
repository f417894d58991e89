// Stand-in of Google Play services base (play-services-base): CommonStatusCodes, written from this app's callers.
package com.google.android.gms.common.api;

/** Status codes shared by the Play services APIs. */
public class CommonStatusCodes {

    /** The operation succeeded. */
    public static final int SUCCESS = 0;
    /** The operation did not finish in time (e.g. no SMS reached the SMS retriever). */
    public static final int TIMEOUT = 15;

    protected CommonStatusCodes() {
    }
}
