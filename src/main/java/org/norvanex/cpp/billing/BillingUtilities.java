package org.norvanex.cpp.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingUtilities {

    /**
     * @return a Purchase for the given SKU.
     * Returns null if there is no such SKU in the list.
     */
    public static Purchase getPurchaseForSku(@Nullable List<Purchase> purchases, String sku) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (sku.equals(purchase.getProducts().get(0))) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * @return whether the list holds a purchase of the input product.
     */
    public static boolean deviceHasGooglePlaySubscription(List<Purchase> purchases, String sku) {
        return getPurchaseForSku(purchases, sku) != null ;
    }

}
