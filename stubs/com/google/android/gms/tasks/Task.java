// Stand-in for Play services tasks (not the real library): the result of an asynchronous operation.
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** Throws IllegalStateException if not complete, a RuntimeException wrapping the failure if failed. */
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();

    /** The listener is called on the main thread once the task completes (posted, also if already complete). */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);

    /**
     * The real API drops the listener when the activity stops; this stand-in ignores the activity
     * and behaves like addOnCompleteListener(listener).
     */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener);
}
