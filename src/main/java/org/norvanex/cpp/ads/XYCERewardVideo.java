/*
 * Implements the mediation Adapter API for rewarded ads backed by RewardedAd. initialize accepts
 * only an Activity context and at least one rewarded configuration. loadRewardedAd reads the ad
 * unit id from the server parameters and loads the ad. On success it stores the ad and keeps the
 * MediationRewardedAdCallback returned when this adapter is reported via onSuccess. showAd then
 * relays full-screen and reward events to that callback. showAd relies on a successful load before
 * it, because the event callback is only set there.
 */
package org.norvanex.cpp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class XYCERewardVideo extends Adapter implements MediationRewardedAd {
    /**
     * The server-parameter key under which both initialize and loadRewardedAd look up the ad unit
     * id.
     */
    private static final String SAMPLE_AD_UNIT_KEY = "parameter";

    private static String TAG = "AdmobAdsDelegate.XYCERewardVideo";
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mMediationAdLoadCallback;
    private RewardedAd mRewardedAd;
    private MediationRewardedAdCallback mediationRewardedAdCallback;
    private InitializationCompleteCallback initializationCallback;
    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback completionCallback,
            List<MediationConfiguration> mediationConfigurations) {
        // A non-Activity context fails at once and returns before the callback is stored.
        if (!(context instanceof Activity)) {
            completionCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }

        // Collect the ad unit ids of the rewarded configurations.
        List<String> adUnitIds = new ArrayList<>();
        // For configurations [REWARDED with parameter "a", BANNER], the list becomes ["a"] and
        // initialization succeeds. If no configuration is REWARDED, it stays empty and
        // initialization fails. A missing key adds null, since Bundle.getString returns null,
        // which still counts as an entry.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                adUnitIds.add(configuration.getServerParameters().getString(SAMPLE_AD_UNIT_KEY));
            }
        }
        // Only whether the list is empty decides the outcome, and the ids are not kept.
        if (adUnitIds.isEmpty()) {
            completionCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
        } else {
            completionCallback.onInitializationSucceeded();
        }

        // Reached after both success and failure here, but not after the early return above.
        initializationCallback = completionCallback;
    }


    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Stored so that the anonymous load callback can reach it through the getter.
        mMediationAdLoadCallback = mediationAdLoadCallback;
        Bundle bundle = mediationRewardedAdConfiguration.getServerParameters();
        String adUnitId = bundle.getString(SAMPLE_AD_UNIT_KEY);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads with the configuration's context, not the one given to initialize.
        RewardedAd.load(mediationRewardedAdConfiguration.getContext(), adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        // The ad is stored first, then onSuccess hands back the callback through
                        // which showAd reports events.
                        setRewardedAd(rewardedAd);
                        setMediationRewardedAdCallback(getMediationAdLoadCallback().onSuccess(XYCERewardVideo.this));
                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears any earlier ad before reporting failure, so showAd becomes a
                        // no-op.
                        setRewardedAd(null);
                        getMediationAdLoadCallback().onFailure(loadAdError);
                    }
                });
    }

    @Override
    public void showAd(Context context) {
        // With no loaded ad, nothing is shown and mediation is not told.
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    getMediationRewardedAdCallback().onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    getMediationRewardedAdCallback().onAdFailedToShow(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    getMediationRewardedAdCallback().reportAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // One show event reports both opened and video start.
                    getMediationRewardedAdCallback().onAdOpened();
                    getMediationRewardedAdCallback().onVideoStart();
                }
            });
            // The context must be an Activity for this cast. When a reward is earned, completion
            // is reported first and then the reward item.
            mRewardedAd.show((Activity)context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    getMediationRewardedAdCallback().onVideoComplete();
                    getMediationRewardedAdCallback().onUserEarnedReward(rewardItem);
                }
            });
        }
    }

    /**
     * This method and getVersionInfo report the same fixed version triple.
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(19, 7, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(19,7,0);
    }

    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> getMediationAdLoadCallback() {
        return mMediationAdLoadCallback;
    }
    private MediationRewardedAdCallback getMediationRewardedAdCallback() {
        return mediationRewardedAdCallback;
    }

    private void setRewardedAd(RewardedAd rewardedAd) {
        this.mRewardedAd = rewardedAd;
    }

    /**
     * Receives the value returned by onSuccess, and every showAd event goes through it.
     */
    private void setMediationRewardedAdCallback(MediationRewardedAdCallback rewardedAdCallback) {
        this.mediationRewardedAdCallback = rewardedAdCallback;
    }
}
