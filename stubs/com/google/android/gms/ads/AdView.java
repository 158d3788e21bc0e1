// Stand-in for Google Mobile Ads (not the real SDK): a banner view that fills or fails on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public void setAdSize(@NonNull AdSize adSize) {
        this.adSize = adSize;
    }

    @Nullable
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Answers on the main thread with the listeners set at that time: onAdLoaded, onAdImpression
     * and the paid event (if MobileAds has a test paid value), or onAdFailedToLoad. A destroyed
     * view gets no answer.
     */
    public void loadAd(@NonNull AdRequest adRequest) {
        MobileAds.answerLoad(info -> {
            if (destroyed) {
                return;
            }
            responseInfo = info;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (adListener != null && !destroyed) {
                adListener.onAdImpression();
            }
            AdValue value = MobileAds.getTestPaidValue();
            if (value != null && paidListener != null && !destroyed) {
                paidListener.onPaidEvent(value);
            }
        }, error -> {
            if (destroyed) {
                return;
            }
            responseInfo = null;
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
