/*
 * Adapts a Google Mobile Ads AdView to the custom-event banner interface. requestBannerAd builds
 * the view, sizes it, starts the load and attaches a listener that relays the view's events. The
 * view is kept in a field so that the loaded callback can hand it to mediation and onDestroy can
 * release it.
 */
package org.norvanex.cpp.ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Custom-event banner: loads an AdView for the ad unit id passed in serverParameter and forwards its
 * events to the mediation listener.
 */
public class XYCEBanner implements CustomEventBanner {

    private final String TAG = "AdmobAdsDelegate.XYCEBanner2000";

    /**
     * Stays null until the first request, and each request replaces it with a new view.
     */
    private AdView bannerView;

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (null != bannerView) {
            bannerView.destroy();
        }
    }

    @Override
    public void requestBannerAd(Context context,final CustomEventBannerListener listener, String serverParameter, AdSize size,MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        bannerView = new AdView(context);
        bannerView.setAdUnitId(serverParameter);
        // Copies only the width and height into a fresh AdSize.
        bannerView.setAdSize(new AdSize(size.getWidth(),size.getHeight()));
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerView.loadAd(adRequest);
        AdListener adListener = new AdListener(){
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                listener.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            // Impressions are not passed on to the mediation listener.
            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {
                // Hands over the loaded view itself, which mediation then displays.
                listener.onAdLoaded(bannerView);
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        };
        bannerView.setAdListener(adListener);
    }
}
