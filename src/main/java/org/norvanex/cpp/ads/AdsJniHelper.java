/*
 * Connects native game code to a pluggable IAds backend through static state shared by every
 * method. init stores the activity, layout and backend, or reports failure to native code, and
 * initAds then starts the backend on a new thread. Calls coming from native code that touch views
 * are posted to the UI thread. Completion, show and close events from the backend are posted to
 * the GL thread before they reach the native callbacks. init must succeed before the other methods
 * run, because most of them use mActivity or mAds directly.
 */
package org.norvanex.cpp.ads;

import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.ResizeLayout;

public class AdsJniHelper {
    static String TAG = "AdsJniHelper";
    private static NorvanexActivity mActivity;
    private static IAds mAds;
    /**
     * Starts true and is only ever assigned true, so every mAlready guard below passes and only
     * the null checks beside it can block a call.
     */
    private static boolean mAlready = true;
    private static ResizeLayout mLayout;

    /**
     * If any argument is null, this reports code 1 "fail" and keeps whatever was stored before.
     * Otherwise it stores all three and sends no signal, because success is reported separately
     * through initAdsCompleted.
     */
    public static void init( NorvanexActivity activity, ResizeLayout resizeLayout, IAds ads) {
        if ( activity == null || resizeLayout == null || ads == null ) {
            // Runs on the caller's thread, unlike the success report, which is posted to the GL
            // thread.
            onInitAdsCompleted(1, "fail");
        } else {
            mActivity = activity;
            mLayout = resizeLayout;
            mAds = ads;
        }
    }

    /**
     * Does nothing unless init stored all three objects, and runs initWithActivity off the calling
     * thread so the caller returns at once.
     */
    public static void initAds() {
        if ( mActivity != null && mLayout != null && mAds != null ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads through the getters when the thread runs, so it sees whatever the
                    // fields hold at that moment.
                    getAds().initWithActivity(getActivity(), getLayout());
                }
            }).start();
        }
    }

    /**
     * Posts code 0 "ok" to the GL thread so native code receives it on its render thread, and
     * needs mActivity to be set.
     */
    public static void initAdsCompleted() {
        mAlready = true;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInitAdsCompleted(0, "ok");
            }
        });
    }

    /**
     * The result comes from the backend, which must already be set by init.
     */
    public static boolean isBannerAdsLoaded() {
        return mAlready && mAds.isBannerAdsLoaded();
    }

    public static boolean isInterstitialAdsLoaded() {
        return mAlready && mAds.isInterstitialAdsLoaded();
    }

    public static boolean isRewardAdsLoaded() {
        return mAlready && mAds.isRewardAdsLoaded();
    }

    /**
     * Loading runs on the caller's thread, while showing and removing are posted to the UI thread.
     */
    public static void loadBannerAds() {
        if (mAlready && mAds != null) {
            mAds.loadBannerAds();
        }
    }

    public static void loadInterstitialAds() {
        if (mAlready && mAds != null) {
            mAds.loadInterstitialAds();
        }
    }

    public static void loadRewardAds() {
        if (mAlready && mAds != null) {
            mAds.loadRewardAds();
        }
    }

    /**
     * Posted to the UI thread because Android views may only be changed there.
     */
    public static void removeBannerAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsJniHelper.getAds().removeBannerAds();
                }
            });
        }
    }

    public static void showBannerAds(final boolean show) {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsJniHelper.getAds().showBannerAds(show);
                }
            });
        }
    }

    /**
     * Relays the banner-shown event from the backend to native code on the GL thread.
     */
    public static void showBannerCompleted() {
        mAlready = true;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBannerAdsShowed();
            }
        });
    }

    public static void showInterstitialAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsJniHelper.getAds().showInterstitialAds();
                }
            });
        }
    }

    public static void showRewardAds(final boolean show) {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsJniHelper.getAds().showRewardAds(show);
                }
            });
        }
    }

    /**
     * The body is empty, so the flag has no effect here.
     */
    public static void setTestMode(boolean testMode)
    {

    }

    /**
     * This getter and the two below are package-private accessors that the Runnables use to read
     * the static fields.
     */
    static NorvanexActivity getActivity() {
        return mActivity;
    }

    static IAds getAds() {
        return mAds;
    }

    static ResizeLayout getLayout() {
        return mLayout;
    }

    public static void closeInterstitialAds(final int code, final String msg) {
        // final lets the Runnable capture code and msg, which reach native code unchanged.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialAdsClosed(code, msg);
            }
        });
    }

    /**
     * Does the same relay as closeInterstitialAds, this time for rewarded ads.
     */
    public static void closeRewardAds(final int code, final String msg) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardAdsClosed(code, msg);
            }
        });
    }

    /**
     * Calls the backend directly on the caller's thread and needs mAds to be set.
     */
    public static int getBannerHeightPixels()
    {
        return mAds.getBannerHeightPixels();
    }

    public static native boolean getRemoveAdsState();

    /**
     * Passes the adapter name through unchanged to native code on the GL thread.
     */
    public static void interstitialAdsShowed(final String adapter) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdsJniHelper.onInterstitialAdsShowed(adapter);
            }
        });
    }

    public static native void onAdsClicked(String str);

    /**
     * The private natives can only be reached through this class's relay methods. The public ones
     * can also be called directly.
     */
    private static native void onBannerAdsShowed();

    private static native void onInitAdsCompleted(int code, String msg);

    private static native void onInterstitialAdsClosed(int code, String msg);

    public static native void onInterstitialAdsShowed(String adapter);

    public static native void onRewardAdsChangeState();

    private static native void onRewardAdsClosed(int code, String msg);

    public static native void onRewardAdsShowed(String adapter);

    public static void rewardAdsShowed(final String adapter) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdsJniHelper.onRewardAdsShowed(adapter);
            }
        });
    }
}
