/*
 * Checks the remote config values the game reads, the chain of analytics events that one ad
 * impression's revenue sets off, and that AdjustDelegate's calls reach the Adjust SDK. Each test
 * starts from Host.reset and a started game. Firebase calls are read back from logged events and
 * published values. Adjust calls are read through the recorder that Host installs as both its
 * activity handler and its logger.
 */
package org.norvanex.cpp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shxy.gamesdk.BaseSdk.BaseSdk;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvanex.cpp.Host;
import org.norvanex.cpp.adjust.AdjustDelegate;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RevenueAndConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
        Host.startGame();
    }

    private static List<String> eventNames() {
        return FirebaseAnalytics.getLoggedEvents().stream().map(event -> event.name).collect(Collectors.toList());
    }

    @Test
    public void remoteConfigAnswersFromItsDefaultsAndPublishedValues() {
        RemoteConfigDelegate config = RemoteConfigDelegate.getInstance();
        assertTrue(config.isSupport());
        // The config update completes on the main looper, and its success shows in the log only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("RemoteConfigDelegate").stream().anyMatch(log -> log.msg.equals("updateRemoteConfig: ok")));
        assertEquals(0.05, config.getDouble("AdLTV_OneDay_Top50Percent"), 1e-9);
        assertEquals(2048, config.getLong("low_total_mem"));
        assertEquals("0", config.getString("device_native_open"));
        // A key with no default and no published value gives 0 and the empty string.
        assertEquals(0, config.getLong("missing"));
        assertEquals("", config.getString("missing"));

        FirebaseRemoteConfig.publishValue("level_cap", "4294967297");
        FirebaseRemoteConfig.publishValue("greeting", "hi");
        // Worked case: 4294967297 is 2^32 + 1; narrowing it to an int keeps the low 32 bits, which
        // is the 1 asserted.
        assertEquals(1, UtilsJniHelper.getRemoteInteger("level_cap"));
        assertEquals("hi", UtilsJniHelper.getRemoteString("greeting"));
        assertEquals(500, UtilsJniHelper.getRemoteInteger("low_valid_mem"));
    }

    @Test
    public void adRevenueLogsTheImpressionThenEachThresholdOncePerDay() {
        // The stored Ad_Level of 3 is copied into the impression event's parameters.
        app.getSharedPreferences(BaseSdk.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("Ad_Level", 3).commit();
        // AdValue is in micros: 60000 micros is 0.06 USD, above the 0.05 default for
        // AdLTV_OneDay_Top50Percent, so that event and the Low5 to Low1 events fire, followed by
        // both total events.
        TaichiDelegate.getInstance().logAdImpressionRevenue(AdValue.of(1, "USD", 60000), "banner");

        List<LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        Bundle impression = events.get(0).params;
        assertEquals("Ad_Impression_Revenue", events.get(0).name);
        assertEquals(0.06, impression.getDouble(FirebaseAnalytics.Param.VALUE), 1e-6);
        assertEquals("banner", impression.getString(FirebaseAnalytics.Param.AD_FORMAT));
        assertEquals(3, impression.getInt("Ad_Level"));
        assertEquals(List.of("Ad_Impression_Revenue", "AdLTV_OneDay_Top50Percent",
                "AdLTV_OneDay_Low5", "AdLTV_OneDay_Low4", "AdLTV_OneDay_Low3", "AdLTV_OneDay_Low2", "AdLTV_OneDay_Low1",
                "Total_Ads_Revenue_001", "Total_Ads_Revenue_0005"), eventNames());
        // Index 7 is Total_Ads_Revenue_001, carrying the 0.06 value.
        assertEquals(0.06, events.get(7).params.getDouble(FirebaseAnalytics.Param.VALUE), 1e-6);

        FirebaseAnalytics.clearLoggedEvents();
        // 30000 micros brings the day to 0.09: only the next step, Top40Percent, is new, while the
        // two total events fire again.
        TaichiDelegate.getInstance().logAdImpressionRevenue(AdValue.of(1, "USD", 30000), "rewarded");
        assertEquals(List.of("Ad_Impression_Revenue", "AdLTV_OneDay_Top40Percent",
                "Total_Ads_Revenue_001", "Total_Ads_Revenue_0005"), eventNames());

        FirebaseAnalytics.clearLoggedEvents();
        // Setting the stored day to 0 moves to a fresh day, so 0.006 crosses no daily step and
        // reaches only the smaller total event.
        NorvanexEngine.setIntegerForKey("TaichiLastYDay", 0);
        TaichiDelegate.getInstance().logAdImpressionRevenue(AdValue.of(1, "USD", 6000), "banner");
        assertEquals(List.of("Ad_Impression_Revenue", "Total_Ads_Revenue_0005"), eventNames());
        // After this impression, both stored caches read 0.006.
        assertEquals(0.006f, NorvanexEngine.getFloatForKey("TaichitCPAOnedayAdRevenueCache", 0), 1e-6);
        assertEquals(0.006f, NorvanexEngine.getFloatForKey("TaichiTroasCache", 0), 1e-6);
    }

    @Test
    public void adjustDelegateHandsItsCallsOnToAdjust() throws Exception {
        // Clearing the singleton makes getInstance build a new delegate, so initialisation runs
        // against the recorder installed next.
        ReflectionHelpers.setStaticField(AdjustDelegate.class, "instance", null);
        List<String> adjust = Host.recordAdjust();
        AdjustDelegate delegate = AdjustDelegate.getInstance();
        delegate.initWithApplication(app);
        // The recorder also sits behind the logger, so the SDK's error about the app token is
        // captured as a call.
        assertTrue(adjust.contains("error[Malformed App Token '%s', [YOUR_ADJUST_APP_TOKEN]]"));

        delegate.onActivityResumed(null);
        delegate.onActivityPaused(null);
        delegate.trackRevenueEvent("coins_1000", 0.99, "USD", "GPA.1");
        // unknown_sku maps to no event token and is not tracked, which the count of four below
        // checks.
        delegate.trackRevenueEvent("unknown_sku", 0.99, "USD", "GPA.2");
        delegate.doAdmobPaidEvent(0.02, "USD");
        // This waits up to about two seconds for the two track calls, then 50 ms more so that an
        // unexpected extra call would still be counted.
        for (int i = 0; i < 200 && adjust.stream().filter(call -> call.startsWith("track")).count() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        List<String> calls;
        // Locks on the list as the recorder does; the pattern keeps lifecycle and track calls and
        // drops log lines.
        synchronized (adjust) {
            calls = adjust.stream().filter(call -> call.matches("(onResume|onPause|track.*)\\[.*")).collect(Collectors.toList());
        }
        assertEquals(List.of("onResume[]", "onPause[]"), calls.subList(0, 2));
        assertEquals(4, calls.size());
        assertTrue(calls.contains("trackEvent[YOUR_EVENT_TOKEN_COINS_1000 0.99 USD]"));
        assertTrue(calls.contains("trackAdRevenue[admob_sdk 0.02 USD]"));

        // With a null application, the delegate stops passing resume on to Adjust.
        delegate.initWithApplication(null);
        adjust.clear();
        delegate.onActivityResumed(null);
        assertFalse(adjust.contains("onResume[]"));
    }
}
