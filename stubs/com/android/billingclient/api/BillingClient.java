// Stand-in for Google Play Billing (not the real library): an in-memory billing service, no network; answers on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Purchases owned in this process (PURCHASED, bought through a client, not consumed), by token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static int orderCount = 0;
    private static Integer nextPurchaseState = null;
    private static Integer nextFlowResponse = null;

    private final String packageName;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context != null ? context.getPackageName() : "";
        this.listener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike the real client,
     * which binds to the Play service and can fail to connect or lose the connection.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
            @NonNull ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = ProductCatalog.find(product.getProductId(), product.getProductType());
            if (details != null) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Ignores the activity and any offer token and shows no purchase screen; the outcome comes
     * only from setNextPurchase and setNextFlowResponse, and with neither set it reports
     * USER_CANCELED.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        Integer state = nextPurchaseState;
        Integer code = nextFlowResponse;
        nextPurchaseState = null;
        nextFlowResponse = null;
        if (code == null) {
            code = state != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        }
        if (code != BillingResponseCode.OK) {
            int answer = code;
            post(() -> listener.onPurchasesUpdated(result(answer, "Stand-in flow answered " + answer), null));
        } else {
            List<String> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
                products.add(p.getProductDetails().getProductId());
            }
            String type = params.getProductDetailsParamsList().get(0).getProductDetails().getProductType();
            Purchase purchase = new Purchase(newOrderId(), packageName, products, type,
                    "token-" + UUID.randomUUID(), System.currentTimeMillis(),
                    state != null ? state : Purchase.PurchaseState.PURCHASED, false);
            // A PENDING purchase is reported once but never stored and never turns PURCHASED, so
            // queryPurchasesAsync never returns it, whereas the real client also lists pending
            // purchases.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
            @NonNull AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned.get(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            owned.put(purchase.getPurchaseToken(), purchase.acknowledgedCopy());
            code = BillingResponseCode.OK;
        }
        int answer = code;
        post(() -> listener.onAcknowledgePurchaseResponse(result(answer, "")));
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code, ""), token));
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (purchase.getProductType().equals(params.getProductType())) {
                list.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Test control, not in the real API: the next launchBillingFlow pays, with a purchase in this state
     * (Purchase.PurchaseState.PURCHASED or PENDING). By default a flow is not paid (USER_CANCELED).
     */
    public static void setNextPurchase(int purchaseState) {
        if (purchaseState != Purchase.PurchaseState.PURCHASED && purchaseState != Purchase.PurchaseState.PENDING) {
            throw new IllegalArgumentException("PURCHASED or PENDING expected: " + purchaseState);
        }
        nextPurchaseState = purchaseState;
    }

    /**
     * Test control, not in the real API: the response code the next launchBillingFlow answers to the
     * PurchasesUpdatedListener. A code other than OK answers with a null list; OK pays (PURCHASED unless
     * setNextPurchase asked for PENDING).
     */
    public static void setNextFlowResponse(int responseCode) {
        nextFlowResponse = responseCode;
    }

    /** Test control, not in the real API: forgets owned purchases and the next-flow settings. */
    public static void reset() {
        owned.clear();
        nextPurchaseState = null;
        nextFlowResponse = null;
    }

    private static String newOrderId() {
        orderCount++;
        return String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), orderCount % 100000);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener must be set");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases must be enabled");
            }
            return new BillingClient(context, listener);
        }
    }
}
