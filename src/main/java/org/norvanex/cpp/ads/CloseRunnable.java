/*
 * Runs when a native ad's close button is tapped: it destroys and clears the ad and removes its
 * view. It then reports success to the rewarded or interstitial close callback, clears both ready
 * flags and posts the next load round.
 */
package org.norvanex.cpp.ads;

import android.util.Log;

class CloseRunnable implements Runnable {
    final CloseClickListener listener;

    CloseRunnable(CloseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.e("AdmobAds", "Native onAdClosed");
        listener.ads.getNativeAd().destroy();
        listener.ads.setNativeAd(null);
        listener.ads.mFrameLayout.removeView(listener.view);

        if (listener.ads.isNativeRewardAds()) {
            AdsJniHelper.closeRewardAds(0, "ok");
        } else {
            AdsJniHelper.closeInterstitialAds(0, "ok");
        }

        listener.ads.setRewardAdsReadyState(false);
        listener.ads.setInterstitialAdsReadyState(false);
        listener.ads.delayLoadAds();
    }
}
