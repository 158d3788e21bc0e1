/*
 * Drives Google Mobile Ads banner, interstitial, rewarded and native formats for a host activity
 * and reports results to native code through AdsJniHelper. Loading goes one format at a time
 * through delayLoadAds: each load callback, success or failure, calls it again, and each delayed
 * run starts at most one pending format in round-robin order. Per format, three flag groups gate
 * the flow: allow (a caller asked for it), ready (an ad is held) and wait (a request is in
 * flight). On devices that UtilsDeleagte reports as low, interstitial and rewarded loads and shows
 * go to a single native ad. That ad appears in an inflated overlay whose close button shows after
 * a countdown. Full-screen shows hold mWaitShowing until the ad's own callback closes them, and
 * outcomes reach native code as a numeric status plus a short text.
 */
package org.norvanex.cpp.ads;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pop.bubbleshooter.gem.classic.games.R;
import com.shxy.gamesdk.Adjust.AdjustSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.norvanex.cpp.utils.TaichiDelegate;
import org.norvanex.cpp.utils.UtilsDeleagte;
import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.NorvanexEngine;
import org.norvanex.lib.ResizeLayout;

public class AdmobAds implements IAds{
    private final String TAG = "AdmobAds";
    /**
     * Index of the format the next scheduling round checks first: 0 banner, 1 interstitial, 2
     * rewarded; mMaxAdsTypeCount is the modulus that wraps it.
     */
    private int mNextAdsType                    = 0;
    private final int mMaxAdsTypeCount          = 3;
    /**
     * Set just before a low-device native load or show, so the native callbacks and the close path
     * know whether the native ad stands in for a rewarded (true) or an interstitial (false) ad.
     */
    private boolean mIsNativeRewardAds          = false;

    protected NorvanexActivity mActivity           = null;
    protected FrameLayout mFrameLayout          = null;

    private int mBannerHeightPixels             = 0;

    /**
     * Ready flags mean a loaded ad is held. For rewarded it is set only once a second ad fills the
     * spare slot, so delayLoadAds keeps requesting rewarded ads until both slots are full.
     */
    private boolean mBannerAdsReadyState        = false;
    private boolean mInterstitalAdsReadyState   = false;
    private boolean mRewardAdsReadyState        = false;

    /**
     * Set when a caller asks for a format through its load method; delayLoadAds starts no load for
     * a format whose allow flag is false.
     */
    private boolean mBannerAdsAllowState        = false;
    private boolean mInterstitalAdsAllowState   = false;
    private boolean mRewardAdsAllowState        = false;

    /**
     * True while a request for that format is in flight. While any of the three is set,
     * delayLoadAds returns without posting, so each load callback clears its flag before calling
     * delayLoadAds again.
     */
    private boolean mWaitBannerAdsLoading       = false;
    private boolean mWaitInterstitalAdsLoading  = false;
    private boolean mWaitRewardAdsLoading       = false;

    /**
     * True from the start of a full-screen show until its dismiss or fail callback; it makes
     * isInterstitialAdsLoaded and isRewardAdsLoaded report false and blocks a second show.
     */
    private boolean mWaitShowing                = false;
    /**
     * mEarnRewardState records whether the current rewarded show granted its reward; the handler
     * and runnable below hold the pending fallback timer so removeEarnRewardDelay can cancel it.
     */
    private boolean mEarnRewardState            = false;
    Handler mEarnRewardHandler                  = null;
    Runnable mEarnRewardRunnable                = null;
    /**
     * Written only by the reward listener: true for a real reward item, false when the timed
     * fallback passes null.
     */
    boolean mRewardNormalClosed                 = true;
    /**
     * Visibility requested by callers, kept even while no banner view exists, so a view created
     * later starts in the same state.
     */
    private boolean mBannerVisible              = true;

    //正式广告
    private List<String> mBannerIds             = new ArrayList<>(Arrays.asList(
            "BANNER_AD_UNIT_ID"));
    private List<String> mInterstitialIds       = new ArrayList<>(Arrays.asList(
            "INTERSTITIAL_AD_UNIT_ID"));
    /**
     * The rewarded list holds two unit ids; the constructor picks the starting one at random.
     */
    private List<String> mRewardIds             = new ArrayList<>(Arrays.asList(
            "REWARDED_AD_UNIT_ID_1",
            "REWARDED_AD_UNIT_ID_2"));

    private List<String> mNativeIds             = new ArrayList<>(Arrays.asList(
            "NATIVE_AD_UNIT_ID"));

    /**
     * Each index picks the unit id for the next request of its format and advances modulo the list
     * size after every request. The banner and interstitial indexes reset to 0 on success, so
     * after a failure the next id is tried; the rewarded index keeps rotating. With one id,
     * (0+1)%1 = 0, so the same id is always used.
     */
    private int mBannerIdx                      = 0;
    private int mInterstitialIdx                = 0;
    private int mRewardIdx                      = 0;

