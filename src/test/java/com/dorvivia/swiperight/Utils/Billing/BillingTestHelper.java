/*
 * Swaps the activity's billingProcessor for an anonymous subclass whose answers come from the
 * test: owned skus, prices by sku, and a list that records purchase starts. Both helpers reach the
 * activity's BillingTools by reflection. bought calls the billing handler's purchase callback
 * directly, the same way the store's answer would arrive. store must run after the activity is set
 * up, since the field must already hold BillingTools.
 */
package com.dorvivia.swiperight.Utils.Billing;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the store, which no billing service here can: the test says what is owned and at what
 * price, and sees the purchases that the app starts.
 */
public class BillingTestHelper {

    public static BillingTools tools(Activity activity) throws Exception {
        // getDeclaredField looks only in the activity's exact class, so the field must be declared
        // there and not in a superclass.
        Field field = activity.getClass().getDeclaredField("billingTools");
        field.setAccessible(true);
        return (BillingTools) field.get(activity);
    }

    public static List<String> store(Activity activity, final List<String> owned, final Map<String, String> prices) throws Exception {
        BillingTools tools = tools(activity);
        final List<String> started = new ArrayList<>();
        // The replacement takes no key and the tools' own handler, so any callbacks go to the
        // handler the app already uses.
        tools.billingProcessor = new BillingProcessor(activity, null, tools.billingHandler) {
            @Override
            public boolean isPurchased(String sku) {
                // The owned list is read on every call, so later changes to it are seen.
                return owned.contains(sku);
            }

            @Override
            public List<String> listOwnedProducts() {
                return owned;
            }

            @Override
            public SkuDetails getPurchaseListingDetails(String sku) {
                try {
                    // A price exists only for skus in the map; any other sku gets null, as an
                    // unlisted product would.
                    return prices.containsKey(sku) ? new SkuDetails(new JSONObject().put("productId", sku).put("price", prices.get(sku))) : null;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public boolean purchase(Activity activity, String sku) {
                started.add(sku);
                // Records the sku and reports failure. No purchase callback follows, so nothing is
                // granted until bought is called.
                return false;
            }
        };
        return started;
    }

    /** The store's answer once a purchase went through. */
    public static void bought(Activity activity, String sku) throws Exception {
        // The purchase details are passed as null, so the handler has only the sku to go by.
        tools(activity).billingHandler.onProductPurchased(sku, null);
    }
}
