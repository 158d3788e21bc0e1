/*
 * Connects a Play Billing client to native code through BillingJniHelper, reporting each purchase
 * and consume outcome as an integer code plus a product string. initWithApp creates the client
 * once and connects. A setup result of 0 queries details for the fixed product list, then past
 * purchases, and a disconnect retries after 20 seconds. purchase needs cached details to launch
 * the payment flow. Resulting purchases pass through processPurchases, which reports success,
 * acknowledges first, or reports a wait. consume later uses the purchase cached under that product
 * ID.
 */
package org.norvanex.cpp.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.f_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z0.d_2;
import z0.i_2;
import z0.j_2;
import z0.l_2;

public class BillingClientLifecycle implements
        f_2,
        j_2,
        d_2,
        l_2,
        i_2 {
    private static final String TAG = "BillingLifecycle";
    /**
     * Set through double-checked locking; volatile makes the fully built instance visible to other
     * threads.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Filled by onSkuDetailsResponse. purchase refuses any product ID that is not a key here.
     */
    private Map<String, SkuDetails> skusWithSkuDetails = new HashMap<>();
    /**
     * Set only by the first initWithApp call, and every payment flow launched by purchase uses
     * this Activity.
     */
    private Activity mActivity;

    /**
     *  保存已购买的商品
     */
    private Map<String, Purchase> skusWithPurchases = new HashMap<>();
    /**
     * Keyed by token so the acknowledge callback can recover the product ID. An entry is removed
     * only when acknowledgement returns 0.
     */
    private Map<String, Purchase> tokenWithPurchases = new HashMap<>();

    /**
     * Maps a product ID to the joined details line built in onSkuDetailsResponse. Every report
     * helper sends this line instead of the bare ID when an entry exists.
     */
    private Map<String, String> skuDetailStrings = new HashMap<>();

    /**
     * Last product handed to a launch. onPurchasesUpdated reports every nonzero result against it,
     * since it has no product ID of its own to use.
     */
    private String curSku;

    private List<Purchase> purchases;


    /**
     * Its size, seven, is the count onSkuDetailsResponse expects back.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {{
        add("bundle_beginner1");
        add("bundle_1");
        add("bundle_2");
        add("coins_60000");
        add("coins_20000");
        add("coins_10000");
        add("coins_3000");
    }});

    /**
     * 谷歌 BillingClient
     */
    private com.android.billingclient.api.b_2 billingClient;

    /**
     * Consume codes are 1 here, 0 from consumeOk and 2 from consumeWait. Each swaps the ID for its
     * details line when known, so coins_3000 is sent as its joined line once details have arrived.
     */
    private void consumeFail(String sku) {
        Log.d(TAG, "consumeFail: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "consumeFail: str:" + sku);
        BillingJniHelper.consumeResult(1, sku);
    }

    private void consumeOk(String sku) {
        Log.d(TAG, "consumeOk: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "consumeOk: str:" + sku);
        BillingJniHelper.consumeResult(0, sku);
    }

    private void consumeWait(String sku) {
        Log.d(TAG, "consumeWait: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "consumeWait: str:" + sku);
        BillingJniHelper.consumeResult(2, sku);
    }

    public static BillingClientLifecycle getInstance() {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle();
                }
            }
        }
        return INSTANCE;
    }


    /**
     *  Logs how many purchases are acknowledged and how many are not.
     */
    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int acknowledgedCounter = 0;
        int unacknowledgedCounter = 0;
        for (Purchase purchase : purchases) {
            if (purchase.g()) {
                acknowledgedCounter++;
            } else {
                unacknowledgedCounter++;
            }
        }
        Log.i(TAG, "logAcknowledgementStatus: acknowledged=" + acknowledgedCounter +
                " unacknowledged=" + unacknowledgedCounter);
    }

    /**
     * Caches each purchase under its first product ID, replacing any earlier one. On purchase.c()
     * equal to 1, which is logged as PURCHASED, it reports code 0 at once when purchase.g() is
     * true. Otherwise it acknowledges first and reports 0 from that callback. A value of 2, logged
     * as PENDING, reports code 2. Other values are cached but not reported.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (null != purchasesList) {
            Log.i(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.i(TAG, "processPurchases: with no purchases");
        }
        // A null list is logged and nothing is cached or reported.
        if (null == purchasesList) return;

        for (Purchase purchase : purchasesList) {
           String sku = purchase.f().get(0);
           skusWithPurchases.put(sku, purchase);

           String token = purchase.d();
           if (purchase.c() == 1) { // 已经购买
               if (purchase.g()) { //已验证
                   Log.i(TAG, String.format("purchase sku:%s, PURCHASED, isAcknowledged:ok", sku));
                   purchaseOk(sku);
               } else {  // 未验证
                   Log.i(TAG, String.format("purchase sku:%s, PURCHASED, isAcknowledged:no", sku));
                   tokenWithPurchases.put(token, purchase);
                   acknowledgePurchase(token);
               }
           } else if (purchase.c() == 2) { // 等待交易
               Log.i(TAG, String.format("purchase sku:%s, PENDING, isAcknowledged:no", sku));
               purchase.d();
               purchaseWait(purchase.f().get(0));
           }
        }
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.i(TAG, "processPurchases: Purchase list has not changed");
        }
    }

    /**
     * Purchase codes are 1 here, 0 from purchaseOk, 2 from purchaseWait and 3 from purchaseNotSku.
     */
    private void purchaseFail(String sku) {
        Log.d(TAG, "purchaseFail: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "purchaseFail: str:" + sku);
        BillingJniHelper.purchaseResult(1, sku);
    }

    /**
     * Sent by purchase when no details are cached for the ID.
     */
    private void purchaseNotSku(String sku) {
        Log.d(TAG, "purchaseFail: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "purchaseFail: str:" + sku);
        BillingJniHelper.purchaseResult(3, sku);
    }


    private void purchaseOk(String sku) {
        Log.d(TAG, "purchaseOk: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "purchaseOk: str:" + sku);
        BillingJniHelper.purchaseResult(0, sku);
    }

    private void purchaseWait(String sku) {
        Log.d(TAG, "purchaseWait: sku:" + sku);
        String tmp = skuDetailStrings.get(sku);
        if (tmp != null) sku = tmp;
        Log.d(TAG, "purchaseWait: str:" + sku);
        BillingJniHelper.purchaseResult(2, sku);
    }

    /**
     * Acknowledge a purchase.
     */
    public void acknowledgePurchase(final String purchaseToken) {
        Log.i(TAG, "acknowledgePurchase");
        z0.a_2 acknowledgePurchaseParams =
                z0.a_2.b()
                        .b(purchaseToken)
                        .a();
        // Only code 0 in the callback clears the token entry and reports success. Other codes are
        // logged and the entry stays cached.
        billingClient.a(acknowledgePurchaseParams, new z0.b_2() {
            @Override
            public void onAcknowledgePurchaseResponse(e_2 billingResult) {
                final int responseCode = billingResult.b();
                Log.i(TAG, "acknowledgePurchase: " + responseCode + " " +
                        billingResult.a());
                if (responseCode == 0) {
                    Purchase purchase = tokenWithPurchases.remove(purchaseToken);
                    String sku = purchase.f().get(0);
                    purchaseOk(sku);
                }
            }

        });
    }

    /**
     * 连接，只连接一次
     */
    public void connect() {
        // Requires initWithApp to have set billingClient. Without a client, this call fails before
        // anything is logged beyond this line.
        Log.i(TAG, "connect");
        if (!billingClient.d()) {
            Log.i(TAG, "BillingClient: Start connection...");
            billingClient.k(this);
        } else {
            Log.i(TAG, "BillingClient: already connected");
        }
    }

    /**
     * 商品信息发放成功后，权益消耗或者从开放领取那个时候，
     */
    public void consume(String sku) {
        Log.i(TAG, String.format("consume(%s)", sku));
        // Only purchases cached by processPurchases can be consumed, and an unknown ID is ignored
        // with no report. The entry is never removed, so repeating the call reuses the same token.
        Purchase itemPurchase = skusWithPurchases.get(sku);

        if (null != itemPurchase) {
            z0.e_2 consumeParams =
                    z0.e_2.b()
                            .b(itemPurchase.d())
                            .a();
            z0.f_2 listener = new z0.f_2() {
                @Override
                public void onConsumeResponse(e_2 billingResult, String purchaseToken) {
                    if (billingResult.b() == 0) {
                    // Any nonzero code is reported as a consume failure.
                    consumeOk(sku); } else { consumeFail(sku); }
                }
            };
            billingClient.b(consumeParams, listener);
        }
    }

    public void destroy() {

        Log.i(TAG, "ON_DESTROY");
        // Leaves billingClient set, so a later initWithApp reuses this client instead of building
        // a new one.
        if (billingClient.d()) {
            Log.i(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.c();
        }

    }

    public void initWithApp(Activity activity) {
        Log.i(TAG, "initWithApp");

        // Only the first call builds the client and stores the Activity. Later calls keep both and
        // just reconnect.
        if (this.billingClient == null ) {
            this.mActivity = activity;
            this.billingClient = com.android.billingclient.api.b_2.f(activity)
                    .c(this).b().a();
        } else {
            Log.i(TAG, "initWithApp fail, already exist!");
        }

        this.connect();
    }

    /**
     * 完成交易商品
     * 谷歌支付，弹窗
     */
    public int launchBillingFlow(Activity activity, com.android.billingclient.api.d_2 params) {
        // A not-ready client is only logged, and the launch still goes ahead.
        if (!billingClient.d()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        e_2 billingResult = billingClient.e(activity, params);
        int responseCode = billingResult.b();
        Log.i(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " +
                billingResult.a());
        return responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "onBillingServiceDisconnected");
        // A Handler built without a Looper binds to the calling thread's looper, so connect runs
        // there after 20000 ms. Every disconnect schedules one more attempt.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                connect();
            }
        }, 20000l);
    }

    /**
     *
     * @param billingResult ::initWithApp -- connect
     */
    @Override
    public void onBillingSetupFinished(e_2 billingResult) {
        final int responseCode = billingResult.b();
        Log.i(TAG, "onBillingSetupFinished: " + responseCode + " " +
                billingResult.a());
        // Any other setup code leaves both caches as they were until a later successful setup.
        if (responseCode == 0) {
            // Query DetailedProduct details
            querySkuDetails();

            // 问询过去购买的商品
            queryPurchases();
        }
    }

    /**
     *
     * @param purchases 交易成功回掉
     */
    @Override
    public void onPurchasesUpdated(e_2 billingResult, List<Purchase> purchases) {
        if (null == billingResult) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        final int responseCode = billingResult.b();
        final String debugMessage = billingResult.a();
        Log.i(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only code 0 processes purchases. For 7, 1 and 5, logged as already owned, canceled and
        // developer error, and for any other code, the switch only logs. The check below then
        // reports code 1 for curSku.
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Log.i(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            //7
            case 7:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            //1
            case 1:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            //5
            case 5:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }

        if (responseCode != 0) {
            purchaseFail(curSku);
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull e_2 billingResult, @NonNull List<Purchase> list) {
        Log.i(TAG, "onQueryPurchasesResponse");
        // Queried purchases take the same path as new ones, so an already acknowledged purchase is
        // reported with code 0 again.
        processPurchases(list);
    }

    @Override
    public void onSkuDetailsResponse(e_2 billingResult, List<SkuDetails> skuDetailsList) {
        if (null == billingResult) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        final int responseCode = billingResult.b();
        final String debugMessage = billingResult.a();
        // Only code 0 fills the caches. -1 and 2 to 6 log errors, 1 logs info and any other code
        // logs as wtf, and none of them clear earlier entries.
        switch (responseCode) {
            case 0:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                int expectedSkuDetailsCount = LIST_OF_SKUS.size();
                if (skuDetailsList == null) {
                    Log.e(TAG, "onSkuDetailsResponse: " +
                            "Expected " + expectedSkuDetailsCount + ", " +
                            "Found null SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    Log.i(TAG, "skuDetails count:" + skuDetailsList.size());
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Log.i(TAG, ">>>>>>");
                        Log.i(TAG, skuDetails.d());
                        Log.i(TAG, skuDetails.e());
                        Log.i(TAG, skuDetails.b());
                        Log.i(TAG, skuDetails.c());
                        Log.i(TAG, skuDetails.a());
                        Log.i(TAG, "<<<<<<");
                        String sku = skuDetails.d();
                        skusWithSkuDetails.put(sku, skuDetails);
                        String str = String.format("%s\u2503%s\u2503%s\u2503%s\u2503%s", skuDetails.d(), skuDetails.e(), skuDetails.b(), skuDetails.c(), skuDetails.a());

                        skuDetailStrings.put(sku, str);
                        Log.i(TAG, "sku >> " + str);
                    }
                    // Counts the whole cache rather than this response, so entries kept from an
                    // earlier response count toward the expected seven.
                    int skusDetailsCount = skusWithSkuDetails.size();
                    if (skusDetailsCount == expectedSkuDetailsCount) {
                        Log.i(TAG, "onSkuDetailsResponse: " +
                                "Found " + skusDetailsCount + " SkuDetails");
                    } else {
                        Log.e(TAG, "onSkuDetailsResponse: " +
                                "Expected " + expectedSkuDetailsCount + ", " +
                                "Found " + skusDetailsCount + " SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console.");
                    }
                }
                break;
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 1:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    public void purchase(String sku) {
        Log.i(TAG, String.format("purchase(%s)", sku));
        SkuDetails skuDetails = skusWithSkuDetails.get(sku);
        if (null != skuDetails) {
            // Set before launching, so a failure arriving later in onPurchasesUpdated is reported
            // under this ID.
            curSku = sku;

            //启动支付流程
            com.android.billingclient.api.d_2 billingFlowParams = com.android.billingclient.api.d_2.a()
                .c(skuDetails)
                .a();

            // A nonzero launch code reports failure right away, and onPurchasesUpdated can still
            // report its own result later.
            if (launchBillingFlow(mActivity, billingFlowParams) != 0) {
                purchaseFail(sku);
            }

        } else {
            purchaseNotSku(sku);
        }
    }

    public void queryPurchases() {
        // A not-ready client is only logged, and the query is still sent for type inapp.
        if (!billingClient.d()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.i(TAG, "queryPurchases: INAPP");
        billingClient.h("inapp", this);
    }

    /**
     * 查询产品详细信息
     */
    public void querySkuDetails() {
        Log.i(TAG, "querySkuDetails");
        h_2 skuDetailsParams = h_2.c()
                .c("inapp")
                .b(LIST_OF_SKUS).a();
        Log.i(TAG, "querySkuDetailsAsync");
        billingClient.j(skuDetailsParams, this);
    }

    /**
     * Always reports the purchase list as changed.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return false;
    }

    /**
     * Requires initWithApp to have set billingClient, and returns billingClient.d() as is.
     */
    public boolean isConnect() {
        return this.billingClient.d();
    }
}
