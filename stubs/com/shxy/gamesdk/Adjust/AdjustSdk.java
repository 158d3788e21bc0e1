// Stand-in for the maker's SDK (not the real one): hands on to the real Adjust SDK.
package com.shxy.gamesdk.Adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdValue;

/**
 * Starts Adjust in sandbox or production mode, then reports AdMob ad revenue (converted from
 * micros to units) and purchase events under the token kept from init; the callbacks pass resume
 * and pause on to Adjust.
 */
public class AdjustSdk {
    private static String sPurchaseToken = null;

    public static void init(Application application, String appToken, String purchaseToken, boolean debug) {
        sPurchaseToken = purchaseToken;
        String environment = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.onCreate(new AdjustConfig(application, appToken, environment));
    }

    public static void trackAdRevenue(AdValue adValue) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void trackPurchaseRevenue(double revenue, String currency) {
        AdjustEvent event = new AdjustEvent(sPurchaseToken);
        event.setRevenue(revenue, currency);
        Adjust.trackEvent(event);
    }

    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
