/*
 * Exercises UtilsJniHelper, the utility bridge the native game calls: network state, links,
 * rating, mail, sharing, alerts, app and device facts, low-end checks, remote mode and analytics
 * events. Each test resets static state and starts the game with chosen memory figures. Launched
 * activities are read from the game's shadow after idling the main looper, and results sent to
 * native are read through NativeGame.await. Analytics are checked from Firebase's logged events,
 * and Adjust calls from Host's recorder.
 */
package org.norvanex.cpp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvanex.cpp.AppActivity;
import org.norvanex.cpp.Host;
import org.norvanex.cpp.NativeGame;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startWithMemory, which every test calls first; nextStarted reads launches from it.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        Host.reset();
    }

    private void startWithMemory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Megabytes to bytes in long arithmetic: 4000 MB is 4000 × 1024 × 1024 = 4194304000 bytes,
        // past the int range.
        memory.totalMem = totalMb * 1024 * 1024;
        memory.availMem = availMb * 1024 * 1024;
        // Installed before the game starts, so anything read at start sees these figures.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        game = Host.startGame();
    }

    private Intent nextStarted() {
        // Launches can be posted to the main looper; idling first makes them show up, and each
        // call takes the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    private static List<String> eventNames() {
        return FirebaseAnalytics.getLoggedEvents().stream().map(event -> event.name).collect(Collectors.toList());
    }

    @Test
    public void networkStateReportsAvailabilityAndWifi() {
        startWithMemory(4000, 1000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets internet and wifi capabilities, so both flags in the callback
        // are true.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(UtilsJniHelper.isNetworkAvailable());
        UtilsJniHelper.checkNetworkState();
        assertEquals("onUpdateNetworkState(true, true)", NativeGame.await("onUpdateNetworkState"));

        // Cleared so that the next await finds the new callback and not the one just matched.
        NativeGame.reset();
        // With no active default network the answer is unavailable, and wifi is reported false as
        // well.
        shadowOf(cm).setDefaultNetworkActive(false);
        assertFalse(UtilsJniHelper.isNetworkAvailable());
        UtilsJniHelper.checkNetworkState();
        assertEquals("onUpdateNetworkState(false, false)", NativeGame.await("onUpdateNetworkState"));
    }

    @Test
    public void openUrlRateAndSupportMailWithTheLogFile() throws Exception {
        startWithMemory(4000, 1000);
        UtilsJniHelper.openWebUrl("https://example.org/help");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/help", web.getDataString());

        // Without the Play services package, the rate link is the web store page; once that
        // package is installed, the market scheme is used.
        UtilsJniHelper.doRate(true);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted().getDataString());
        Host.installPlayServices();
        UtilsJniHelper.doRate(true);
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        UtilsJniHelper.sendEmail("help@example.org", "Help", "body");
        // Mail goes through a chooser, so the mail intent is the chooser's EXTRA_INTENT; with no
        // log file yet there is no attachment.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        File log = LogDumpHelper.getInstance().getLogFile();
        log.getParentFile().mkdirs();
        // Once the log file has content, the mail attaches it through the provider authority, the
        // package name plus .provider, under the logs root.
        Files.write(log.toPath(), "log line".getBytes());
        UtilsJniHelper.sendEmail("help@example.org", "Help", "body");
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + app.getPackageName() + ".provider/logs/app.log", stream.toString());

        // Clearing empties the log file but keeps it.
        UtilsJniHelper.clearLogFile();
        assertTrue(log.exists());
        assertEquals(0, log.length());
    }

    @Test
    public void shareTextImageAndImageToFacebook() throws Exception {
        startWithMemory(4000, 1000);
        UtilsJniHelper.doShareText("Play with me", "My score is 900");
        // Text sharing is also wrapped in a chooser, with the subject and text as extras.
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score is 900", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Play with me", text.getStringExtra(Intent.EXTRA_SUBJECT));

        File shot = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The image is copied to share.png in the external cache, all 3 bytes, and shared from
        // there through the provider's share root.
        UtilsJniHelper.doShareImage("My score", shot.getPath(), "subject");
        Intent image = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score", image.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("subject", image.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://" + app.getPackageName() + ".provider/share/share.png", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(3, new File(app.getExternalCacheDir(), "share.png").length());

        UtilsJniHelper.shareImageToFacebook(shot.getPath());
        // With nothing resolving the targeted share, native gets result 1 with
        // facebook_not_installed.
        assertEquals("onShareImageFinish(1, facebook_not_installed)", NativeGame.await("onShareImageFinish"));

        NativeGame.reset();
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana").setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, facebook);
        UtilsJniHelper.shareImageToFacebook(shot.getPath());
        assertEquals("onShareImageFinish(0, ok)", NativeGame.await("onShareImageFinish"));
        Intent shared = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals("content://" + app.getPackageName() + ".provider/files/shot.png", shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void alertShowsTheMessage() {
        startWithMemory(4000, 1000);
        UtilsJniHelper.doAlert("No connection");
        // The dialog is shown from the main looper, so it exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void appVersionMemoryAndDeviceInfo() {
        startWithMemory(3072, 1024);
        assertEquals("1.0", UtilsJniHelper.getAppVersion());
        assertEquals(1, UtilsJniHelper.getAppVersionCode());
        assertTrue(UtilsJniHelper.getAppEnvInfo().contains("Version 1.0"));
        // Worked case: 3072 MB set as total comes back as 3072.0, so getTotalMemony reports
        // megabytes.
        assertEquals(3072.0, UtilsJniHelper.getTotalMemony(), 0.001);
        assertEquals("", UtilsJniHelper.getMemoryInfo());
        // Called on the test thread, so the name reported is this thread's.
        assertEquals(Thread.currentThread().getName(), UtilsJniHelper.getCurThreadName());
    }

    @Test
    public void lowDeviceNeedsTheRemoteSwitchAListedModelAndLittleMemory() {
        ShadowBuild.setBrand("TECNO");
        ShadowBuild.setDevice("TECNO-BB2");
        startWithMemory(900, 300);
        // The listed brand and device and 900 MB total are not enough while the remote switch
        // device_native_open holds its default of "0".
        assertFalse(UtilsJniHelper.isHighANRDevice());
        FirebaseRemoteConfig.publishValue("device_native_open", "1");
        // Publishing 1 turns the switch on; changing the device to one not listed then gives false
        // again, so every condition must hold.
        assertTrue(UtilsJniHelper.isHighANRDevice());
        ShadowBuild.setDevice("TECNO-XX");
        assertFalse(UtilsJniHelper.isHighANRDevice());
    }

    @Test
    public void lowEndPhoneLogsItsRamOncePerInstallAndComparesWithRemoteLimits() {
        startWithMemory(6000, 1000);
        // The first call logs four RAM tier events for 6000 MB, and a later call logs none; with
        // the default limits, 6000 MB is not low end.
        assertFalse(UtilsJniHelper.isLowEndPhone());
        assertEquals(List.of("perf_ram_6G", "perf_ram_4G", "perf_ram_3G", "perf_ram_2G"), eventNames());
        FirebaseAnalytics.clearLoggedEvents();
        FirebaseRemoteConfig.publishValue("low_total_mem", "8000");
        FirebaseRemoteConfig.publishValue("low_valid_mem", "1500");
        // Worked case: limits of 8000 and 1500 are above the 6000 MB total and the 1000 MB
        // available, so the phone counts as low end; lowering the available limit to 800 makes it
        // not.
        assertTrue(UtilsJniHelper.isLowEndPhone());
        assertTrue(eventNames().isEmpty());
        FirebaseRemoteConfig.publishValue("low_valid_mem", "800");
        assertFalse(UtilsJniHelper.isLowEndPhone());
        // The stored 480_mode flag makes it low end whatever the figures.
        NorvanexEngine.setBoolForKey("480_mode", true);
        assertTrue(UtilsJniHelper.isLowEndPhone());
    }

    @Test
    public void remoteModeFollowsTheRemoteFile() throws Exception {
        startWithMemory(4000, 1000);
        assertFalse(UtilsJniHelper.isRemoteMode());
        // A file named remote in the files directory switches remote mode on, and the answer is
        // stored under remote_mode.
        assertTrue(new File(app.getFilesDir(), "remote").createNewFile());
        assertTrue(UtilsJniHelper.isRemoteMode());
        assertTrue(NorvanexEngine.getBoolForKey("remote_mode", false));
    }

    @Test
    public void eventsReachAnalyticsAndMappedProductEventsReachAdjust() {
        startWithMemory(4000, 1000);
        List<String> adjust = Host.recordAdjust();
        UtilsJniHelper.logEventName("level_start");
        // Integer values are stored as strings in the event parameters, as the "3", "2" and "120"
        // checks show.
        UtilsJniHelper.logEventNameII("level_end", "level", 3, "stars", 2);
        // After the first key and its number, the six strings are taken as three name and value
        // pairs, so e maps to f.
        UtilsJniHelper.logEventNameISSS("shop", "coins", 5, "a", "b", "c", "d", "e", "f");
        UtilsJniHelper.logEventNameValue("score", 120);
        Bundle params = new Bundle();
        params.putString("k", "v");
        UtilsJniHelper.logEvent("custom", params);
        // Both product events reach analytics, but only the mapped one is tracked in Adjust, which
        // the single trackEvent count checks.
        UtilsJniHelper.logProductEvent("Purchase_props");
        UtilsJniHelper.logProductEvent("not_mapped");
        // The usr_phone_info event carries supportAstc true for the true passed here.
        UtilsJniHelper.logSystemInfo(true);

        List<LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(List.of("level_start", "level_end", "shop", "score", "custom", "Purchase_props", "not_mapped", "usr_phone_info"), eventNames());
        assertEquals("level_start", events.get(0).params.getString("name"));
        assertEquals("3", events.get(1).params.getString("level"));
        assertEquals("2", events.get(1).params.getString("stars"));
        assertEquals("f", events.get(2).params.getString("e"));
        assertEquals("120", events.get(3).params.getString("value"));
        assertEquals("v", events.get(4).params.getString("k"));
        assertTrue(events.get(7).params.getBoolean("supportAstc"));
        assertEquals(1, adjust.stream().filter(call -> call.startsWith("trackEvent")).count());
    }

    @Test
    public void plantActivityFlagComesFromNative() {
        startWithMemory(4000, 1000);
        assertFalse(UtilsDeleagte.getInstance().isPlantActivityOpen());
        // The flag is answered by the native shadow, so setting it changes the next answer.
        NativeGame.plantActivityOpen = true;
        assertTrue(UtilsDeleagte.getInstance().isPlantActivityOpen());
    }
}
