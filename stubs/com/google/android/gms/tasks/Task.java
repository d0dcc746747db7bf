// Stand-in for Google Play services' com.google.android.gms.tasks.Task: a finished task whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /**
     * The library's Task is abstract and has no public constructor. Here a task is built already
     * finished, and it counts as failed when exception is not null.
     */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        try {
            if (listener != null && exception == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        try {
            if (listener != null && exception != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
