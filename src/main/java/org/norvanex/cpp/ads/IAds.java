/*
 * Defines the contract an ad backend meets so that AdsJniHelper can drive banner, interstitial,
 * rewarded and native ads. AdsJniHelper calls initWithActivity on a new thread and calls the show
 * and remove methods on the UI thread.
 */
package org.norvanex.cpp.ads;

import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.ResizeLayout;

public interface IAds {
    int getBannerHeightPixels();

    void initWithActivity(NorvanexActivity activity, ResizeLayout resizeLayout);

    boolean isBannerAdsLoaded();

    boolean isInterstitialAdsLoaded();

    boolean isNativeAdsLoaded();

    boolean isRewardAdsLoaded();

    void loadBannerAds();

    void loadInterstitialAds();

    void loadNativeAds();

    void loadRewardAds();

    void removeBannerAds();

    void showBannerAds(boolean visible);

    void showInterstitialAds();

    void showNativeAds(boolean isReward);

    void showRewardAds(boolean playAfterBreak);
}
