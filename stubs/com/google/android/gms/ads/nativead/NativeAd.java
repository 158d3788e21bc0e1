// Stand-in for Google Mobile Ads (not the real SDK): a loaded native ad (AdLoader makes them).
package com.google.android.gms.ads.nativead;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
    private final ResponseInfo responseInfo;
    private OnPaidEventListener paidListener;

    // Stand-in constructor; AdLoader creates ads as anonymous subclasses.
    protected NativeAd(@Nullable ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        paidListener = null;
    }

    /** Test control, not in the real API: fires the paid event on the listener set now, if any. */
    public void firePaidEvent(@NonNull AdValue value) {
        if (paidListener != null) {
            paidListener.onPaidEvent(value);
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }
}
