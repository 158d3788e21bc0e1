/*
 * Reports ad impression revenue to Firebase Analytics and turns the same revenue into threshold
 * events. initWithActivity must run first. logAdImpressionRevenue then logs the raw impression and
 * feeds its revenue to four accumulators. Two keep a per-day total and log an event for each
 * remote-configured threshold that total crosses, and two keep a running total that logs and
 * resets once it reaches a fixed amount. Each accumulator keeps its totals in NorvanexEngine
 * storage under its own keys.
 */
package org.norvanex.cpp.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shxy.gamesdk.BaseSdk.BaseSdk;

import java.util.Calendar;
import java.util.Locale;

import org.norvanex.lib.NorvanexEngine;

public class TaichiDelegate {
	static private String TAG = "TaichiDelegate";
    private static TaichiDelegate instance = null;
    public static TaichiDelegate getInstance(){
        if(instance == null){
        	instance = new TaichiDelegate();
        }
        return instance;
    }
	/**
	 * Null until initWithActivity runs, and every logging method here calls it without a check.
	 */
	private FirebaseAnalytics mFirebaseAnalytics = null;
	// Accumulates today's revenue and logs each remote threshold the total crosses.
	private void logTaichiTcpaFirebaseAdRevenueEvent(double taichiRevenue) {
		double threahold = 0;
		float curCacheRevenue = 0;
		float preCacheRevenue = 0;
		String[] CPAEventName = {
				"AdLTV_OneDay_Top50Percent",
				"AdLTV_OneDay_Top40Percent",
				"AdLTV_OneDay_Top30Percent",
				"AdLTV_OneDay_Top20Percent",
				"AdLTV_OneDay_Top10Percent"
		};
		
		// Today's day is stored before the comparison. On a new day, or on first use when the
		// stored default 0 can't match DAY_OF_YEAR (which starts at 1), preCacheRevenue stays 0
		// and the day's total restarts from this revenue.
		int lastDay = NorvanexEngine.getIntegerForKey("TaichiLastYDay",0);
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		NorvanexEngine.setIntegerForKey("TaichiLastYDay", nowDay);
		if (lastDay == nowDay) {
			preCacheRevenue = NorvanexEngine.getFloatForKey("TaichitCPAOnedayAdRevenueCache", 0);
		}
		curCacheRevenue = preCacheRevenue + (float)taichiRevenue;

		for (int i = 0; i < 5; i++) {
			if (RemoteConfigDelegate.getInstance().isSupport()) {
				threahold = RemoteConfigDelegate.getInstance().getDouble(CPAEventName[i]);
			} else {
				// Without Remote Config the threshold is 999999.0, so the crossing test below
				// stays false for any daily total under that amount.
				threahold = 999999.0;
			}
			// An event fires only on the call that moves the total from below a threshold to at or
			// above it, and one call can cross several thresholds. Example: with thresholds 0.05
			// and 0.10, preCacheRevenue 0.04 and revenue 0.07 give 0.11, so both events are
			// logged.
			if (preCacheRevenue < threahold && curCacheRevenue >=threahold) {
				Bundle params = new Bundle();
				// The event value is the threshold itself, not the revenue or the total.
				params.putDouble(FirebaseAnalytics.Param.VALUE, threahold);
				params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
				mFirebaseAnalytics.logEvent(CPAEventName[i], params);
				Log.d(TAG, "logTaichiAC2.5:"+params);
			} else {
				Log.d(TAG, "logTaichiAC2.5: Fail, threshold:"+threahold+" preVal:"+preCacheRevenue+" curVal:"+curCacheRevenue);
			}
		}
		// Saved on every call, so the next call on the same day starts from this total.
		NorvanexEngine.setFloatForKey("TaichitCPAOnedayAdRevenueCache",curCacheRevenue);
	}

