/*
 * Static bridge between native game code and the BillingDelegate singleton. Requests from native
 * code are posted to the UI thread, and results from the delegate are posted to the GL thread for
 * the native callbacks. Nothing is posted until initWithActivity stores an activity; those calls
 * are dropped. isInited and getProductInfos call the delegate directly on the caller's thread.
 */
package org.norvanex.cpp.billing;

import android.annotation.SuppressLint;

import org.norvanex.lib.NorvanexActivity;

public class BillingJniHelper {

	static String TAG = "BillingJniHelper";

	/**
	 * Takes the singleton when this class is initialised, so both classes share one delegate.
	 */
	@SuppressLint("StaticFieldLeak")
	static BillingDelegate mBilling = BillingDelegate.getInstance();

	static NorvanexActivity mActivity = null;
	/**
	 * Must run before any other call, since the delegate needs the activity for its client and
	 * billing flow.
	 */
	public static void initWithActivity(NorvanexActivity act) {
		mActivity = act;
		mBilling.setActivity(act); // 同时设置计费的activity
	}

	/**
	 * 初始化,内购所有索引,
	 * 注意:这个接口要在purchase/restore接口之前调用，否则这两个接口不会执行
	 */
	public static void initWithSkus(final String skus) {
		// The delegate runs on the UI thread, where its client and retry Handler are created.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBilling.initWithSkus(skus);
				}
			});
		}
	}

	
	public static boolean isInited() {
		return mBilling.isInited();
	}

	
	public static String getProductInfos() {
		return mBilling.getProductInfos();
	}


	/**
	 * 购买商品
	 * 当一个商品购买成功需要消耗时必须调用consume()函数
	 */
	public static void purchase(final String pid) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBilling.purchase(pid);
				}
			});
		}
	}

	
	/**
	 * Returns 0 without an activity, the same value as a pid with no stored expiry.
	 */
	public static long getSubscribeExpiresTime(String pid) {
		if (mActivity != null) {
			return mBilling.getSubscribeExpiresTime(pid);
		} else {
			return 0;
		}
	}

	
	private static native void onPurchaseResult(int code, String msg);

	
	public static void purchaseResult(final int code, final String msg) {
		if (mActivity != null) {
			// Native callbacks always run on the GL thread, never on the billing callback thread.
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onPurchaseResult(code, msg);
				}
			});
		}
	}

	
	private static native void onConsumeResult(int code, String msg);

	
	public static void consumeResult(final int code, final String msg) {
		if (mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onConsumeResult(code, msg);
				}
			});
		}
	}

	
	private static native void onUpdateSubscribeStatus(int code,
			String pid);

	
	public static void updateSubscribeStatus(final int code, final String pid) {
		if (mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onUpdateSubscribeStatus(code, pid);
				}
			});
		}
	}

	
	public static void retore() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBilling.retore();
				}
			});
		}
	}

	
	public static void consume(final String transactionId) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBilling.consume(transactionId);
				}
			});
		}
	}

	// 初始化结果回调
	private static native void onInitResult(int code, String msg);
	/**
	 * Code 0 means success, as sent by the delegate once both detail queries are done.
	 */
	public static void initResult(final int code, final String msg) {
		if (mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onInitResult(code, msg);
				}
			});
		}
	}

}
