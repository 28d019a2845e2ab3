package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: a call's result, handed to the callback that is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // Runs the callback before returning; Play services posts it to the main thread.
        callback.onResult(result);
    }
}