	/**
	 * Applies the same per-day threshold logic as the method above, with the Low event names and
	 * its own day and cache keys, so the two trackers reset and count independently.
	 */
	private void logTaichiTcpaFirebaseAdRevenueEvent2(double taichiRevenue) {
		double threahold = 0;
		float curCacheRevenue = 0;
		float preCacheRevenue = 0;
		String[] CPAEventName = {
				"AdLTV_OneDay_Low5",
				"AdLTV_OneDay_Low4",
				"AdLTV_OneDay_Low3",
				"AdLTV_OneDay_Low2",
				"AdLTV_OneDay_Low1"
		};

		int lastDay = NorvanexEngine.getIntegerForKey("TaichiLastYDay2",0);
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		NorvanexEngine.setIntegerForKey("TaichiLastYDay2", nowDay);
		if (lastDay == nowDay) {
			preCacheRevenue = NorvanexEngine.getFloatForKey("TaichitCPAOnedayAdRevenueCache2", 0);
		}
		curCacheRevenue = preCacheRevenue + (float)taichiRevenue;

		for (int i = 0; i < 5; i++) {
			if (RemoteConfigDelegate.getInstance().isSupport()) {
				threahold = RemoteConfigDelegate.getInstance().getDouble(CPAEventName[i]);
			} else {
				threahold = 999999.0;
			}
			if (preCacheRevenue < threahold && curCacheRevenue >=threahold) {
				Bundle params = new Bundle();
				params.putDouble(FirebaseAnalytics.Param.VALUE, threahold);
				params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
				mFirebaseAnalytics.logEvent(CPAEventName[i], params);
				Log.d(TAG, "logTaichiAC2.5 low:"+params);
			} else {
				Log.d(TAG, "logTaichiAC2.5 low: Fail, threshold:"+threahold+" preVal:"+preCacheRevenue+" curVal:"+curCacheRevenue);
			}
		}
		NorvanexEngine.setFloatForKey("TaichitCPAOnedayAdRevenueCache2",curCacheRevenue);
	}

	// Accumulates revenue and logs it once the cached total reaches the threshold.
	private void logTaichiTroasFirebaseAdRevenueEvent(double taichiRevenue) {
		double threahold = 0.01;
		String event =  "Total_Ads_Revenue_001";
		// The cache is a float, so the double revenue is narrowed when it is added.
		float preCacheRevenue = NorvanexEngine.getFloatForKey("TaichiTroasCache",0.f);
		preCacheRevenue += taichiRevenue;
		// Example: a cached 0.004 plus revenue 0.007 gives about 0.011, which reaches 0.01. The
		// event carries about 0.011 and the cache returns to 0, so the amount past the threshold
		// is reported, not carried over.
		if (preCacheRevenue>=threahold) {
			NorvanexEngine.setFloatForKey("TaichiTroasCache",0.f);
			Bundle params = new Bundle();
			params.putDouble(FirebaseAnalytics.Param.VALUE, preCacheRevenue);
			params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			mFirebaseAnalytics.logEvent(event, params);
			Log.d(TAG, "logTaichiAC3.0:"+params);
		} else {
			NorvanexEngine.setFloatForKey("TaichiTroasCache",preCacheRevenue);
		}
	}

	/**
	 * Follows the same flow as the method above, with a 0.005 threshold, its own event name and
	 * its own cache key.
	 */
	private void logTaichiTroasFirebaseAdRevenueEvent2(double taichiRevenue) {
		double threahold = 0.005;
		String event =  "Total_Ads_Revenue_0005";
		float preCacheRevenue = NorvanexEngine.getFloatForKey("TaichiTroasCache2",0.f);
		preCacheRevenue += taichiRevenue;
		if (preCacheRevenue>=threahold) {
			NorvanexEngine.setFloatForKey("TaichiTroasCache2",0.f);
			Bundle params = new Bundle();
			params.putDouble(FirebaseAnalytics.Param.VALUE, preCacheRevenue);
			params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			mFirebaseAnalytics.logEvent(event, params);
			Log.d(TAG, "logTaichiAC3.0:"+params);
		} else {
			NorvanexEngine.setFloatForKey("TaichiTroasCache2",preCacheRevenue);
		}
	}

	public void logAdImpressionRevenue(AdValue value, String ad_format) {
		// Extract additional data.
		double valueMicros = value.getValueMicros();
		// Converts micros to currency units, so 12500 micros become 0.0125.
		double revenue = valueMicros/1000000.0f;
		String currencyCode = value.getCurrencyCode();
		Bundle params = new Bundle();
		params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
		// This event uses the AdValue's currency code, while the four derived events always label
		// their values USD.
		params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
		params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad_format);
		params.putString("CountryCode", Locale.getDefault().getCountry());
		params.putInt("Ad_Level", BaseSdk.getIntegerForKey("Ad_Level",-1));
		params.putDouble("TotalMemony", UtilsDeleagte.getInstance().getTotalMemony());
		params.putDouble("AvaildMemony", UtilsDeleagte.getInstance().getAvaildMemony());
		params.putString("phone_brand", Build.BRAND);
		params.putString("phone_device", Build.DEVICE);
		mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
		Log.d(TAG, "logAdImpressionRevenue:" + params);
		// The raw event is logged first, and then each accumulator receives the same converted
		// revenue.
		logTaichiTcpaFirebaseAdRevenueEvent(revenue);
		logTaichiTcpaFirebaseAdRevenueEvent2(revenue);
		logTaichiTroasFirebaseAdRevenueEvent(revenue);
		logTaichiTroasFirebaseAdRevenueEvent2(revenue);
	}

	/**
	 * Must run before logAdImpressionRevenue, which uses the analytics instance created here.
	 */
	public void initWithActivity(Activity activity) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}
}
