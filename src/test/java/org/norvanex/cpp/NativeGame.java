// Host stand-in for the game's native library (C++): Robolectric shadows of the bridges' native
// methods. Each callback is recorded in order and printed; getRemoveAdsState and
// isPlantActivityOpen answer from state a test sets.
package org.norvanex.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.norvanex.cpp.ads.AdsJniHelper;
import org.norvanex.cpp.billing.BillingJniHelper;
import org.norvanex.cpp.utils.UtilsJniHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shared by every test through static fields, which is why Host.reset calls reset before each
 * test.
 */
public final class NativeGame {
    /**
     * Callbacks in arrival order as name(arg, arg) strings; record, reset and await all lock on
     * the class, so the list is read and written under one lock.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Answers returned by the shadowed getRemoveAdsState and isPlantActivityOpen; tests set them
     * directly, and reset puts both back to false.
     */
    public static boolean removeAdsState = false;
    public static boolean plantActivityOpen = false;

    /**
     * Worked example: record("onInitAdsCompleted", 0, "ok") stores onInitAdsCompleted(0, ok); a
     * null argument appears as null.
     */
    static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
        // The closing parenthesis was appended to the builder itself, so the printed line matches
        // the stored entry.
        System.out.println("native <- " + call);
    }

    public static synchronized void reset() {
        calls.clear();
        removeAdsState = false;
        plantActivityOpen = false;
    }

    /** Runs the main looper until a callback starting with prefix has arrived; returns it. */
    public static String await(String prefix) {
        // 500 rounds of idling and then sleeping 10 ms give a callback about five seconds to
        // arrive.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (NativeGame.class) {
                // Returns the earliest matching entry, so a test awaiting the same callback twice
                // must call reset in between, or it gets the old one back.
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait silently.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no native callback " + prefix + " in " + calls);
    }

    /**
     * Robolectric runs these bodies in place of the methods with the same signatures in the named
     * class; the void callbacks only record, and the boolean queries return the flags above.
     */
    @Implements(AdsJniHelper.class)
    public static class Ads {
        @Implementation protected static boolean getRemoveAdsState() { return removeAdsState; }
        @Implementation protected static void onAdsClicked(String s) { record("onAdsClicked", s); }
        @Implementation protected static void onBannerAdsShowed() { record("onBannerAdsShowed"); }
        @Implementation protected static void onInitAdsCompleted(int i, String s) { record("onInitAdsCompleted", i, s); }
        @Implementation protected static void onInterstitialAdsClosed(int i, String s) { record("onInterstitialAdsClosed", i, s); }
        @Implementation protected static void onInterstitialAdsShowed(String s) { record("onInterstitialAdsShowed", s); }
        @Implementation protected static void onRewardAdsChangeState() { record("onRewardAdsChangeState"); }
        @Implementation protected static void onRewardAdsClosed(int i, String s) { record("onRewardAdsClosed", i, s); }
        @Implementation protected static void onRewardAdsShowed(String s) { record("onRewardAdsShowed", s); }
    }

    @Implements(BillingJniHelper.class)
    public static class Billing {
        @Implementation protected static void onPurchaseResult(int code, String msg) { record("onPurchaseResult", code, msg); }
        @Implementation protected static void onConsumeResult(int code, String msg) { record("onConsumeResult", code, msg); }
        @Implementation protected static void onUpdateSubscribeStatus(int code, String pid) { record("onUpdateSubscribeStatus", code, pid); }
        @Implementation protected static void onInitResult(int code, String msg) { record("onInitResult", code, msg); }
    }

    @Implements(GameServiceLibrary.class)
    public static class GameService {
        @Implementation protected static void onGameServiceConnected() { record("onGameServiceConnected"); }
    }

    @Implements(UtilsJniHelper.class)
    public static class Utils {
        @Implementation protected static boolean isPlantActivityOpen() { return plantActivityOpen; }
        @Implementation protected static void onShareImageFinish(int result, String text) { record("onShareImageFinish", result, text); }
        @Implementation protected static void onUpdateNetworkState(boolean available, boolean wifi) { record("onUpdateNetworkState", available, wifi); }
    }
}
