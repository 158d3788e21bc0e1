// Stand-in for Google Mobile Ads (not the real SDK): an interstitial that loads and shows on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;


public abstract class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers on the main thread: a new ad, or the test load error set on MobileAds. */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull InterstitialAdLoadCallback loadCallback) {
        MobileAds.answerLoad(info -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId, info) {
        }), loadCallback::onAdFailedToLoad);
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * On the main thread: onAdFailedToShowFullScreenContent if MobileAds has a test show error;
     * otherwise showed, impression, the paid event (if a test paid value is set) and the
     * dismissal, unless the test holds the dismissal back.
     */
    public void show(@NonNull Activity activity) {
        MobileAds.showFullScreen(callback, paidListener, null);
    }
}
