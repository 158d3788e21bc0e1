// Stand-in for Google Mobile Ads (not the real SDK): where a custom-event banner reports its events.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
