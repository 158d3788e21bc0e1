// Stand-in for Google Play services (not the real SDK): a result that arrives later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** The callback is called on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
