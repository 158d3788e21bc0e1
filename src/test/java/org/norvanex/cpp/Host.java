// The host's part for the tests and the start (Robolectric stands in for Android): what an
// installed app and its device have, and a fresh start for the state kept in static fields.
package org.norvanex.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.ILogger;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shxy.gamesdk.Login.LoginSdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.norvanex.cpp.billing.BillingDelegate;
import org.norvanex.cpp.billing.BillingJniHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    /** An installed app always has a signing certificate. */
    public static void signPackage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02, 0x03})};
    }

    /** Play services installed on the device. */
    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the game screen as the app does: a root AppActivity, created and resumed. */
    public static AppActivity startGame() {
        signPackage();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** A fresh start for the static state of the program, the stand-ins and the native side. */
    public static void reset() {
        NativeGame.reset();
        AdjustFactory.setLogger(null);
        MobileAds.resetTestControls();
        BillingClient.reset();
        Games.reset();
        FirebaseAnalytics.clearLoggedEvents();
        FirebaseRemoteConfig.resetPublishedValues();
        LoginSdk.getFacebookCallbackManager().results.clear();
        ReflectionHelpers.setStaticField(GameServiceLibrary.class, "isInitialized", false);
        GameServiceLibrary.getTopScoresMap().clear();
        GameServiceLibrary.getLeaderboardRankMap().clear();
        ReflectionHelpers.setStaticField(BillingDelegate.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingJniHelper.class, "mBilling", BillingDelegate.getInstance());
        // FileProvider keeps its roots per process; each test has its own data directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Puts a recorder in front of the real Adjust SDK and behind its logger: each call reaching
     * it, as "name[args]", an event as "token revenue currency", ad revenue as "source revenue currency".
     */
    public static List<String> recordAdjust() {
        List<String> calls = new ArrayList<>();
        Object recorder = Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {IActivityHandler.class, ILogger.class}, (proxy, method, args) -> {
                    synchronized (calls) {
                        Object[] shown = args == null ? new Object[0] : Arrays.stream(args).map(Host::describe).toArray();
                        calls.add(method.getName() + Arrays.deepToString(shown));
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ReflectionHelpers.setField(Adjust.getDefaultInstance(), "activityHandler", recorder);
        AdjustFactory.setLogger((ILogger) recorder);
        return calls;
    }

    private static Object describe(Object arg) {
        if (arg instanceof AdjustEvent) {
            AdjustEvent event = (AdjustEvent) arg;
            return event.eventToken + " " + event.revenue + " " + event.currency;
        }
        if (arg instanceof AdjustAdRevenue) {
            AdjustAdRevenue revenue = (AdjustAdRevenue) arg;
            return revenue.source + " " + revenue.revenue + " " + revenue.currency;
        }
        return arg;
    }
}
