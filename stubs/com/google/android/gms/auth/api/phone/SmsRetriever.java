// Stand-in of Google Play services SMS retriever (play-services-auth-api-phone): SmsRetriever, written from this app's callers.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The SMS retriever: after SmsRetrieverClient.startSmsRetriever, the next SMS that reaches the
 * device for the app (see {@link #deliverSms}) is sent to it as the broadcast
 * {@link #SMS_RETRIEVED_ACTION}, with the message in {@link #EXTRA_SMS_MESSAGE} and a Status of
 * CommonStatusCodes.SUCCESS in {@link #EXTRA_STATUS}. When no SMS comes within five minutes the
 * broadcast carries CommonStatusCodes.TIMEOUT and no message. One start waits for one message.
 * The broadcast goes to the app's package as a plain broadcast: the stand-in is not Play services
 * and cannot hold its sender permission, which Robolectric does not ask of manifest receivers.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    static final long TIMEOUT_MS = 5L * 60L * 1000L;

    /** Apps waiting for a message, by package name, with the runnable that ends their wait. */
    private static final Map<String, Runnable> waiting = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient(activity);
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }

    /** Starts (or restarts) the five-minute wait of the context's app. */
    static synchronized void startWaiting(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String packageName = app.getPackageName();
        Runnable previous = waiting.remove(packageName);
        if (previous != null) {
            mainHandler.removeCallbacks(previous);
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (SmsRetriever.class) {
                    if (waiting.get(packageName) != this) return;
                    waiting.remove(packageName);
                }
                app.sendBroadcast(new Intent(SMS_RETRIEVED_ACTION)
                        .setPackage(packageName)
                        .putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
            }
        };
        waiting.put(packageName, timeout);
        mainHandler.postDelayed(timeout, TIMEOUT_MS);
    }

    /**
     * An SMS reaches the device for the context's app (the device's part, stand-in only): when the
     * app is waiting, its wait ends and the message is broadcast to it. Returns whether it was
     * delivered; without a started retriever the message is not passed on.
     */
    public static boolean deliverSms(Context context, String message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String packageName = app.getPackageName();
        synchronized (SmsRetriever.class) {
            Runnable timeout = waiting.remove(packageName);
            if (timeout == null) {
                return false;
            }
            mainHandler.removeCallbacks(timeout);
        }
        app.sendBroadcast(new Intent(SMS_RETRIEVED_ACTION)
                .setPackage(packageName)
                .putExtra(EXTRA_SMS_MESSAGE, message)
                .putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)));
        return true;
    }
}
