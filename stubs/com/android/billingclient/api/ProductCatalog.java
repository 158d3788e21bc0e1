// Stand-in for Google Play Billing (not the real library; not in the real API): the fixed product catalogue the stand-in serves.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class ProductCatalog {
    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();

    static {
        // Prices are fixed here in USD micros, for example 1_990_000 for $1.99, whatever the
        // device's country, unlike Google Play, which gives each user the price and currency of
        // their country.
        inapp("bundle_1", "Starter Bundle", "Coins and boosters to start with", 1_990_000L, "$1.99");
        inapp("bundle_2", "Big Bundle", "A large pack of coins and boosters", 4_990_000L, "$4.99");
        inapp("coins_1000", "1000 Coins", "A small bag of 1000 coins", 990_000L, "$0.99");
        inapp("coins_10000", "10000 Coins", "A chest of 10000 coins", 4_990_000L, "$4.99");
        inapp("coins_20000", "20000 Coins", "A big chest of 20000 coins", 8_990_000L, "$8.99");
        inapp("coins_30000", "30000 Coins", "A huge chest of 30000 coins", 12_990_000L, "$12.99");

        ProductDetails.PricingPhase weekly = new ProductDetails.PricingPhase(2_990_000L, "USD", "$2.99", "P1W");
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                "offer-token-vip_weekly-base",
                new ProductDetails.PricingPhases(Collections.singletonList(weekly)));
        PRODUCTS.put("vip_weekly", new ProductDetails("vip_weekly", BillingClient.ProductType.SUBS,
                "VIP Weekly", "VIP Weekly", "VIP membership, renewed every week",
                null, Collections.singletonList(offer)));
    }

    private ProductCatalog() {
    }

    private static void inapp(String id, String name, String description, long micros, String formatted) {
        PRODUCTS.put(id, new ProductDetails(id, BillingClient.ProductType.INAPP, name, name, description,
                new ProductDetails.OneTimePurchaseOfferDetails(micros, "USD", formatted), null));
    }

    /** The product with that id and type, or null when the catalogue has none. */
    static ProductDetails find(String productId, String productType) {
        ProductDetails details = PRODUCTS.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }
}
