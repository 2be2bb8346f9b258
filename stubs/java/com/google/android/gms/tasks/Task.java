// Stand-in for Google Play services' Task: an operation that has already ended, successfully or
// with an exception, and tells each listener so.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The listener is called inline on the caller's thread, while Google's Task posts it to the
     * main thread.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
