// Stand-in of Google Play services tasks (play-services-tasks): Tasks, written from this app's callers.
package com.google.android.gms.tasks;

/** Makes tasks whose outcome is already known. */
public final class Tasks {

    private Tasks() {
    }

    /** A task that has succeeded with the result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.setResult(result);
        return task;
    }

    /** A task that has failed with the exception. */
    public static <TResult> Task<TResult> forException(Exception e) {
        Task<TResult> task = new Task<>();
        task.setException(e);
        return task;
    }
}
