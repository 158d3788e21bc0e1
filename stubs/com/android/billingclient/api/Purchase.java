// Stand-in for Google Play Billing (not the real library): one purchase made through the stand-in billing flow.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one purchase's fields and a JSON text built from them at construction; acknowledgedCopy
 * gives the same purchase marked acknowledged.
 */
public final class Purchase {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final String productType;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String originalJson;

    /**
     * Unlike the real class, which is built from the JSON and signature Play returns, this stub
     * writes its own JSON from the fields, with quantity fixed at 1 and no purchase state or
     * signature.
     */
    Purchase(String orderId, String packageName, List<String> products, String productType, String purchaseToken,
            long purchaseTime, int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray(products));
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseToken", purchaseToken);
            json.put("quantity", 1);
            json.put("acknowledged", acknowledged);
            this.originalJson = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of this purchase marked acknowledged. */
    Purchase acknowledgedCopy() {
        return new Purchase(orderId, packageName, products, productType, purchaseToken, purchaseTime,
                purchaseState, true);
    }

    String getProductType() {
        return productType;
    }

    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public List<String> getProducts() {
        return products;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @PurchaseState
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase(" + originalJson + ")";
    }
}
