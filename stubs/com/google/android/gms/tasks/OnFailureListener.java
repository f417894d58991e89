// Stand-in of Google Play services tasks (play-services-tasks): OnFailureListener, written from this app's callers.
package com.google.android.gms.tasks;

/** Told the exception of a Task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
