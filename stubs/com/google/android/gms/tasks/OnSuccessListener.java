// Stand-in of Google Play services tasks (play-services-tasks): OnSuccessListener, written from this app's callers.
package com.google.android.gms.tasks;

/** Told the result of a Task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
