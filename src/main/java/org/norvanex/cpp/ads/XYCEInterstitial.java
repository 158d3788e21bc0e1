/*
 * Wraps InterstitialAd for the custom-event interstitial interface. requestInterstitialAd keeps
 * the listener and context, then loads an ad. On success it stores the ad and reports it loaded,
 * and on failure it reports the error and clears the ad. showInterstitial attaches a full-screen
 * callback that maps dismiss to onAdClosed and show to onAdOpened, then displays the ad. A
 * successful request must come before the show, and the context passed to the request must be an
 * Activity for the cast in showInterstitial to succeed.
 */
package org.norvanex.cpp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom-event interstitial: loads a full-screen ad for the unit id in serverParameter and reports load, open
 * and close to the mediation listener.
 */
public class XYCEInterstitial implements CustomEventInterstitial {

    /**
     * Replaced on each request. The callbacks read it through the getter at call time, so they
     * always report to the latest listener.
     */
    private CustomEventInterstitialListener mEventInterstitialListener;
    private static String TAG = "AdmobAdsDelegate.XYCEInterstitial2000";
    private InterstitialAd mInterstitialAd;
    /**
     * Kept only so that showInterstitial can cast it to the Activity needed by show.
     */
    private Context mContext;

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd = null;
        }
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        this.mEventInterstitialListener = customEventInterstitialListener;
        this.mContext = context;
        InterstitialAd.load(context, serverParameter, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialAd(interstitialAd);
                getEventInterstitialListener().onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                getEventInterstitialListener().onAdFailedToLoad(loadAdError);
                // Clears any ad stored earlier, so a later showInterstitial does nothing.
                setInterstitialAd(null);
            }
        });
    }

    @Override
    public void showInterstitial() {
        // With no loaded ad, this returns quietly and tells the listener nothing.
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    getEventInterstitialListener().onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    getEventInterstitialListener().onAdOpened();
                }

                // Failures to show and impressions are not passed on to the listener.
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            this.mInterstitialAd.show((Activity)mContext);
        }
    }

    /**
     * Package-private accessors through which the anonymous callbacks reach this instance's
     * fields.
     */
    CustomEventInterstitialListener getEventInterstitialListener() {
        return this.mEventInterstitialListener;
    }

    void setInterstitialAd(InterstitialAd interstitialAd) {
        this.mInterstitialAd = interstitialAd;
    }
}
