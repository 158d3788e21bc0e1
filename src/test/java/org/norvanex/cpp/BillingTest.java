/*
 * Robolectric tests of BillingJniHelper against a fake BillingClient: init with a product list,
 * then purchase, restore and consume. Each step is answered to the native side as an
 * onPurchaseResult(code, fields) string. setUp starts the game in UTC. Tests prime the fake with
 * setNextPurchase or setNextFlowResponse before a purchase, read answers in arrival order with
 * next(), and check owned purchases with owned().
 */
package org.norvanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvanex.cpp.billing.BillingJniHelper;
import org.norvanex.cpp.billing.BillingUtilities;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Codes are PurchaseResultCode ordinals, the numbers the native side reads: PaySuccess 0, Paying 1,
// WaitPay 2, PayFail 3, RetoreSuccess 4, RetoreFail 6, ProductNoExist 7, NotNetwork 8, NotSupport 9,
// Initing 10, Other 12.
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The tail of a product's answer: title, price micros divided by 1000 (990 for 0.99), currency
     * and description.
     */
    private static final String COINS = "1000 Coins|990|USD|A small bag of 1000 coins";
    private static final String BUNDLE = "Starter Bundle|1990|USD|Coins and boosters to start with";
    /**
     * Captured when the test object is created and put back in tearDown, since setUp switches the
     * default zone to UTC.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Host.reset();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Host.startGame();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static void init() {
        // no_such_coins is not known to the store, so init still reports ok but lists only the
        // other four products.
        BillingJniHelper.initWithSkus("coins_1000&coins_10000&no_such_coins|bundle_1|vip_weekly");
        // await returns the whole call string, so this checks the exact answer.
        assertEquals("onInitResult(0, ok)", NativeGame.await("onInitResult"));
    }

    /** The next purchase result the native side has not been handed by this method yet. */
    private static String next() {
        String call = NativeGame.await("onPurchaseResult");
        synchronized (NativeGame.class) {
            // Removing the answer lets the next call find the following one, in the order the
            // answers arrived.
            NativeGame.calls.remove(call);
        }
        return call;
    }

    private static String buy(String pid) {
        // Without this priming, a purchase of a known product fails with code 3, as
        // purchaseAnswersEachBranchWithItsCodeAndMessage shows.
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        BillingJniHelper.purchase(pid);
        return next();
    }

    private static String tid(String result) {
        // The transaction id is the field after the first '|'; it is "undefine" when there is
        // none.
        return result.split("\\|")[1];
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> found = new ArrayList<>();
        // A separate client on the same fake store; its listener ignores updates, and the idle
        // runs the asynchronous query callback before the list is returned.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, l) -> { })
                .enablePendingPurchases().build()
                .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                        (r, list) -> found.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    @Test
    public void initReportsOkAndListsTheProductsFound() {
        assertFalse(BillingJniHelper.isInited());
        // Before init, the product list is an empty string.
        assertEquals("", BillingJniHelper.getProductInfos());
        init();
        assertTrue(BillingJniHelper.isInited());

        // Products are separated by ┃ and fields by │: id, title, price, currency, formatted
        // price, description.
        List<String> products = Arrays.asList(BillingJniHelper.getProductInfos().split("┃"));
        assertEquals(4, products.size());
        assertTrue(products.contains("coins_1000│1000 Coins│0.99│USD│$0.99│A small bag of 1000 coins"));
        assertTrue(products.contains("coins_10000│10000 Coins│4.99│USD│$4.99│A chest of 10000 coins"));
        assertTrue(products.contains("bundle_1│Starter Bundle│1.99│USD│$1.99│Coins and boosters to start with"));
        String vip = products.stream().filter(p -> p.startsWith("vip_weekly│")).findFirst().orElse("");
        String[] fields = vip.split("│");
        assertEquals(Arrays.asList("vip_weekly", "VIP Weekly", "USD", "$2.99", "VIP membership, renewed every week"),
                Arrays.asList(fields[0], fields[1], fields[3], fields[4], fields[5]));
        // Not compared as text: 2990000 * 0.000001 prints as 2.9899999999999998 (see report).
        assertEquals(2.99, Double.parseDouble(fields[2]), 1e-9);
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedReportedAndItsRevenueReachesAdjust() throws Exception {
        List<String> adjust = Host.recordAdjust();
        init();

        String result = buy("coins_1000");
        assertTrue(result, tid(result).startsWith("GPA."));
        // Code 0 PaySuccess, with the price field given as micros / 1000.
        assertEquals("onPurchaseResult(0, coins_1000|" + tid(result) + "|" + COINS + ")", result);
        Purchase purchase = BillingUtilities.getPurchaseForSku(owned(ProductType.INAPP), "coins_1000");
        assertEquals(tid(result), purchase.getOrderId());
        assertTrue(purchase.isAcknowledged());
        // The Adjust revenue event carries the price in currency units, 0.99.
        assertTrue(adjust.contains("trackEvent[YOUR_ADJUST_TOKEN 0.99 USD]"));

        buy("vip_weekly"); // a subscription has no one-time price: no revenue event
        assertEquals(1, adjust.stream().filter(call -> call.startsWith("trackEvent[")).count());
    }

    @Test
    public void purchaseAnswersEachBranchWithItsCodeAndMessage() {
        BillingJniHelper.purchase("coins_1000");
        // Before init, every call answers 10 Initing; the product id fills the id, title and
        // currency places, the price is 0, and the other fields are undefine.
        assertEquals("onPurchaseResult(10, coins_1000|undefine|coins_1000|0|coins_1000|undefine)", next());
        BillingJniHelper.retore();
        assertEquals("onPurchaseResult(10, undefine|undefine|undefine|0|undefine|undefine)", next());
        init();

        BillingJniHelper.purchase("no_such_coins");
        // Requested in init but not found in the store: 7 ProductNoExist, with the same filler
        // shape.
        assertEquals("onPurchaseResult(7, no_such_coins|undefine|no_such_coins|0|no_such_coins|undefine)", next());
        BillingJniHelper.purchase("coins_1000");
        // No purchase was primed, so the flow ends without one and answers 3 PayFail with the
        // product's real details.
        assertEquals("onPurchaseResult(3, coins_1000|undefine|" + COINS + ")", next());

        BillingClient.setNextPurchase(Purchase.PurchaseState.PENDING);
        BillingJniHelper.purchase("bundle_1");
        // A pending purchase answers 2 WaitPay with a transaction id, yet the store lists no owned
        // in-app purchase.
        String pending = next();
        assertTrue(pending, tid(pending).startsWith("GPA."));
        assertEquals("onPurchaseResult(2, bundle_1|" + tid(pending) + "|" + BUNDLE + ")", pending);
        assertTrue(owned(ProductType.INAPP).isEmpty());

        // Flow response codes map to answers: FEATURE_NOT_SUPPORTED to 9 NotSupport,
        // SERVICE_UNAVAILABLE to 8 NotNetwork, and ERROR to 12 Other.
        int[][] flowAnswers = {{BillingResponseCode.FEATURE_NOT_SUPPORTED, 9},
                {BillingResponseCode.SERVICE_UNAVAILABLE, 8}, {BillingResponseCode.ERROR, 12}};
        for (int[] answer : flowAnswers) {
            BillingClient.setNextFlowResponse(answer[0]);
            BillingJniHelper.purchase("bundle_1");
            assertEquals("onPurchaseResult(" + answer[1] + ", bundle_1|undefine|" + BUNDLE + ")", next());
        }

        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        // A second purchase started while the first is still in flight is refused at once with 1
        // Paying, so its answer arrives before the first purchase's 0.
        BillingJniHelper.purchase("coins_1000");
        BillingJniHelper.purchase("bundle_1");
        assertEquals("onPurchaseResult(1, bundle_1|undefine|" + BUNDLE + ")", next());
        String first = next();
        assertEquals("onPurchaseResult(0, coins_1000|" + tid(first) + "|" + COINS + ")", first);
    }

    @Test
    public void restoreReportsAnOwnedSubscriptionAndStoresItsExpiryOrFails() {
        init();
        BillingJniHelper.retore();
        // Nothing is owned yet: 6 RetoreFail.
        assertEquals("onPurchaseResult(6, undefine|undefine|undefine|0|undefine|undefine)", next());

        String bought = buy("vip_weekly");
        // Zeroed so that the expiry checked below must have been written by the restore.
        NorvanexEngine.setLongForKey("vip_weekly_expire_time", 0);
        BillingJniHelper.retore();
        // 4 RetoreSuccess with the subscription's details; its price field is 2990, the micros /
        // 1000.
        assertEquals("onPurchaseResult(4, vip_weekly|" + tid(bought) + "|VIP Weekly|2990|USD|"
                + "VIP membership, renewed every week)", next());
        Purchase vip = BillingUtilities.getPurchaseForSku(owned(ProductType.SUBS), "vip_weekly");
        // The expiry in seconds is the purchase time in seconds plus one week: a purchase at
        // 1,000,000 ms expires at 1000 + 604,800 = 605,800.
        assertEquals(vip.getPurchaseTime() / 1000 + 7 * 24 * 3600, BillingJniHelper.getSubscribeExpiresTime("vip_weekly"));
    }

    @Test
    public void consumeUsesUpThePurchaseWithThatTransactionIdOnly() {
        init();
        String coins = tid(buy("coins_1000"));
        String bundle = tid(buy("bundle_1"));
        List<Purchase> before = owned(ProductType.INAPP);
        assertEquals(coins, BillingUtilities.getPurchaseForSku(before, "coins_1000").getOrderId());
        assertEquals(bundle, BillingUtilities.getPurchaseForSku(before, "bundle_1").getOrderId());
        // A null purchase list gives null rather than throwing.
        assertNull(BillingUtilities.getPurchaseForSku(null, "bundle_1"));

        // An id that matches no purchase consumes nothing.
        BillingJniHelper.consume("GPA.0000-0000-0000-00000");
        BillingJniHelper.consume(coins);
        // Runs the consume callbacks before the store is queried again.
        shadowOf(Looper.getMainLooper()).idle();
        List<Purchase> after = owned(ProductType.INAPP);
        assertFalse(BillingUtilities.deviceHasGooglePlaySubscription(after, "coins_1000"));
        assertTrue(BillingUtilities.deviceHasGooglePlaySubscription(after, "bundle_1"));
        // Only the coins purchase is gone; the bundle remains as the one owned item.
        assertEquals(1, after.size());
    }
}
