// Stand-in for Google Mobile Ads (not the real SDK): a rewarded ad that loads and shows on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;


public abstract class RewardedAd {
    /** The reward every show gives: amount 1 of type "coins". */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @NonNull
        @Override
        public String getType() {
            return "coins";
        }
    };

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers on the main thread: a new ad, or the test load error set on MobileAds. */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull RewardedAdLoadCallback loadCallback) {
        MobileAds.answerLoad(info -> loadCallback.onAdLoaded(new RewardedAd(adUnitId, info) {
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
     * otherwise showed, impression, the paid event (if a test paid value is set), the reward and
     * the dismissal, unless the test holds the dismissal back.
     */
    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener rewardListener) {
        MobileAds.showFullScreen(callback, paidListener, () -> rewardListener.onUserEarnedReward(REWARD));
    }
}
