/*
 * Connects the game to the Play Billing client, loads product details, runs purchases and
 * restores, and reports each outcome to the native side through BillingJniHelper. initWithSkus
 * splits the product ids into three groups, builds the client and connects. On a good connection
 * it runs two product-detail queries in a row, one-time products first and then subscriptions,
 * with _billingState telling the shared callback which query is answering. Purchase and restore
 * results arrive asynchronously, pass through handlePurchase or handleRetore (acknowledge, store
 * the subscription expiry, report), and end in purchaseResult, which formats the message and sets
 * the state back to Ready. All flows share the mutable fields of one instance.
 */
package org.norvanex.cpp.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.shxy.gamesdk.Adjust.AdjustSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.norvanex.lib.NorvanexEngine;

/**
 * One instance serves as the listener for purchase updates, product-detail answers and purchase
 * queries, so every asynchronous result lands on the same shared fields.
 */
public class BillingDelegate implements PurchasesUpdatedListener,
		ProductDetailsResponseListener, PurchasesResponseListener {
	static String TAG = "BillingDelegate";

	private static BillingDelegate instance = null;

	/**
	 * Lazy creation with no locking; BillingJniHelper takes the instance when its own class is
	 * initialised.
	 */
	public static BillingDelegate getInstance() {
		if (instance == null) {
			instance = new BillingDelegate();
		}

		return instance;
	}

	/**
	 * Stays null until initWithSkus builds it; purchase and retore reach it only after isInited is
	 * true, which needs a finished connection and both queries.
	 */
	private BillingClient billingClient;

	private Activity mActivity = null;

	/**
	 * Must come before initWithSkus, because the client builder uses this activity as its context
	 * and purchase launches the billing flow on it.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Set by the setup callback and cleared on disconnect; purchase and retore report NotNetwork
	 * while it is false.
	 */
	private boolean _connected = false;
	/**
	 * Counts disconnects since the last successful setup and sets the reconnect delay.
	 */
	private int _retry_cnt = 0;

	private boolean _inited = false;
	/**
	 * Marks which asynchronous operation is running. onProductDetailsResponse branches on it,
	 * onPurchasesUpdated uses it to pick a handler, and purchaseResult sets it back to Ready.
	 */
	private BillingState _billingState = BillingState.Ready;

	/**
	 * Product id to details, filled by both detail queries and read for prices, purchase flows and
	 * expiry times; a repeat id keeps the last answer.
	 */
	private HashMap<String, ProductDetails> _productDetails = new HashMap<String, ProductDetails>();
	/**
	 * Keyed by order id, the tid sent to the native side, so consume(tid) can find the purchase
	 * token.
	 */
	private HashMap<String, Purchase> _purchases = new HashMap<String, Purchase>();

	/**
	 * These ids are used when a callback reports an error without purchase data, so purchase and
	 * retore set them before any asynchronous step.
	 */
	private String _dealing_pid = "undefine"; // 正在处理的商品id
	private String _dealing_tid = "undefine"; // 正在处理的交易id

	/**
	 * All three lists are null until initWithSkus runs, so the membership checks below depend on
	 * it having been called.
	 */
	private ArrayList<String> _consume_ids;
	private ArrayList<String> _unconsume_ids;
	private ArrayList<String> _subscribe_ids;

	/**
	 * Linear scan with equals; a duplicate id in the list changes nothing.
	 */
	private boolean isUnconsumePorduct(String pid) {
		for (String s : _unconsume_ids) {
			if (s.equals(pid)) {
				return true;
			}
		}
		return false;
	}

	private boolean isConsumePorduct(String pid) {
		for (String s : _consume_ids) {
			if (s.equals(pid)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSubscribePorduct(String pid) {
		for (String s : _subscribe_ids) {
			if (s.equals(pid)) {
				Log.i(TAG, "isSubscribePorduct:True");
				return true;
			}
		}

		Log.i(TAG, "isSubscribePorduct:False");
		return false;
	}

	public boolean isInited() {
		return _inited;
	}

	private boolean isConnected() {
		return _connected;
	}

	/**
	 * Needs setActivity first. Example: "1001&1002|2001|3001" gives consumables [1001, 1002],
	 * non-consumables [2001] and subscriptions [3001]. Any group after the third is ignored. A
	 * second call rebuilds the lists and the client but does not clear _productDetails.
	 */
	public void initWithSkus(String skus) {
		Log.i(TAG, "initWithSkus: " + skus);

		_consume_ids = new ArrayList<>();
		_unconsume_ids = new ArrayList<>();
		_subscribe_ids = new ArrayList<>();

		// 解析skus
		// 基本格式"1001&1002|2001&2002|3001&3002
		// 首个 字段中需要是可消耗商品,
		// 第二个 字段 是不需要消耗商品,
		// 第三个 字段是订阅商品
		String[] arr = skus.split("\\|");

		// Index of the current '|' group: 0 consumable, 1 non-consumable, 2 subscription.
		int i = 0;
		for (String str : arr) {

			String[] subArr = str.split("&");

			for (String s : subArr) {
				// Drops empty pieces, such as those from "&&" or an empty group.
				if (s.length() != 0) {
					if (i == 0) {
						_consume_ids.add(s);
					} else if (i == 1) {
						_unconsume_ids.add(s);
					} else if (i == 2) {
						_subscribe_ids.add(s);
					}
				}
			}

			// Counts empty groups as well, so "1001||3001" still puts 3001 in the subscription
			// list.
			++i;
		}

		// enablePendingPurchases lets PENDING purchases reach the handlers, which report them as
		// WaitPay.
		billingClient = BillingClient.newBuilder(mActivity)
				.setListener(this)
				.enablePendingPurchases().build();

		startConnect();
	}

	private void startConnect() {
		Log.i(TAG, "startConnect: ");

		// Connection is asynchronous. A setup result that is not OK leaves _connected false and
		// schedules nothing; only a disconnect triggers a retry.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					_connected = true;
					_retry_cnt = 0;

					// Starts the one-time then subscription query chain, whose end sets _inited.
					queryConsumeProductDetails();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// 断开后延时重连，最多重试10次
				_connected = false;
				// The delay grows linearly: the first disconnect retries after 10 s and the ninth
				// after 90 s. When the count reaches 10, no retry is scheduled, so there are at
				// most nine reconnects between successful setups.
				_retry_cnt += 1;

				if (_retry_cnt < 10) {
					// A Handler with no arguments binds to the looper of the thread running this
					// callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startConnect();
						}
					}, _retry_cnt * 10000L);
				}
			}
		});
	}

	/**
	 * Each entry is "id│name│price│currency│formatted price│description", and entries are joined
	 * by "┃". The price is micros × 0.000001, so 1990000 gives 1.99. Order follows HashMap
	 * iteration, not query order, and the result is "" when no details are loaded.
	 */
	public String getProductInfos() {
		StringBuilder infos = new StringBuilder();
		for (String pid : _productDetails.keySet()) {
			ProductDetails d = _productDetails.get(pid);
			if (d != null) {
				// id
				infos.append(d.getProductId());
				infos.append("│");
				// name
				infos.append(d.getName());
				infos.append("│");

				// Any type other than INAPP is read as a subscription, priced from the first phase
				// of its first offer.
				if (d.getProductType().equals(BillingClient.ProductType.INAPP)) {
					// priceAmount
					infos.append(((double) d.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) * 0.000001);
					infos.append("│");
					// priceCurrency
					infos.append(d.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
					infos.append("│");
					// priceAmountString
					infos.append(d.getOneTimePurchaseOfferDetails().getFormattedPrice());
					infos.append("│");
				} else {
					ProductDetails.PricingPhase phase = d.getSubscriptionOfferDetails().get(0)
							.getPricingPhases().getPricingPhaseList().get(0);
					// priceAmount
					infos.append(((double) phase.getPriceAmountMicros()) * 0.000001);
					infos.append("│");
					// priceCurrency
					infos.append(phase.getPriceCurrencyCode());
					infos.append("│");
					// priceAmountString
					infos.append(phase.getFormattedPrice());
					infos.append("│");
				}

				// description
				infos.append(d.getDescription());
				infos.append("┃");
			}
		}

		// Removes the trailing "┃" left by the last entry.
		if (infos.length() > 0) { // 只有找到产品信息才需要把最后一个字符删除
			infos.deleteCharAt(infos.length() - 1);
		}

		String strInfos = infos.toString();

		Log.i(TAG, "getProductInfos:" + strInfos);

		return strInfos;
	}

	/**
	 * Consumable and non-consumable ids are both INAPP, so a single request covers them.
	 */
	private void queryConsumeProductDetails() {
		Log.i(TAG, "queryConsumeProductDetails: ");

		ArrayList<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
		for (String sku : _consume_ids) {
			queryList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sku)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}

		// 不需要消耗的商品类型也是 INAPP，此处把不可消耗商品一起查询
		for (String sku : _unconsume_ids) {
			queryList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sku)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(queryList)
				.build();

		// Must be set before the call, because the shared callback uses it to know this is the
		// first phase.
		_billingState = BillingState.queryConsuming;
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
	}

	/**
	 * Second phase of the init chain, started only after the INAPP answer was OK.
	 */
	private void querySubscribeProductDetails() {
		Log.i(TAG, "querySubscribeProductDetails: ");

		ArrayList<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
		for (String sku : _subscribe_ids) {
			queryList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sku)
					.setProductType(BillingClient.ProductType.SUBS)
					.build());
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(queryList)
						.build();

		_billingState = BillingState.querySubscribing;
		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams, this);
	}

	@Override
	public void onProductDetailsResponse(@NonNull BillingResult billingResult,
			@NonNull List<ProductDetails> productDetailsList) {
		Log.i(TAG, "onProductDetailsResponse:" + productDetailsList);

		// A result that is not OK in either phase stops the chain: _inited stays false, initResult
		// is never sent, and the state stays on the query phase.
		if (_billingState == BillingState.queryConsuming) {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				for (ProductDetails productDetails : productDetailsList) {
					_productDetails.put(productDetails.getProductId(), productDetails);
				}

				querySubscribeProductDetails();
			}
		} else if (_billingState == BillingState.querySubscribing) {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				for (ProductDetails productDetails : productDetailsList) {
					_productDetails.put(productDetails.getProductId(), productDetails);
				}

				// The only place _inited becomes true; it happens after both query phases succeed.
				_inited = true;
				_billingState = BillingState.Ready;

				// Code 0 with "ok" is the success result the native init callback receives.
				BillingJniHelper.initResult(0, "ok");
			}
		}
	}

	/**
	 * Sends state.ordinal() as the code, so the order of the PurchaseResultCode constants is the
	 * protocol with native code. The message has six '|' fields. For an unknown pid "x" from
	 * purchase it is "x|undefine|x|0|x|undefine".
	 */
	private void purchaseResult(PurchaseResultCode state, String pid, String tid) {

		ProductDetails details = _productDetails.get(pid);

		// 如果没有找到商品返回默认字段
		if (details == null) {
			_dealing_pid = pid;
			_dealing_tid = "undefine";
			String msg = String.format("%s|%s|%s|%s|%s|%s",
					pid,
					tid,
					pid,
					0,
					_dealing_pid,
					_dealing_tid);

			String log = String.format("purchaseResult: type:undefine, code:%s, pid:%s, tid:%s, msg:%s",
					String.valueOf(state),
					pid,
					tid,
					msg);

			Log.i(TAG, log);

			BillingJniHelper.purchaseResult(state.ordinal(), msg);
		} else {
			// Prices here are micros / 1000 in integer division, so 1990000 becomes 1990, unlike
			// getProductInfos.
			if (details.getProductType().equals(BillingClient.ProductType.INAPP)) {
				// 一次性商品
				String msg = String.format("%s|%s|%s|%s|%s|%s",
						pid, // prodcutId
						tid, // transactionId
						details.getTitle(), // productName
						details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000, // priceAmount
						details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), // priceCurrency
						details.getDescription() // production description
						);

				String log = String.format("purchaseResult: type:inapp, code:%s, pid:%s, tid:%s, msg:%s",
						String.valueOf(state),
						pid,
						tid,
						msg);

				Log.i(TAG, log);

				BillingJniHelper.purchaseResult(state.ordinal(), msg);
			} else if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
				// 订阅商品
				ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
						.getPricingPhases().getPricingPhaseList().get(0);
				String msg = String.format("%s|%s|%s|%s|%s|%s",
						pid,
						tid,
						details.getTitle(), // title
						phase.getPriceAmountMicros() / 1000, // priceAmount
						phase.getPriceCurrencyCode(), // priceCurrency
						details.getDescription()); // production description

				String log = String.format("purchaseResult: type:subs, code:%s, pid:%s, tid:%s, msg:%s",
						String.valueOf(state),
						pid,
						tid,
						msg);

				Log.i(TAG, log);

				BillingJniHelper.purchaseResult(state.ordinal(), msg);
			}
		}

		// Runs after every report, including rejections from the purchase and retore guards, and
		// also after a product type that matched neither branch and sent nothing.
		_billingState = BillingState.Ready;
	}

	/**
	 * When the result is OK, each purchase goes to handlePurchase during a launched flow and to
	 * handleRetore otherwise. handlePurchase can set the state back to Ready at once, so later
	 * entries in the same list can go to handleRetore. Error codes are reported with the _dealing
	 * ids.
	 */
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult,
			@Nullable List<Purchase> list) {

		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			for (Purchase purchase : list) {
				if (_billingState == BillingState.Purchasing) {
					handlePurchase(purchase);
				} else {
					handleRetore(purchase);
				}
			}
		} else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user canceling the purchase flow.
			purchaseResult(PurchaseResultCode.PayFail, _dealing_pid, _dealing_tid);
		} else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
			purchaseResult(PurchaseResultCode.NotSupport, _dealing_pid, _dealing_tid);
		} else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
			purchaseResult(PurchaseResultCode.NotNetwork, _dealing_pid, _dealing_tid);
		} else {
			// Handle any other error codes.
			Log.i(TAG, "onPurchasesUpdated Other Error:" + billingResult);
			purchaseResult(PurchaseResultCode.Other, _dealing_pid, _dealing_tid);
		}
	}

	/**
	 * The guards run in order (init, connection, purchase in progress, restore in progress), and
	 * each one reports a code and returns. The state becomes Purchasing before the details lookup,
	 * so ProductNoExist sets it back through purchaseResult.
	 */
	public void purchase(String pid) {
		Log.i(TAG, "purchase: " + pid);

		_dealing_pid = pid;
		_dealing_tid = "undefine";

		if (!isInited()) {
			purchaseResult(PurchaseResultCode.Initing, pid, "undefine");
			return;
		}

		if (!isConnected()) {
			purchaseResult(PurchaseResultCode.NotNetwork, _dealing_pid, _dealing_tid);
			return;
		}

		if (_billingState == BillingState.Purchasing) {
			purchaseResult(PurchaseResultCode.Paying, _dealing_pid, _dealing_tid);
			return;
		}

		if (_billingState == BillingState.Retoring) {
			purchaseResult(PurchaseResultCode.Retoring, _dealing_pid, _dealing_tid);
			return;
		}

		_billingState = BillingState.Purchasing;
		
		ProductDetails details = _productDetails.get(pid);
		if (details == null) {
			purchaseResult(PurchaseResultCode.ProductNoExist, pid, _dealing_tid); // 产品不存在
			return;
		}

		ArrayList<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
		// A subscription needs an offer token, taken from the first offer; a one-time product
		// needs none.
		if (isSubscribePorduct(pid)) {
			// 订阅类型
			String offer_token = details.getSubscriptionOfferDetails().get(0).getOfferToken();
			Log.i(TAG, String.format("details:%s, offerToken:%s", details, offer_token));
			BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(details)
					.setOfferToken(offer_token)
					.build();
			productList.add(productParams);
		} else {
			// 一次性消费类型
			BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(details)
					.build();
			productList.add(productParams);
		}

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productList)
				.build();

		// 启动调用流程(UI)
		BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
		// If the launch fails, PayFail is reported and the state is reset. If it succeeds, the
		// outcome arrives later in onPurchasesUpdated.
		if (billingResult.getResponseCode() != BillingResponseCode.OK) {
			Log.i(TAG, "launchBillingFlow Fail:" + billingResult);
			purchaseResult(PurchaseResultCode.PayFail, pid, _dealing_tid);
		}
	}

	/**
	 * The pid is the first product of the purchase and the tid is its order id. An unacknowledged
	 * PURCHASED purchase is acknowledged first, and its expiry, PaySuccess and revenue event run
	 * in the callback whatever code comes back, so the state stays Purchasing until then. An
	 * acknowledged one reports RetoreSuccess, PENDING reports WaitPay, and any other state reports
	 * PayFail.
	 */
	private void handlePurchase(Purchase purchase) {
		Log.i(TAG, "handlePurchase: " + purchase.getOriginalJson());
		_purchases.put(purchase.getOrderId(), purchase);

		String pid = purchase.getProducts().get(0);
		String tid = purchase.getOrderId();

		if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams,
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
								// 更新过期时间
								updateSubscriptionExpireTime(purchase);

								purchaseResult(PurchaseResultCode.PaySuccess, pid, tid);

								logGA4Event(purchase);
							}
						});
			} else {
				// 更新过期时间
				updateSubscriptionExpireTime(purchase);

				purchaseResult(PurchaseResultCode.RetoreSuccess, pid, tid);
			}
		} else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
			purchaseResult(PurchaseResultCode.WaitPay, pid, tid);
		} else {
			purchaseResult(PurchaseResultCode.PayFail, pid, tid);
		}
	}

	/**
	 * The revenue is micros / 1,000,000.0, so 1990000 gives 1.99. It is sent only for cached
	 * products that have one-time offer details and whose order id contains "GPA", ignoring case.
	 */
	private void logGA4Event(Purchase purchase) {
		String pid = purchase.getProducts().get(0);
		ProductDetails productDetails = _productDetails.get(pid); // 这里因为缓存的值没有订阅商品的价格（INAPP订阅），所以后面会去判断是否为空
		if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
			double revenue = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0d;
			String currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
			if (purchase.getOrderId().toUpperCase().contains("GPA".toUpperCase())) {
				// 只发GPA的单子
				AdjustSdk.trackPurchaseRevenue(revenue, currency);
			}
		}
	}

	/**
	 * Works like handlePurchase, except that after acknowledgement a consumable reports PaySuccess
	 * and other products report RetoreSuccess. A state that is neither PURCHASED nor PENDING
	 * reports RetoreFail.
	 */
	private void handleRetore(Purchase purchase) {
		Log.i(TAG, "handleRetore: " + purchase.getOriginalJson());
		_purchases.put(purchase.getOrderId(), purchase);

		String pid = purchase.getProducts().get(0);
		String tid = purchase.getOrderId();

		if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams,
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
								// 更新过期时间
								updateSubscriptionExpireTime(purchase);

								if (isConsumePorduct(pid)) {
									purchaseResult(PurchaseResultCode.PaySuccess, pid, tid);
								} else {
									purchaseResult(PurchaseResultCode.RetoreSuccess, pid, tid);
								}

								logGA4Event(purchase);
							}
						});
			} else {
				// 更新过期时间
				updateSubscriptionExpireTime(purchase);

				purchaseResult(PurchaseResultCode.RetoreSuccess, pid, tid);
			}
		} else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
			purchaseResult(PurchaseResultCode.WaitPay, pid, tid);
		} else {
			purchaseResult(PurchaseResultCode.RetoreFail, pid, tid);
		}
	}

	/**
	 * Only cached SUBS products are handled. The expiry is the purchase time plus the billing
	 * period of the first phase of the first offer, stored in epoch seconds. A period not listed
	 * below stores the purchase time itself.
	 */
	private void updateSubscriptionExpireTime(Purchase purchase) {
		for (String pid : purchase.getProducts()) {
			ProductDetails details = _productDetails.get(pid);
			if (details != null && details.getProductType().equals(BillingClient.ProductType.SUBS)) {
				// 订阅类型
				ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
						.getPricingPhases().getPricingPhaseList().get(0);
				long startTime = purchase.getPurchaseTime();
				String periodString = phase.getBillingPeriod();
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getDefault());
				cal.setTimeInMillis(startTime);

				SimpleDateFormat format = new SimpleDateFormat();
				// 1 week: P1W
				// 4 week P4W ///这个也算一个月，非要增加4
				// 1 month P1M
				// 3 month P3M
				// 6 month P6M
				// 1 year P1Y
				if (periodString.equals(PREIOD_P1W)) {
					// Adding one WEEK_OF_MONTH moves the time forward 7 days.
					cal.add(Calendar.WEEK_OF_MONTH, 1);
				} else if (periodString.equals(PREIOD_P4W)) {
					// P4W adds 28 days, not a calendar month.
					cal.add(Calendar.WEEK_OF_MONTH, 4);
				} else if (periodString.equals(PREIOD_P1M)) {
					// Calendar month addition clamps the day, so a purchase on the 31st expires on
					// the last day of a shorter next month.
					cal.add(Calendar.MONTH, 1);
				} else if (periodString.equals(PREIOD_P3M)) {
					cal.add(Calendar.MONTH, 3);
				} else if (periodString.equals(PREIOD_P6M)) {
					cal.add(Calendar.MONTH, 6);
				} else if (periodString.equals(PREIOD_P1Y)) {
					cal.add(Calendar.YEAR, 1);
				}

				// Milliseconds are divided by 1000, so the stored value is whole seconds.
				setLocalExpireTime(pid, cal.getTimeInMillis() / 1000);
			}
		}
	}

	/**
	 * ISO 8601 duration strings, compared exactly against the phase's billing period.
	 */
	public static final String PREIOD_P1W = "P1W";
	public static final String PREIOD_P4W = "P4W";
	public static final String PREIOD_P1M = "P1M";
	public static final String PREIOD_P3M = "P3M";
	public static final String PREIOD_P6M = "P6M";
	public static final String PREIOD_P1Y = "P1Y";

	/**
	 * Sets both _dealing ids to "undefine" and runs the same guards as purchase. It does not set
	 * the Retoring state. The query asks only for subscription purchases, and the answer arrives
	 * in onQueryPurchasesResponse.
	 */
	public void retore() {
		Log.i(TAG, "retore: ");

		_dealing_pid = "undefine";
		_dealing_tid = "undefine";

		if (!isInited()) {
			purchaseResult(PurchaseResultCode.Initing, "undefine", "undefine");
			return;
		}

		if (!isConnected()) {
			purchaseResult(PurchaseResultCode.NotNetwork, _dealing_pid, _dealing_tid);
			return;
		}

		if (_billingState == BillingState.Purchasing) {
			purchaseResult(PurchaseResultCode.Paying, _dealing_pid, _dealing_tid);
			return;
		}

		if (_billingState == BillingState.Retoring) {
			purchaseResult(PurchaseResultCode.Retoring, _dealing_pid, _dealing_tid);
			return;
		}

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.SUBS)
				.build();

		billingClient.queryPurchasesAsync(queryPurchasesParams, this);
	}

	/**
	 * An OK result with purchases sends each one through handleRetore. An empty list reports
	 * RetoreFail with "undefine" ids. Errors map as in onPurchasesUpdated, except that
	 * USER_CANCELED gives RetoreFail.
	 */
	@Override
	public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
			@NonNull List<Purchase> list) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			if (list.size() > 0) {
				// 注意循环里要区分消耗,不消耗,订阅
				for (Purchase p : list) {
					handleRetore(p);
				}
			} else {
				purchaseResult(PurchaseResultCode.RetoreFail, _dealing_pid, _dealing_tid);
			}
		} else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
			purchaseResult(PurchaseResultCode.RetoreFail, _dealing_pid, _dealing_tid);
		} else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
			purchaseResult(PurchaseResultCode.NotSupport, _dealing_pid, _dealing_tid);
		} else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
			purchaseResult(PurchaseResultCode.NotNetwork, _dealing_pid, _dealing_tid);
		} else {
			// Handle any other error codes.
			Log.i(TAG, "onQueryPurchasesResponse Other Error:" + billingResult);
			purchaseResult(PurchaseResultCode.Other, _dealing_pid, _dealing_tid);
		}
	}

	/**
	 * Finds the purchase by the order id cached by the handlers. An unknown tid does nothing and
	 * reports nothing. The purchase stays in _purchases after consuming, and consumeResult is not
	 * called here.
	 */
	public void consume(String tid) {
		Log.i(TAG, "consume: " + tid);

		_dealing_tid = tid;
		Purchase purchase = _purchases.get(tid);

		if (purchase != null) {
			// 消耗
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken())
					.build();

			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String outToken) {
					// 消耗结果不做处理
					billingResult.getResponseCode();
				}
			};
			billingClient.consumeAsync(consumeParams, listener);
		}
	}

	// 到期时间
	private long getLocalExpireTime(String pid) {
		// The key is pid + "_expire_time"; the default 0 means no expiry was ever stored for this
		// pid.
		return NorvanexEngine.getLongForKey(pid + "_expire_time", 0);
	}
	
	private void setLocalExpireTime(String pid, long t) {
		NorvanexEngine.setLongForKey(pid + "_expire_time", t);
	}
	
	/**
	 * Returns epoch seconds set by updateSubscriptionExpireTime, or 0 if none is stored.
	 */
	public long getSubscribeExpiresTime(String pid) {
		Log.i(TAG, "getSubscribeExpiresTime: " + pid);
		return getLocalExpireTime(pid);
	}

}
