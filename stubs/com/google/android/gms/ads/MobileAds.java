// Stand-in for Google Mobile Ads (not the real SDK): SDK entry point, plus static test controls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class MobileAds {
    private static final String DEFAULT_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static LoadAdError loadError;
    private static AdError showError;
    private static AdValue paidValue;
    private static String adapterClassName = DEFAULT_ADAPTER;
    private static boolean holdBackDismissal;
    private static Runnable heldDismissal;

    private MobileAds() {
    }

    /** Completes on the main thread with one READY adapter status. */
    public static void initialize(@NonNull Context context, @Nullable OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            AdapterStatus status = new AdapterStatus() {
                @Override
                public State getInitializationState() {
                    return State.READY;
                }

                @Override
                public String getDescription() {
                    return "Stand-in ready";
                }
            };
            Map<String, AdapterStatus> map = new HashMap<>();
            map.put("com.google.android.gms.ads.MobileAds", status);
            listener.onInitializationComplete(() -> map);
        });
    }

    public static void setRequestConfiguration(@NonNull RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }


    /** Test control, not in the real API: loads fail with this error; null makes them fill. */
    public static void setTestLoadError(@Nullable LoadAdError error) {
        loadError = error;
    }


    /** Test control, not in the real API: full-screen shows fail with this error; null makes them show. */
    public static void setTestShowError(@Nullable AdError error) {
        showError = error;
    }


    /** Test control, not in the real API: value of the paid event fired on show/impression; null fires none. */
    public static void setTestPaidValue(@Nullable AdValue value) {
        paidValue = value;
    }

    /** Test control, not in the real API: the paid value, or null. */
    @Nullable
    public static AdValue getTestPaidValue() {
        return paidValue;
    }

    /** Test control, not in the real API: mediation adapter class name of new fills; null restores the AdMob one. */
    public static void setTestAdapterClassName(@Nullable String className) {
        adapterClassName = className == null ? DEFAULT_ADAPTER : className;
    }

    /**
     * Stand-in internal, not in the real API: answers a load on the main thread, failing with the
     * test load error if one is set, else filling with a new ResponseInfo (fresh response id, the
     * test adapter class name).
     */
    public static void answerLoad(@NonNull Consumer<ResponseInfo> fill, @NonNull Consumer<LoadAdError> fail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadError != null) {
                fail.accept(loadError);
            } else {
                fill.accept(new ResponseInfo(UUID.randomUUID().toString(), adapterClassName));
            }
        });
    }

    /**
     * Test control, not in the real API: when true, full-screen shows run every step but the
     * dismissal (rewarded ads still give the reward); dismissHeldBackAd() sends it later.
     */
    public static void setTestHoldBackDismissal(boolean hold) {
        holdBackDismissal = hold;
    }


    /**
     * Stand-in internal, not in the real API: a full-screen show, on the main thread.
     * onAdFailedToShowFullScreenContent if a test show error is set; otherwise showed, impression,
     * the paid event (if a test paid value is set), the reward (rewarded ads only) and the
     * dismissal, unless the test holds the dismissal back.
     */
    public static void showFullScreen(@Nullable FullScreenContentCallback callback,
                                      @Nullable OnPaidEventListener paidListener, @Nullable Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showError != null) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(showError);
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidValue != null && paidListener != null) {
                paidListener.onPaidEvent(paidValue);
            }
            if (reward != null) {
                reward.run();
            }
            Runnable dismiss = () -> {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            };
            if (holdBackDismissal) {
                heldDismissal = dismiss;
            } else {
                dismiss.run();
            }
        });
    }

    /**
     * Test control, not in the real API: posts the latest held-back dismissal to the main thread.
     * Returns false if none is held.
     */
    public static boolean dismissHeldBackAd() {
        Runnable dismissal = heldDismissal;
        heldDismissal = null;
        if (dismissal == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(dismissal);
        return true;
    }

    /** Test control, not in the real API: clears every test control and the request configuration. */
    public static void resetTestControls() {
        requestConfiguration = new RequestConfiguration.Builder().build();
        loadError = null;
        showError = null;
        paidValue = null;
        adapterClassName = DEFAULT_ADAPTER;
        holdBackDismissal = false;
        heldDismissal = null;
    }
}