    private AdView bannerView                   = null;
    private InterstitialAd mInterstitialAd      = null;
    private AdLoader mAdLoader                  = null;
    private NativeAd mNativeAd                  = null;
    /**
     * Two rewarded slots: mRewardedAd is the one shown next, and mRewardedAdNext is a preloaded
     * spare that is promoted when the current one is dismissed or fails to show.
     */
    private RewardedAd mRewardedAd              = null;
    private RewardedAd mRewardedAdNext          = null;


    /**
     * Starts the rewarded rotation at a random unit; with two ids, nextInt(2) gives 0 or 1.
     */
    public AdmobAds(){
        Random rand = new Random();
        mRewardIdx = rand.nextInt(mRewardIds.size());
    }

    /**
     * Last interstitial load or show error, formatted as "load[code]message" or
     * "show[code]message" and cut to 80 characters, reported when a show finds no ad. Being
     * static, it is shared by all instances.
     */
    static private String interstitialFailReason = "not_ready";

    /**
     * Does nothing while any format is loading. The callback that ends that load calls here again,
     * so requests stay one at a time across formats. Package-private so CloseRunnable can start
     * the next load after a native ad closes.
     */
    void delayLoadAds(){
        if (mWaitBannerAdsLoading || mWaitInterstitalAdsLoading || mWaitRewardAdsLoading){
            return;
        }

        // Posted to the main looper with a 10-second delay, so the flags are read when the
        // runnable runs, not when it was posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null){
                    return;
                }

