/*
 * Wraps the Adjust SDK in a shared instance that reports ad revenue and store purchase revenue.
 * initWithApplication stores the Application and opens the delegate, which builds an AdjustConfig
 * from the stored app token and environment. setAppToken and setEnvironment therefore only matter
 * if called before that. Product IDs are mapped to event tokens through a fixed table, and each
 * tracking call runs on a new thread. Ad revenue, pause and resume calls are skipped while the
 * open flag is false, and all five SDK callbacks only log.
 */
package org.norvanex.cpp.adjust;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import java.util.HashMap;

public class AdjustDelegate implements
        OnAttributionChangedListener,
        OnEventTrackingSucceededListener,
        OnEventTrackingFailedListener,
        OnSessionTrackingSucceededListener,
        OnSessionTrackingFailedListener

{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdjustDelegate instance;
    private final String TAG = "AdjustDelegate";
    /**
     * Starts true but initDelegate resets it to false when no Application is set. It gates ad
     * revenue, pause and resume.
     */
    private boolean mOpenState = true;
    private Application mApplication;
    /**
     * An ID missing from this map makes trackRevenueEvent log an error and send nothing.
     */
    HashMap<String, String> mSkuTokens;
    /**
     * Read only while initDelegate builds the config, so a later change does not reach the SDK
     * unless setOpenState(true) runs again.
     */
    private String mAppToken = "YOUR_ADJUST_APP_TOKEN";

    private String mEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;

    AdjustDelegate() {
        mSkuTokens = new HashMap<String, String>();
        mSkuTokens.put("bundle_1", "YOUR_EVENT_TOKEN_BUNDLE_1");
        mSkuTokens.put("bundle_2", "YOUR_EVENT_TOKEN_BUNDLE_2");
        mSkuTokens.put("coins_1000", "YOUR_EVENT_TOKEN_COINS_1000");
        mSkuTokens.put("coins_10000", "YOUR_EVENT_TOKEN_COINS_10000");
        mSkuTokens.put("coins_20000", "YOUR_EVENT_TOKEN_COINS_20000");
        mSkuTokens.put("coins_30000", "YOUR_EVENT_TOKEN_COINS_30000");
    }

    public static AdjustDelegate getInstance() {
        if (instance == null) {
            instance = new AdjustDelegate();
        }
        return instance;
    }

    /**
     * Needs mApplication from initWithApplication. Without it, the delegate closes itself instead
     * of creating a config, so the gated calls stop running.
     */
    private void initDelegate() {
        if (mApplication == null) {
            mOpenState = false;
            return;
        }

        AdjustConfig config = new AdjustConfig(
                mApplication,
                mAppToken,
                mEnvironment);
        config.setLogLevel(LogLevel.VERBOSE);
        // Set event success tracking delegate.
        config.setOnEventTrackingSucceededListener(this);

        // Set event failure tracking delegate.
        config.setOnEventTrackingFailedListener(this);

        // Set session success tracking delegate.
        config.setOnSessionTrackingSucceededListener(this);

        // Set session failure tracking delegate.
        config.setOnSessionTrackingFailedListener(this);

        // Set attribution changed delegate.
        config.setOnAttributionChangedListener(this);

        // Enable send in background
        config.setSendInBackground(true);

        // Enable event buffering
        config.setEventBufferingEnabled(true);

        // Set delay start
        config.setDelayStart(1);

        // Each setOpenState(true) reaches this line again with a freshly built config.
        Adjust.onCreate(config);
    }

    /**
     * The open flag is read on the new thread when it runs, not at call time.
     */
    public void doAdmobPaidEvent(double val, String currencyCode) {
        Runnable r = () -> {
            if (mOpenState) {
                Log.d(TAG, "doAdmobPaidEvent: val:" + val + "currencyCode:" + currencyCode);
                AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                adRevenue.setRevenue(val, currencyCode);
                Adjust.trackAdRevenue(adRevenue);
            }
        };
        Thread thread = new Thread(r, "doAdmobPaidEvent-Thread");
        thread.start();
    }

    /**
     * Calls setOpenState(true), so the SDK starts right away. A null app leaves the delegate
     * closed.
     */
    public void initWithApplication(Application app) {
        mApplication = app;
        setOpenState(true);
    }

    public void onActivityPaused(Activity activity) {
        if (mOpenState) {
            Adjust.onPause();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (mOpenState) {
            Adjust.onResume();
        }
    }

    /**
     * Passing true rebuilds and restarts the config every time. Passing false only stops later
     * gated calls and makes no Adjust call of its own.
     */
    public void setOpenState(boolean openState) {
        mOpenState = openState;
        if (openState) {
            initDelegate();
        }
    }

    /**
     * Looks up the token by sku, for example coins_1000 to its table entry. It then sends revenue,
     * currency and orderid on a new thread, and does not read the open flag.
     */
    public void trackRevenueEvent(String sku, double revenue, String currencyCode, String orderid) {
        String token = mSkuTokens.get(sku);
        if (token != null) {
            Runnable r = () -> {
                AdjustEvent adjustEvent = new AdjustEvent(token);
                adjustEvent.setRevenue(revenue, currencyCode);
                adjustEvent.setOrderId(orderid);
                Adjust.trackEvent(adjustEvent);
            };
            Thread thread = new Thread(r, "trackRevenueEvent-Thread");
            thread.start();
        } else {
            Log.e(TAG, "trackRevenueEvent error: token is nil");
        }
    }

    /**
     * The listener callbacks from here on write their argument to the debug log and nothing else.
     */
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.d(TAG, "onAttributionChanged" + attribution);
    }

    @Override
    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure) {
        Log.d(TAG, "onFinishedEventTrackingFailed:" + eventFailure);
    }

    @Override
    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess) {
        Log.d(TAG, "onFinishedEventTrackingSucceeded:" + eventSuccess);
    }

    @Override
    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure) {
        Log.d(TAG, "onFinishedSessionTrackingFailed:" + sessionFailure);
    }

    @Override
    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess) {
        Log.d(TAG, "onFinishedSessionTrackingSucceeded:" + sessionSuccess);
    }

    public void setAppToken(String appToken) {
        mAppToken = appToken;
    }
    public void setEnvironment(String environment) {
        mEnvironment = environment;
    }
}
