// Stand-in for Play services tasks (not the real library): lets a producer complete a Task.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource() {
    }

    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    /** Completes the task successfully; throws IllegalStateException if it is already complete. */
    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /** Completes the task with a failure; throws IllegalStateException if it is already complete. */
    public void setException(@NonNull Exception e) {
        task.complete(null, e);
    }
}
