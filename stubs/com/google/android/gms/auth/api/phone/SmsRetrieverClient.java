// Stand-in of Google Play services SMS retriever (play-services-auth-api-phone): SmsRetrieverClient, written from this app's callers.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Starts the SMS retriever for its app. Made by SmsRetriever.getClient. */
public final class SmsRetrieverClient {

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /**
     * Starts waiting up to five minutes for one SMS; the task succeeds once waiting has begun. The
     * message, or the timeout, comes as the SmsRetriever.SMS_RETRIEVED_ACTION broadcast.
     */
    public Task<Void> startSmsRetriever() {
        SmsRetriever.startWaiting(context);
        return Tasks.forResult(null);
    }
}