                int index = mNextAdsType;
                boolean bStart = false;
                // Tries each format at most once, starting from mNextAdsType and wrapping modulo
                // 3, and starts the first that is allowed but not ready. Example: start 2 with
                // rewarded ready and banner allowed but not ready; index 2 is skipped, wraps to 0,
                // and the banner starts.
                for (int i=0; i < mMaxAdsTypeCount; ++i){
                    if (index == 0 && mBannerAdsAllowState && !mBannerAdsReadyState){
                        startLoadBannerAds();
                        bStart = true;
                        break;
                    }
                    else if (index == 1 && mInterstitalAdsAllowState && !mInterstitalAdsReadyState){
                        startLoadInterstitalAds();
                        bStart = true;
                        break;
                    }
                    else if(index == 2 && mRewardAdsAllowState && !mRewardAdsReadyState){
                        startLoadRewardAds();
                        bStart = true;
                        break;
                    }

                    index++;index%= mMaxAdsTypeCount;
                }
                // After a start, the next round begins after the started format: in that example
                // index 0 gives mNextAdsType 1. If nothing started, the loop ran three times and
                // index is back where it began, so the start point moves on by one.
                mNextAdsType = (index+1)%mMaxAdsTypeCount;
                if (!bStart){
                    Log.d(TAG, "all ads already load finish!111");
                    Log.d(TAG, "mNextAdsType:" + mNextAdsType +
                            "|mBannerAdsAllowState:"+mBannerAdsAllowState+"|mBannerAdsReadyState:"+mBannerAdsReadyState +
                            "|mInterstitalAdsAllowState:" + mInterstitalAdsAllowState + "|mInterstitalAdsReadyState:" + mInterstitalAdsReadyState +
                            "|mRewardAdsAllowState:"+mRewardAdsAllowState+"|mRewardAdsReadyState:"+mRewardAdsReadyState);
                }
            }

        },10000);
    }

    /**
     * Needs mActivity. Computes an anchored adaptive banner size for the full screen width and
     * records its height in pixels for getBannerHeightPixels. Example: 1080 px at density 2.75
     * gives a 392 dp width, and a returned height of 61 dp becomes 167 px after truncation.
     */
    private AdSize getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        AdSize currentOrientationAnchoredAdaptiveBannerAdSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);

        mBannerHeightPixels = (int)(currentOrientationAnchoredAdaptiveBannerAdSize.getHeight() * density);

        return currentOrientationAnchoredAdaptiveBannerAdSize;
    }

    /**
     * Revenue values for rewarded ads, keyed by response id; the paid-event listener stores them
     * and onUserEarnedReward reports and removes them.
     */
    Map<String,AdValue> adValueMap = new HashMap<>();

    /**
     * Shortens a mediation adapter class name to the text after the last dot, cut before its last
     * "Adapter". Example: "a.b.SampleAdapter" gives "Sample". A name with no dot, or with no
     * "Adapter" after it, gives "unknow".
     */
    private String getAdapterName(String adapterClassName){
        int last = adapterClassName.lastIndexOf(".");
        if (last > -1){
            String adapterName = adapterClassName.substring(last+1);
            int sub = adapterName.lastIndexOf("Adapter");
            if (sub > -1){
                adapterName = adapterName.substring(0,sub);
                return adapterName;
            }
        }
        return "unknow";
    }

    /**
     * Each of these four lookups reads the mediation adapter class from the ad's response info and
     * shortens it with getAdapterName.
     */
    private String getBannerAdAdapterName(AdView adView){
        return getAdapterName(adView.getResponseInfo().getMediationAdapterClassName());
    }

    private String getInterstitalAdAdapterName(InterstitialAd interstitialAd){
        return getAdapterName(interstitialAd.getResponseInfo().getMediationAdapterClassName());
    }

    private String getNativeAdAdapterName(NativeAd nativeAd){
        return getAdapterName(nativeAd.getResponseInfo().getMediationAdapterClassName());
    }

    private String getRewardAdAdapterName(RewardedAd rewardedAd){
        return getAdapterName(rewardedAd.getResponseInfo().getMediationAdapterClassName());
    }

    /**
     * Logs a load or show event through UtilsDeleagte with the format, the device brand and model,
     * available and total memory, and the adapter name.
     */
    private void logAdsEvent(final String event,final String format,final String adapter){
        Bundle bundle = new Bundle();
        bundle.putString("format",format);
        bundle.putString("brand",Build.BRAND);
        bundle.putString("devices",Build.DEVICE);
        bundle.putDouble("avalid_mem", UtilsDeleagte.getInstance().getAvaildMemony());
        bundle.putDouble("total_mem",UtilsDeleagte.getInstance().getTotalMemony());
        bundle.putString("adapter", adapter);

        UtilsDeleagte.getInstance().logEvent(event,bundle);
    }

    /**
     * Cancels a pending reward fallback and clears both fields so a later show can arm a new one;
     * with nothing armed it does nothing.
     */
    private void removeEarnRewardDelay(){
        if(mEarnRewardHandler != null && mEarnRewardRunnable != null) {
            mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
            mEarnRewardHandler = null;
            mEarnRewardRunnable = null;
        }
    }

    /**
     * Every load builds a fresh banner view. An existing one first has its listener removed and is
     * detached and destroyed, so callbacks from the old view no longer reach this object.
     */
    private void startLoadBannerAds(){
        if (mWaitBannerAdsLoading){
            Log.d(TAG, "startLoadBannerAds Fail: mWaitBannerAdsLoading = true");
            return;
        }
        Log.d(TAG,"startLoadBannerAds");

        if(bannerView != null) {
            bannerView.setAdListener(null);
            mFrameLayout.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }

        // Re-Create the adView
        bannerView = new AdView(mActivity);

        // Mark the banner as loading
        mWaitBannerAdsLoading = true;

        // Update banner view if frist create
        showBannerAds(mBannerVisible);

        // Set the adSize and adUnitId for the AdView.

        bannerView.setAdSize(getAdSize());
        // Uses the current unit id, then advances the index; onAdLoaded resets it to 0.
        bannerView.setAdUnitId(mBannerIds.get(mBannerIdx));
        mBannerIdx = (mBannerIdx+1)%mBannerIds.size();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed centered at the bottom of the frame layout.
        params.gravity = Gravity.CENTER|Gravity.BOTTOM;
        bannerView.setLayoutParams(params);

        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, "onBannerAdLoadFailed:" + loadAdError);
                // The wait flag must be cleared first, or delayLoadAds would return without
                // posting the retry.
                setWaitBannerAdsLoading(false);
                logAdsEvent("Ad_Load_fail","banner","unknown");
                logAdFailEvent("ad_load_fail", "Banner", loadAdError.getCode(), loadAdError.getMessage());
                delayLoadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onBannerAdLoaded:");

                // Re-display banner view if previous is exist
                showBannerAds(isBannerVisible());

                // Notity cpp call back function have finish slow operate
                AdsJniHelper.showBannerCompleted();
                // Mark the banner as ready
                setBannerAdsReadyState(true);

                // Success sends the next banner request back to the first unit id.
                setBannerIdx(0);

                setWaitBannerAdsLoading(false);
                logAdsEvent("Ad_Load_seccuess","banner",getBannerAdAdapterName(bannerView));
                delayLoadAds();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "banner onAdOpened:");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                ResponseInfo responseInfo = getBannerView().getResponseInfo();
                Log.d(TAG, "banner onAdImpression: id" + Objects.requireNonNull(responseInfo).getResponseId());
                UtilsDeleagte.getInstance().logEventName("ad_banner_impression");
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "banner onAdsClicked");
                super.onAdClicked();
            }
        });

        // Add adView to frame layout
        mFrameLayout.addView(bannerView);

        // Paid events go both to TaichiDelegate and to doPaidEvent; the adapter name is read from
        // the bannerView field when the event fires.
        bannerView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, "banner");
                doPaidEvent(adValue,getBannerAdAdapterName(bannerView));
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        logAdsEvent("Ad_Load_start","banner","unknown");
    }

    private void startLoadInterstitalAds(){
        if (UtilsDeleagte.getInstance().isLowDevice()){
            mIsNativeRewardAds = false;
            loadNativeAds();
            return;
        }

        if (mWaitInterstitalAdsLoading){
            Log.d(TAG, "startLoadInterstitalAds Fail: mWaitInterstitalAdsLoading = true");
            return;
        }

        Log.d(TAG, "startLoadInterstitalAds");
        AdRequest adRequest = new AdRequest.Builder().build();

        // Picks the current unit id and advances the index before the request; success resets it
        // to 0.
        String media = mInterstitialIds.get(mInterstitialIdx);
        mInterstitialIdx = (mInterstitialIdx+1)%mInterstitialIds.size();

        setWaitInterstitialAdsLoading(true);
        logAdsEvent("Ad_Load_start","interstitial","unknown");

        InterstitialAd.load(mActivity,media, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.

                final String adapter = getInterstitalAdAdapterName(interstitialAd);
                setInterstitialAd(interstitialAd);

                getInterstitialAd().setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, "interstitial");
                        doPaidEvent(adValue, adapter);
                    }
                });

                ResponseInfo responseInfo = getInterstitialAd().getResponseInfo();
                Log.i(TAG, "InterstitialAd.onAdLoaded id:" + Objects.requireNonNull(responseInfo).getResponseId()+adapter);

                // Ready is set only once the ad and its revenue listener are in place; then the
                // index resets, the wait flag clears and the next round is posted.
                setInterstitialAdsReadyState(true);
                setInterstitialIdx(0);
                setWaitInterstitialAdsLoading(false);
                logAdsEvent("Ad_Load_seccuess","interstitial",getInterstitalAdAdapterName(getInterstitialAd()));
                delayLoadAds();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Kept for showInterstitialAds and cut to 80 characters: a 95-character message
                // keeps only its first 80.
                setInterstitialFailReason(String.format(Locale.US, "load[%d]%s", loadAdError.getCode(), loadAdError.getMessage()));
                if (getInterstitialFailReason().length() > 80){
                    setInterstitialFailReason(getInterstitialFailReason().substring(0, 80));
                }
                Log.i(TAG, "startLoadInterstitalAds.onAdFailedToLoad:" + loadAdError.toString());
                setInterstitialAd(null);

                setWaitInterstitialAdsLoading(false);
                logAdsEvent("Ad_Load_fail","interstitial","unknown");
                logAdFailEvent("ad_load_fail", "Full", loadAdError.getCode(), loadAdError.getMessage());
                delayLoadAds();
            }
        });
    }

    private void startLoadRewardAds(){
        if (UtilsDeleagte.getInstance().isLowDevice()){
            mIsNativeRewardAds = true;
            loadNativeAds();
            return;
        }

        if (mWaitRewardAdsLoading){
            Log.d(TAG, "startLoadRewardAds Fail: mWaitRewardAdsLoading = true");
            return;
        }

        Log.d(TAG, "startLoadRewardAds");
        AdRequest adRequest = new AdRequest.Builder().build();

        String media = mRewardIds.get(mRewardIdx);
        mRewardIdx = (mRewardIdx+1)%mRewardIds.size();

        Log.i(TAG,"startLoadRewardAds() >> uid:" + media);
        setWaitRewardAdsLoading(true);
        logAdsEvent("Ad_Load_start","rewarded","unknown");

        RewardedAd.load(mActivity,media,adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                // Cleared first, so the delayLoadAds call at the end of this callback can post the
                // next round.
                setWaitRewardAdsLoading(false);

                final String adapter = getRewardAdAdapterName(rewardedAd);
                final String responseId = Objects.requireNonNull(rewardedAd.getResponseInfo()).getResponseId();
                Log.d(TAG, "RewardedAd.onAdLoaded rid:" + responseId + " >> " + adapter);

                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // Rewarded revenue isn't reported here; it waits in adValueMap until
                        // onUserEarnedReward looks it up by this response id.
                        adValueMap.put(responseId,adValue);
                    }
                });

                // The first loaded ad fills the current slot and leaves ready false, so
                // delayLoadAds requests another. The second fills the spare slot and sets ready,
                // which stops further rewarded loads.
                if (getRewardedAd() == null){
                    setRewardedAd(rewardedAd);
                }
                else{
                    setRewardedAdNext(rewardedAd);
                    setRewardAdsReadyState(true);
                }

                logAdsEvent("Ad_Load_seccuess","rewarded", getRewardAdAdapterName(rewardedAd));
                delayLoadAds();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                UtilsDeleagte.getInstance().logDebug("RewardedAd.onAdFailedToLoad:" + media + "error:" + loadAdError.getMessage());
                Log.d(TAG, "RewardedAd.onAdFailedToLoad:" + media +"error:" + loadAdError);

                setWaitRewardAdsLoading(false);
                logAdsEvent("Ad_Load_fail","rewarded","unknown");
                logAdFailEvent("ad_load_fail", "Rewarded", loadAdError.getCode(), loadAdError.getMessage());
                delayLoadAds();
            }
        });
    }

    /**
     * Logs a Firebase Analytics event with the ad type label, error code and message; it needs
     * mActivity to get the analytics instance.
     */
    public void logAdFailEvent(String event, String place, int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("AdType", place);
        bundle.putInt("ErrorCode", code);
        bundle.putString("ErrorMessage", message);

        FirebaseAnalytics.getInstance(mActivity).logEvent(event, bundle);
    }

    @Override
    public void initWithActivity(NorvanexActivity activity, ResizeLayout frameLayout){
        // Both arguments are required; if either is null, nothing is stored and the SDK is not
        // initialized.
        if(activity == null || frameLayout == null){
            return;
        }
        this.mActivity = activity;
        this.mFrameLayout = frameLayout;

        // The first round, posted from the initialization callback, checks rewarded first.
        mNextAdsType = 2;
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Log.d(TAG, "initWithActivity.onInitializationComplete >>>>>>");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    Log.d(TAG, "initWithActivity.onInitializationComplete: " + adapterClass + ": state: " + statusMap.get(adapterClass).getInitializationState()+" desc:"+statusMap.get(adapterClass).getDescription());
                }
                // Native code is told and a scheduling round is posted once the SDK reports
                // initialization complete.
                AdsJniHelper.initAdsCompleted();
                delayLoadAds();
            }
        });

        // When the value from getSignatureSHA1 equals one of the two listed values, the md5 of the
        // device's ANDROID_ID is registered as a test device for later requests.
        String sha1 = UtilsDeleagte.getInstance().getSignatureSHA1(activity);
        if (sha1.equals("884e21bc09e229283b972f94f1bff0e598d4ef44") || sha1.equals("854a16803a49e01076f9ddfe53fc42e4b279f1c5")){
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, "ANDROID_ID:"+md5(androidId));
            List<String> testDeviceIds = Arrays.asList(md5(androidId));
            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }

    }

    @Override
    public int getBannerHeightPixels(){
        return mBannerHeightPixels;
    };

    @Override
    public boolean isInterstitialAdsLoaded(){
        // On low devices the native ad answers for both full-screen formats.
        if(UtilsDeleagte.getInstance().isLowDevice()){
            return this.isNativeAdsLoaded();
        }
        return mInterstitalAdsAllowState && mInterstitalAdsReadyState && !mWaitShowing;
    }

    @Override
    public boolean isRewardAdsLoaded(){
        if(UtilsDeleagte.getInstance().isLowDevice()){
            return this.isNativeAdsLoaded();
        }
        // Checks the current rewarded slot directly rather than the ready flag, which stays false
        // while only one ad is held.
        return mRewardAdsAllowState && mRewardedAd != null && !mWaitShowing;
    }

    @Override
    public boolean isBannerAdsLoaded(){
        return mBannerAdsAllowState && mBannerAdsReadyState;
    }

    @Override
    public boolean isNativeAdsLoaded() {
        // A native ad counts as loaded only once the loader has finished, since onNativeAdLoaded
        // ignores ads that arrive while it is still loading.
        return mAdLoader != null && mNativeAd != null && !mAdLoader.isLoading();
    }

    @Override
    public void loadBannerAds(){
        Log.d(TAG, "loadBannerAds");
        // With ads removed the allow flag stays false, so the scheduler won't load a banner.
        if (AdsJniHelper.getRemoveAdsState()) {
            Log.d(TAG, "loadBannerAds Fail: vip_remove_ads true");
            return;
        }

        mBannerAdsAllowState = true;
        // A format that is already ready needs no new round.
        if (!mBannerAdsReadyState) {
            delayLoadAds();
        }
    }

    @Override
    public void loadInterstitialAds(){
        Log.d(TAG, "loadInterstitialAds");
        if (AdsJniHelper.getRemoveAdsState()) {
            Log.d(TAG, "loadInterstitialAds Fail: vip_remove_ads true");
            return;
        }

        mInterstitalAdsAllowState = true;
        if(!mInterstitalAdsReadyState) {
            delayLoadAds();
        }
    }

    @Override
    public void loadNativeAds() {
        // Each call builds a new loader for the first native unit id and replaces any previous
        // one; it is not gated by the wait flags or the scheduler.
        mAdLoader = new AdLoader.Builder(mActivity,mNativeIds.get(0))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (getAdLoader().isLoading()) {
                            // The AdLoader is still loading ads.
                            // Expect more adLoaded or onAdFailedToLoad callbacks.
                            Log.e(TAG, "Native onNativeAdLoaded2");
                        } else {
                            // The AdLoader has finished loading ads.
                            Log.e(TAG, "Native onNativeAdLoaded");
                            setNativeAd(nativeAd);
                        }

                        logAdsEvent("Ad_Load_seccuess","native",getNativeAdAdapterName(nativeAd));
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.e(TAG, "Native onAdFailedToLoad");
                        setNativeAd(null);
                        logAdsEvent("Ad_Load_fail","native","unknown");
                        delayLoadAds();
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "Native onAdLoaded");
                        if(isNativeRewardAds()){
                            setRewardAdsReadyState(true);
                            setWaitRewardAdsLoading(false);
                        }else{
                            setInterstitialAdsReadyState(true);
                            setWaitInterstitialAdsLoading(false);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        logAdsEvent("Ad_Load_start","native","unknown");
        mAdLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadRewardAds(){
        Log.d(TAG, "loadRewardAds");
        // Unlike banner and interstitial, there is no remove-ads check here, so rewarded loading
        // is allowed for users with ads removed too.
        mRewardAdsAllowState = true;
        if(!mRewardAdsReadyState) {
            delayLoadAds();
        }
    }

    @Override
    public void removeBannerAds() {
        Log.i(TAG, "removeBannerAds");
        if(bannerView != null){
            // The allow flag is only cleared when a view exists. The destroyed view's load, if
            // any, never answers, and a later loadBannerAds needs a new view.
            mBannerAdsAllowState = false;
            mBannerAdsReadyState = false;
            mWaitBannerAdsLoading = false;
            bannerView.setAdListener(null);
            mFrameLayout.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void showBannerAds(boolean visible){
        // With ads removed, the call returns before mBannerVisible is updated.
        if (AdsJniHelper.getRemoveAdsState()) {
            Log.d(TAG, "showBannerAds Fail: vip_remove_ads true");
            return;
        }

        if(bannerView != null) {
            if (visible)
                bannerView.setVisibility(View.VISIBLE);
            else
                bannerView.setVisibility(View.GONE);
        }
        mBannerVisible = visible;
    }

    @Override
    public void showInterstitialAds() {

        // The low-device path goes straight to the native ad and skips the remove-ads check.
        if(UtilsDeleagte.getInstance().isLowDevice()){
            mIsNativeRewardAds = false;
            showNativeAds(false);
            return;
        }

        if (AdsJniHelper.getRemoveAdsState()) {
            Log.d(TAG, "showInterstitialAds Fail: vip_remove_ads true");
            // Status codes sent to closeInterstitialAds in this method: 3 remove_ads, 1 not_ready,
            // 2 show_fail, 0 ok.
            AdsJniHelper.closeInterstitialAds(3, "remove_ads");
            return;
        }

        if (mInterstitialAd == null || mWaitShowing) {
            Log.d(TAG, "showInterstitialAds Fail: mInterstitialAd = null || mWaitShowing = true");
            // The stored fail reason tells why no ad was ready; it stays "not_ready" until a load
            // or show error replaces it.
            UtilsDeleagte.getInstance().logEventNameSS("ad_fullscreen_blank","xy_ad_platform","unknow","xy_err_code",interstitialFailReason);
            AdsJniHelper.closeInterstitialAds(1, "not_ready");
            return;
        }

        Log.d(TAG, "showInterstitialAds start show");
        // Set before showing so another interstitial or rewarded show can't start while this one
        // is on screen.
        setWaitShowing(true);

        // Captured once, so the show callbacks keep this ad's adapter name after mInterstitialAd
        // is cleared.
        final String adapter = getInterstitalAdAdapterName(mInterstitialAd);
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d(TAG, "InterstitialAd.onAdDismissedFullScreenContent");

                AdsJniHelper.closeInterstitialAds(0, "ok");

                // The slot is emptied after native code is told, so the next round loads a new
                // interstitial.
                setInterstitialAd(null);
                setInterstitialAdsReadyState(false);
                setWaitShowing(false);
                delayLoadAds();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(TAG, "InterstitialAd.onAdFailedToShowFullScreenContent");
                setInterstitialFailReason(String.format(Locale.US, "show[%d]%s", adError.getCode(), adError.getMessage()));
                if (getInterstitialFailReason().length() > 80){
                    setInterstitialFailReason(getInterstitialFailReason().substring(0, 80));
                }
                UtilsDeleagte.getInstance().logEventNameSS("ad_fullscreen_blank","xy_ad_platform",adapter,"xy_err_code",getInterstitialFailReason());
                AdsJniHelper.closeInterstitialAds(2, "show_fail");

                setInterstitialAd(null);
                setInterstitialAdsReadyState(false);
                setWaitShowing(false);

                logAdsEvent("Ad_Show_fail","interstitial","unknown");
                logAdFailEvent("ad_show_fail", "Full", adError.getCode(), adError.getMessage());
                delayLoadAds();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.d(TAG, "InterstitialAd.onAdShowedFullScreenContent");
                // Increase fullscreen show times
                int fullscreen_show_count = NorvanexEngine.getIntegerForKey("ad_fullscreen_count", 0);
                fullscreen_show_count ++;
                NorvanexEngine.setIntegerForKey("ad_fullscreen_count", fullscreen_show_count);

                AdsJniHelper.interstitialAdsShowed(adapter);

                logAdsEvent("Ad_Show_seccess","interstitial",getInterstitalAdAdapterName(getInterstitialAd()));
            }
        });

        logAdsEvent("Ad_Show_start","interstitial",getInterstitalAdAdapterName(mInterstitialAd));
        this.mInterstitialAd.show(mActivity);
    }

    @Override
    public void showNativeAds(boolean isReward) {
        // With no ad, the close callback picked by mIsNativeRewardAds gets status 1 and nothing is
        // shown.
        if(mNativeAd == null){
            if(isNativeRewardAds()){
                AdsJniHelper.closeRewardAds(1, "fail");
            }else{
                AdsJniHelper.closeInterstitialAds(1, "fail");
            }
            return;
        }

        //show native add
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // Inflated without a parent and added on top of the frame layout.
        View adView = layoutInflater.inflate(R.layout.gnt_native_medium_view, null);
        mFrameLayout.addView(adView);
        // An empty click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views beneath.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final View closeBtn = adView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new CloseClickListener(this,adView));
        // The close button stays hidden until the countdown ends.
        closeBtn.setVisibility(View.GONE);

        final long countSeconds = 3;
        final TextView timeText = adView.findViewById(R.id.text_time);
        // Starts at "3s"; each tick shows the whole seconds left by integer division, so 1999 ms
        // shows "1s", and onFinish swaps the text for the close button.
        timeText.setText(String.format(Locale.ENGLISH, "%ds", countSeconds));

        new CountDownTimer(countSeconds * 1000,1000){
            @Override
            public void onFinish() {
                timeText.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.format(Locale.ENGLISH, "%ds", millisUntilFinished/1000));
            }
        }.start();

        TemplateView template = adView.findViewById(R.id.template_view);
        // Revenue for the native ad is tagged by the format it stands in for.
        mNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                if (isNativeRewardAds()){
                    TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, "native_reward");
                }
                else{
                    TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, "native_interstitial");
                }

                doPaidEvent(adValue,getNativeAdAdapterName(mNativeAd));
            }
        });
        logAdsEvent("Ad_Show_start","native",getNativeAdAdapterName(mNativeAd));
        // The ad stays in mNativeAd until the close button's CloseRunnable destroys and clears it.
        template.setNativeAd(mNativeAd);
    }

    @Override
    public void showRewardAds(final boolean playAfterBreak){
        if (UtilsDeleagte.getInstance().isLowDevice()){
            mIsNativeRewardAds = true;
            showNativeAds(false);
            return;
        }

        // While a show is in progress the call does nothing, and native code gets no close
        // callback.
        if (mWaitShowing){
            return;
        }

        // Without a usable rewarded ad, an interstitial is shown if one is loaded; otherwise
        // native code gets status 1.
        if (!mRewardAdsAllowState || mRewardedAd == null) {
            if(isInterstitialAdsLoaded()){
                showInterstitialAds();
            }
            else {
                Log.d(TAG, "RewardedAd.The rewarded ad wasn't loaded yet.");
                UtilsDeleagte.getInstance().logEventName("ad_video_not_ready");
                AdsJniHelper.closeRewardAds(1, "fail");
            }
            return;
        }

        setWaitShowing(true);
        // Reset for each show; only onUserEarnedReward sets it, and the dismissal reads it to
        // choose status 0 or 1.
        mEarnRewardState = false;

        // Captured so the dismissal callback can tell whether the slot still holds this ad.
        final RewardedAd shownAd = mRewardedAd;
        final String responseId = Objects.requireNonNull(mRewardedAd.getResponseInfo()).getResponseId();
        final String adapter = getRewardAdAdapterName(mRewardedAd);

        final FullScreenContentCallback callback = new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                UtilsDeleagte.getInstance().logEventNameS("ad_video_click","xy_ad_platform",adapter);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d(TAG, "RewardedAd.onAdDismissedFullScreenContent");
                // Once the Unity fallback has closed this show, the slot holds another ad or none,
                // and the ad's own late dismissal is ignored.
                if (getRewardedAd() != shownAd) {
                    return;
                }

                removeEarnRewardDelay();

                if (isEarnRewardState()) {
                    UtilsDeleagte.getInstance().logEventNameS("ad_video_finish","xy_ad_platform",adapter);
                    AdsJniHelper.closeRewardAds(0, "ok");
                } else {
                    UtilsDeleagte.getInstance().logEventNameS("ad_video_interupt","xy_ad_platform",adapter);
                    AdsJniHelper.closeRewardAds(1, "fail");
                }

                // The spare is promoted; the ready flag is cleared only when there was no spare,
                // and the next round starts at rewarded.
                setRewardedAd(getRewardedAdNext());
                setRewardedAdNext(null);
                if (getRewardedAd() == null) {
                    setRewardAdsReadyState(false);
                }
                setWaitShowing(false);

                setNextAdsType(2);
                delayLoadAds();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(TAG, "RewardedAd.onAdFailedToShowFullScreenContent");
                UtilsDeleagte.getInstance().logEventNameSS("ad_video_failure","xy_err_code",adError.getMessage(),"xy_ad_platform",adapter);

                removeEarnRewardDelay();

                // The spare, if any, is shown at once through a recursive call. If it fails too,
                // the same path runs again with no spare left and closes with status 1.
                setRewardedAd(getRewardedAdNext());
                setRewardedAdNext(null);
                if (getRewardedAd() != null) {
                    // Allow the preloaded ad to be shown
                    setWaitShowing(false);
                    showRewardAds(playAfterBreak);
                    return;
                }

                setRewardAdsReadyState(false);
                setWaitShowing(false);

                logAdsEvent("Ad_Show_fail","rewarded","unknown");
                logAdFailEvent("ad_show_fail", "Rewarded", adError.getCode(), adError.getMessage());
                delayLoadAds();
                // Native code is told last, after the state is reset and a round is posted.
                AdsJniHelper.closeRewardAds(1, "fail");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.d(TAG, "Reward.onAdShowedFullScreenContent");
                AdsJniHelper.rewardAdsShowed(adapter);
                logAdsEvent("Ad_Show_seccess","rewarded",getRewardAdAdapterName(getRewardedAd()));
            }
        };

        final OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                Log.d(TAG, "RewardedAd.onUserEarnedReward rid:" + responseId);

                if (reward != null) {
                    // Rewird item
                    mRewardNormalClosed = true;
                } else {
                    // Don't Rewird item
                    mRewardNormalClosed = false;
                }

                // Read by the dismissal callback to report status 0.
                setEarnRewardState(true);

                // Stored revenue for this response id is reported now and removed, so it is
                // reported at most once.
                AdValue adValue = adValueMap.get(responseId);
                if (adValue != null){
                    TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, "rewarded");
                    doPaidEvent(adValue,adapter);
                    adValueMap.remove(responseId);
                }
            }
        };

        // For the "Unity" adapter, if no dismissal arrives within 25 s, the fallback grants the
        // reward with a null item and runs the dismissal path itself. The real dismissal cancels
        // it through removeEarnRewardDelay.
        if(adapter.equals("Unity")){
            // A new timer is armed only when none is pending.
            if(mEarnRewardHandler == null && mEarnRewardRunnable == null) {

                mEarnRewardRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserEarnedReward(null);
                        callback.onAdDismissedFullScreenContent();
                    }
                };

                // The handler binds to the calling thread's looper and fires after 25000 ms.
                mEarnRewardHandler = new Handler();
                mEarnRewardHandler.postDelayed(mEarnRewardRunnable, 25000);
            }
        }

        // The callback is attached before show so no show callbacks are missed.
        mRewardedAd.setFullScreenContentCallback(callback);

        logAdsEvent("Ad_Show_start","rewarded",getRewardAdAdapterName(mRewardedAd));
        mRewardedAd.show(mActivity, listener);
    }

    boolean isNativeRewardAds(){
        return mIsNativeRewardAds;
    }

    private void setNextAdsType(int nextAdsType){
        mNextAdsType = nextAdsType;
    }

    private void setBannerAdsReadyState(boolean state){
        mBannerAdsReadyState = state;
    }

    private void setBannerIdx(int idx){
        mBannerIdx = idx;
    }

    /**
     * Package-private so CloseRunnable can clear the ready state after a native ad closes.
     */
    void setInterstitialAdsReadyState(boolean state){
        mInterstitalAdsReadyState = state;
    }

    void setRewardAdsReadyState(boolean state){
        mRewardAdsReadyState = state;
    }

    private void setWaitBannerAdsLoading(boolean state){
        mWaitBannerAdsLoading = state;
    }

    private void setWaitInterstitialAdsLoading(boolean state){
        mWaitInterstitalAdsLoading = state;
    }

    private void setWaitRewardAdsLoading(boolean state){
        mWaitRewardAdsLoading = state;
    }

    private void setInterstitialIdx(int idx){
        mInterstitialIdx = idx;
    }

    private void setInterstitialAd(InterstitialAd ads){
        mInterstitialAd = ads;
    }

    /**
     * Package-private so CloseRunnable can clear the ad it destroyed.
     */
    void setNativeAd(NativeAd ads){
        mNativeAd = ads;
    }

    private void setRewardedAd(RewardedAd ads){
        mRewardedAd = ads;
    }

    private void setRewardedAdNext(RewardedAd ads){
        mRewardedAdNext = ads;
    }

    private boolean isBannerVisible(){
        return mBannerVisible;
    }

    private boolean isEarnRewardState(){
        return mEarnRewardState;
    }

    private void setEarnRewardState(boolean state){
        mEarnRewardState = state;
    }

    private void setWaitShowing(boolean wait){
        mWaitShowing = wait;
    }

    static private String getInterstitialFailReason() {
        return interstitialFailReason;
    }

    static private void setInterstitialFailReason(String interstitialFailReason) {
        AdmobAds.interstitialFailReason = interstitialFailReason;
    }

    NativeAd getNativeAd(){
        return mNativeAd;
    }

    private InterstitialAd getInterstitialAd(){
        return mInterstitialAd;
    }

    private AdView getBannerView(){
        return bannerView;
    }

    /**
     * Forwards each paid-event value to AdjustSdk.trackAdRevenue.
     */
    private void doPaidEvent(@NonNull  AdValue adValue, String adapter) {
        AdjustSdk.trackAdRevenue(adValue);
    }

    private RewardedAd getRewardedAdNext(){
        return mRewardedAdNext;
    }

    private RewardedAd getRewardedAd(){
        return mRewardedAd;
    }

    private AdLoader getAdLoader(){
        return mAdLoader;
    }

    /**
     * Returns the uppercase hex MD5 of the string's bytes in the platform default charset, two
     * digits per byte: byte 10 gets a leading 0 to give "0A", and byte -1 becomes 255, giving
     * "FF". It returns an empty string only when MD5 is unavailable.
     */
    public String md5(final String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                int i = b;
                if (i < 0) {
                    i += 256;
                } else if (i < 16) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(i));
            }
            return stringBuilder.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        return "";
    }

}
