/*
 * Robolectric tests that drive the ad layer through AdsJniHelper the way the native game calls it,
 * then check what comes back: callback strings recorded in NativeGame.calls, the banner view in
 * the game's layout, Firebase events and Adjust calls. Each test first runs start(), which
 * launches the game, initializes ads and consumes the init callback. Time moves only when idle()
 * advances the main looper's simulated clock, so the 10 s delays before loads and retries are
 * crossed with idle(10) rather than by waiting. take() removes each expected callback, so a final
 * pending() that returns an empty list proves nothing else was sent.
 */
package org.norvanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pop.bubbleshooter.gem.classic.games.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvanex.cpp.ads.AdmobAds;
import org.norvanex.cpp.ads.AdsJniHelper;
import org.norvanex.cpp.ads.XYCEBanner;
import org.norvanex.cpp.ads.XYCEInterstitial;
import org.norvanex.cpp.ads.XYCERewardVideo;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Error code 3 with the message "No fill."; recorder() logs the message, so adapter failures
     * appear as "onAdFailedToLoad(No fill.)" and "onFailure(No fill.)".
     */
    private static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.", "d");
    /**
     * When set as the show error, its message appears in the adapter log as
     * "onAdFailedToShow(boom)".
     */
    private static final AdError BOOM = new AdError(1, "boom", "d");
    /**
     * Set by start(); banner() and closeOverlayAfter3s() read views from it, so they need start()
     * to have run first.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        // Runs before every test; several tests end with a MobileAds show or load error still set,
        // so isolation between tests depends on this call rather than on cleanup at the end of
        // each test.
        Host.reset();
    }

    /**
     * Every test begins here, directly or through startLowDevice(); the init callback is consumed
     * at once, so later pending() checks see only callbacks from the steps under test.
     */
    private void start() {
        game = Host.startGame();
        AdsJniHelper.initAds();
        take("onInitAdsCompleted(0, ok)");
    }

    /**
     * Advances the main looper's simulated clock by the given seconds and runs every task that
     * falls due on the way; idle(0) runs only tasks that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Awaits a native callback starting with prefix and consumes it. */
    private static void take(String prefix) {
        // await returns the whole recorded string, such as "onInterstitialAdsClosed(0, ok)" for
        // the prefix "onInterstitialAdsClosed(0, ", so that exact entry is removed, and only one
        // occurrence of it.
        String call = NativeGame.await(prefix);
        // This is the same monitor pending() copies under, so a removal never interleaves with
        // that copy.
        synchronized (NativeGame.class) {
            NativeGame.calls.remove(call);
        }
    }

    /** The callbacks not yet taken, once the main looper and the GL thread have run dry. */
    private static List<String> pending() throws InterruptedException {
        // Runs the main-looper tasks that are due without moving the clock, so delayed work such
        // as a 10 s reload stays queued and does not show up here.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is posted to the GL thread after any callbacks already queued there;
        // awaiting it gives those callbacks time to be recorded, and the assertion fails the test
        // if the GL thread does not reach it within 5 s.
        NorvanexEngine.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        synchronized (NativeGame.class) {
            // A copy, so additions made later by other threads don't change the list being
            // compared.
            return new ArrayList<>(NativeGame.calls);
        }
    }

    /** The banner, the one view in the game's layout, or null. */
    private AdView banner() {
        // The content view's first child is the game layout; getChildAt(0) gives null on an empty
        // layout, which is how banner() returns null. A second child would mean a new banner view
        // was added while an old one stayed.
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildCount() <= 1);
        return (AdView) layout.getChildAt(0);
    }

    /**
     * Returns the parameters of each logged event with this name, in the order they were logged.
     */
    private static List<Bundle> events(String name) {
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.name.equals(name)).map(e -> e.params).collect(Collectors.toList());
    }

    /** A listener for every mediation interface: logs "name(message / ad unit)" and answers itself. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(List<String> log) {
        // One proxy implements all five listener interfaces, so the same recorder can be passed
        // wherever any of them is expected; the unchecked cast lets each call site pick the type.
        return (T) Proxy.newProxyInstance(AdsTest.class.getClassLoader(), new Class<?>[] {CustomEventBannerListener.class,
                CustomEventInterstitialListener.class, InitializationCompleteCallback.class, MediationAdLoadCallback.class,
                MediationRewardedAdCallback.class}, (proxy, method, args) -> {
                    // Methods without arguments, such as onAdOpened, have null args and are logged
                    // as "onAdOpened()".
                    Object arg = args == null ? "" : args[0];
                    // LoadAdError is an AdError, so a load failure logs its message; an AdView
                    // logs its ad unit, so XYCEBanner's load logs "onAdLoaded(unit-b)"; any other
                    // argument gives empty parentheses.
                    log.add(method.getName() + "(" + (arg instanceof AdError ? ((AdError) arg).getMessage()
                            : arg instanceof AdView ? ((AdView) arg).getAdUnitId() : arg instanceof String ? arg : "") + ")");
                    // A method whose return type the proxy satisfies gets the proxy back; this is
                    // how the rewarded load's onSuccess hands the adapter a callback that logs the
                    // later show events into the same list. Void methods get null.
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
    }

    @Test
    public void initAdsReportsOkAndInitWithANullArgumentReportsFail() {
        start();
        // A second init after start, with null as its second argument, answers with code 1 and
        // "fail".
        AdsJniHelper.init(game, null, new AdmobAds());
        take("onInitAdsCompleted(1, fail)");
    }

    /**
     * xxhdpi is density 3, so the banner's 60 dp height on this 400 dp wide screen is 180 px, the
     * value getBannerHeightPixels must return.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    public void bannerLoadsAfter10sIntoTheLayoutThenHidesShowsAndIsRemoved() {
        start();
        AdsJniHelper.loadBannerAds();
        // At 9 s there is no banner view yet; running just the next queued task is enough to add
        // one, so the view enters the layout when the delayed load starts, not when an ad arrives.
        idle(9);
        assertNull(banner());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(banner());
        // Removing and then loading again restarts the 10 s delay; this time the load completes
        // and onBannerAdsShowed is sent.
        AdsJniHelper.removeBannerAds();
        AdsJniHelper.loadBannerAds();
        idle(10);
        take("onBannerAdsShowed()");
        AdView banner = banner();
        assertTrue(AdsJniHelper.isBannerAdsLoaded());
        assertEquals(60, banner.getAdSize().getHeight());
        assertEquals(180, AdsJniHelper.getBannerHeightPixels());
        // showBannerAds switches the view between GONE and VISIBLE without removing it; only
        // removeBannerAds takes it out of the layout.
        AdsJniHelper.showBannerAds(false);
        assertEquals(View.GONE, banner.getVisibility());
        AdsJniHelper.showBannerAds(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdsJniHelper.removeBannerAds();
        assertNull(banner());

        AdsJniHelper.loadBannerAds();
        // After a removal the loaded flag starts out false again and turns true only when the new
        // banner's onBannerAdsShowed arrives.
        assertFalse(AdsJniHelper.isBannerAdsLoaded());
        idle(10);
        take("onBannerAdsShowed()");
        assertTrue(AdsJniHelper.isBannerAdsLoaded());
    }

    @Test
    public void aFailedBannerLoadIsRetriedWithANewViewAfter10s() throws Exception {
        // Every load fails with no fill until the error is cleared below.
        MobileAds.setTestLoadError(NO_FILL);
        start();
        AdsJniHelper.loadBannerAds();
        idle(10);
        // The failed view may stay in the layout; the retry 10 s later must use a different
        // AdView, which assertNotSame checks.
        AdView failed = banner();
        assertFalse(AdsJniHelper.isBannerAdsLoaded());
        MobileAds.setTestLoadError(null);
        idle(10);
        take("onBannerAdsShowed()");
        assertNotSame(failed, banner());
        // Nothing beyond onBannerAdsShowed was sent, so the failed load sent no callback to the
        // native side.
        assertEquals(Collections.emptyList(), pending());
    }

    @Test
    public void interstitialLoadsShowsAndClosesThenReloads() {
        start();
        AdsJniHelper.loadInterstitialAds();
        idle(10);
        assertTrue(AdsJniHelper.isInterstitialAdsLoaded());
        AdsJniHelper.showInterstitialAds();
        take("onInterstitialAdsShowed(AdMob)");
        // Only the prefix is checked; the rest of the close message is not fixed here.
        take("onInterstitialAdsClosed(0, ");
        // Showing spends the ad. No new load call is made, yet another ad is in place 10 s later,
        // so a reload is scheduled after the close.
        assertFalse(AdsJniHelper.isInterstitialAdsLoaded());
        idle(10);
        assertTrue(AdsJniHelper.isInterstitialAdsLoaded());
    }

    @Test
    public void interstitialReportsNotReadyRemoveAdsAndShowFailure() {
        start();
        // Code 1 "not_ready" when nothing is loaded.
        AdsJniHelper.showInterstitialAds();
        take("onInterstitialAdsClosed(1, not_ready)");
        AdsJniHelper.loadInterstitialAds();
        idle(10);
        // With removeAdsState set the answer is code 3, and the loaded ad is kept, since the next
        // show still has an ad to fail on.
        NativeGame.removeAdsState = true;
        AdsJniHelper.showInterstitialAds();
        take("onInterstitialAdsClosed(3, remove_ads)");
        NativeGame.removeAdsState = false;
        // The show fails with "boom"; the answer is code 2 "show_fail", and afterwards the ad no
        // longer counts as loaded.
        MobileAds.setTestShowError(BOOM);
        AdsJniHelper.showInterstitialAds();
        take("onInterstitialAdsClosed(2, show_fail)");
        assertFalse(AdsJniHelper.isInterstitialAdsLoaded());
    }

    @Test
    public void rewardedLoadsFillBothSlotsSoTwoShowsRewardWithoutAReload() {
        start();
        AdsJniHelper.loadRewardAds();
        // 20 s of simulated time fill both rewarded slots. The two shows in the loop run back to
        // back with no idle between them, so no reload can refill a slot, and after the second
        // show nothing is left.
        idle(20);
        for (int i = 0; i < 2; i++) {
            assertTrue(AdsJniHelper.isRewardAdsLoaded());
            AdsJniHelper.showRewardAds(false);
            take("onRewardAdsShowed(AdMob)");
            take("onRewardAdsClosed(0, ok)");
        }
        assertFalse(AdsJniHelper.isRewardAdsLoaded());
    }

    @Test
    public void rewardedFallsBackToAnInterstitialFailsWithNeitherAndRetriesAFailedShowOnce() throws Exception {
        start();
        // With nothing loaded of either kind, the rewarded show fails with code 1.
        AdsJniHelper.showRewardAds(false);
        take("onRewardAdsClosed(1, fail)");
        AdsJniHelper.loadInterstitialAds();
        idle(10);
        // A loaded interstitial stands in: the native side gets the interstitial callbacks, and
        // the empty pending() shows that no rewarded callback is sent as well.
        AdsJniHelper.showRewardAds(false);
        take("onInterstitialAdsShowed");
        take("onInterstitialAdsClosed(0, ");
        assertEquals(Collections.emptyList(), pending());

        AdsJniHelper.loadRewardAds();
        idle(40);
        MobileAds.setTestShowError(BOOM);
        // With both slots filled and every show failing, one call gives a single failure answer,
        // not a second one, and afterwards no rewarded ad is loaded.
        AdsJniHelper.showRewardAds(false);
        take("onRewardAdsClosed(1, fail)");
        assertEquals(Collections.emptyList(), pending());
        assertFalse(AdsJniHelper.isRewardAdsLoaded());
    }

    @Test
    public void aUnityRewardedAdWithNoDismissalIsClosedByTheFallbackAfter25s() throws Exception {
        // The adapter class name reported for the loaded ad makes the show report "Unity" as the
        // network.
        MobileAds.setTestAdapterClassName("com.google.ads.mediation.unity.UnityAdapter");
        start();
        AdsJniHelper.loadRewardAds();
        idle(20);
        // The show's dismissal event is held back, as if the network never sent it.
        MobileAds.setTestHoldBackDismissal(true);
        AdsJniHelper.showRewardAds(false);
        take("onRewardAdsShowed(Unity)");
        // Nothing arrives at 24 s; at 25 s after the show the fallback sends the close with code
        // 0.
        idle(24);
        assertEquals(Collections.emptyList(), pending());
        idle(1);
        take("onRewardAdsClosed(0, ok)");
        // Releasing the held dismissal afterwards sends no second close.
        assertTrue(MobileAds.dismissHeldBackAd());
        assertEquals(Collections.emptyList(), pending());
        assertTrue(AdsJniHelper.isRewardAdsLoaded());
    }

    /**
     * Sets a remote-config flag, the device brand and name, and 900 MiB of total memory (900 << 20
     * = 943,718,400 bytes), all before start() so they are in place when the game starts.
     */
    private void startLowDevice() {
        FirebaseRemoteConfig.publishValue("device_native_open", "1");
        ShadowBuild.setBrand("TECNO");
        ShadowBuild.setDevice("TECNO-BB2");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 900L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        start();
    }

    /**
     * The overlay must hold a loaded native ad; its close button stays hidden through 2 s, is
     * visible at 3 s, and the click dismisses the overlay.
     */
    private void closeOverlayAfter3s() {
        View close = game.findViewById(R.id.btn_close);
        assertTrue(((TemplateView) game.findViewById(R.id.template_view)).getNativeAd() != null);
        idle(2);
        assertEquals(View.GONE, close.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
    }

    @Test
    public void onALowDeviceTheNativeOverlayStandsInOnceLoadedAndItsCloseAppearsAfter3s() {
        startLowDevice();
        AdsJniHelper.showRewardAds(false);
        take("onRewardAdsClosed(1, fail)");
        // The first interstitial load fails with no fill; the retry 10 s later succeeds, so the
        // loaded state comes from that retry.
        MobileAds.setTestLoadError(NO_FILL);
        AdsJniHelper.loadInterstitialAds();
        idle(10);
        assertFalse(AdsJniHelper.isInterstitialAdsLoaded());
        MobileAds.setTestLoadError(null);
        idle(10);
        assertTrue(AdsJniHelper.isInterstitialAdsLoaded());
        AdsJniHelper.showInterstitialAds();
        // On this device the interstitial is shown as the native overlay; closing it answers code
        // 0 "ok" and removes the overlay view.
        closeOverlayAfter3s();
        take("onInterstitialAdsClosed(0, ok)");
        assertNull(game.findViewById(R.id.template_view));
        // No rewarded load was requested, yet 10 s later a rewarded ad is reported loaded, and its
        // show also uses the overlay.
        idle(10);
        assertTrue(AdsJniHelper.isRewardAdsLoaded());
        AdsJniHelper.showRewardAds(false);
        closeOverlayAfter3s();
        take("onRewardAdsClosed(0, ok)");
        assertNull(game.findViewById(R.id.template_view));
    }

    @Test
    public void aPaidEventIsLoggedToFirebaseAndReachesAdjust() {
        List<String> adjust = Host.recordAdjust();
        // AdValue amounts are in micros: 1,500,000 micros is 1.5 USD, the value the revenue event
        // must carry.
        MobileAds.setTestPaidValue(AdValue.of(1, "USD", 1_500_000));
        start();
        AdsJniHelper.loadInterstitialAds();
        idle(10);
        AdsJniHelper.showInterstitialAds();
        take("onInterstitialAdsClosed");
        Bundle revenue = events("Ad_Impression_Revenue").get(0);
        assertEquals("1.5 USD interstitial", revenue.getDouble("value") + " " + revenue.getString("currency") + " "
                + revenue.getString("ad_format"));
        assertEquals("US", revenue.getString("CountryCode"));
        // Exactly one ad revenue call reaches Adjust for the one impression.
        assertEquals(1, adjust.stream().filter(c -> c.startsWith("trackAdRevenue[")).count());
    }

    @Test
    public void bannerAndRewardedRevenueIsTaggedAndSummedTowardsTheDailyThresholds() {
        // Each impression is worth 6000 micros, 0.006 USD.
        MobileAds.setTestPaidValue(AdValue.of(1, "USD", 6000));
        start();
        AdsJniHelper.loadBannerAds();
        AdsJniHelper.loadRewardAds();
        // 30 s covers the delayed loads of both the banner and the rewarded ad. The banner is
        // shown during that time and the rewarded ad only at the show below, hence the order
        // banner, then rewarded.
        idle(30);
        AdsJniHelper.showRewardAds(false);
        take("onRewardAdsClosed(0, ok)");
        assertEquals(Arrays.asList("banner", "rewarded"),
                events("Ad_Impression_Revenue").stream().map(b -> b.getString("ad_format")).collect(Collectors.toList()));
        // Two impressions of 0.006 sum to 0.012 in Total_Ads_Revenue_001; AdLTV_OneDay_Low5
        // carries 0.01, not the sum.
        assertEquals(0.012, events("Total_Ads_Revenue_001").get(0).getDouble("value"), 1e-6);
        assertEquals(0.01, events("AdLTV_OneDay_Low5").get(0).getDouble("value"), 1e-9);
    }

    @Test
    public void theMediationAdaptersRelayTheAdSdksEventsAndFailures() {
        start();
        List<String> log = new ArrayList<>();
        XYCEInterstitial interstitial = new XYCEInterstitial();
        // The first round loads successfully and the second with no fill; after the failed round,
        // the interstitial's show adds nothing to the log.
        for (LoadAdError error : Arrays.asList(null, NO_FILL)) {
            MobileAds.setTestLoadError(error);
            new XYCEBanner().requestBannerAd(game, recorder(log), "unit-b", new AdSize(320, 50), null, null);
            interstitial.requestInterstitialAd(game, recorder(log), "unit-i", null, null);
            // idle(0) runs callbacks that are already posted, so each step's results are logged
            // before the next step starts.
            idle(0);
            interstitial.showInterstitial();
            idle(0);
        }
        MobileAds.setTestLoadError(null);
        XYCERewardVideo video = rewardedAdapter(game, log);
        video.showAd(game);
        idle(0);
        MobileAds.setTestShowError(BOOM);
        // No idle follows this show. Going by the expected order, its "onAdFailedToShow(boom)" is
        // logged only during the idle in the next rewardedAdapter call, after that call's
        // initialize has already failed.
        video.showAd(game);
        MobileAds.setTestLoadError(NO_FILL);
        // Initialized with the application context, it fails because it needs an Activity, but the
        // load still runs with the game as its context and fails with no fill.
        rewardedAdapter(game.getApplicationContext(), log);
        assertEquals(Arrays.asList("onAdLoaded(unit-b)", "onAdLoaded()", "onAdOpened()", "onAdClosed()",
                "onAdFailedToLoad(No fill.)", "onAdFailedToLoad(No fill.)", "onInitializationSucceeded()", "onSuccess()", "onAdOpened()", "onVideoStart()",
                "reportAdImpression()", "onVideoComplete()", "onUserEarnedReward()", "onAdClosed()",
                "onInitializationFailed(Sample SDK requires an Activity context to initialize)", "onAdFailedToShow(boom)",
                "onFailure(No fill.)"), log);
    }

    /** A rewarded adapter initialized in context with one rewarded configuration, after a load. */
    private XYCERewardVideo rewardedAdapter(Context context, List<String> log) {
        // The "parameter" entry carries the ad unit; the same bundle serves both the initialize
        // configuration and the load configuration.
        Bundle server = new Bundle();
        server.putString("parameter", "unit-r");
        XYCERewardVideo video = new XYCERewardVideo();
        // Whether initialize succeeds depends on the context: the game Activity gives
        // onInitializationSucceeded, and the application context gives onInitializationFailed.
        video.initialize(context, recorder(log), Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, server)));
        // The load always uses the game as its context, whatever context initialize was given.
        video.loadRewardedAd(new MediationRewardedAdConfiguration(game, server), recorder(log));
        idle(0);
        return video;
    }
}
