/*
 * Wraps an in-app billing processor for one Activity and turns owned or newly bought SKUs into
 * unlocked features, by writing flags and counters into the UserData singleton and its preferences
 * editor. New purchases arrive through the billing handler. Permanent unlocks are applied and
 * recorded as a Parse "Purchase" row keyed by email and SKU, while like packs are applied and then
 * consumed. Once billing initializes, the store's owned list is replayed through restorePurchases,
 * then the Parse rows for the same email are replayed, and finally shop prices are refreshed. The
 * host Activity must forward activity results to handleActivityResult and call destroy when it is
 * finished.
 */
package com.dorvivia.swiperight.Utils.Billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.Fragment.BoostFragment;
import com.dorvivia.swiperight.Utils.ApiClient;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.UserData;
import com.dorvivia.swiperight.Utils.UserEmailFetcher;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BillingTools {


    /**
     * Created in the constructor and shared by every public method and by the handler callbacks.
     */
    BillingProcessor billingProcessor;
    /**
     * Serves as the host for the purchase flow and the email lookup, and is cast to
     * ProfileListActivity to hide the banner; any other Activity type makes that cast throw, and
     * setHideAds catches and logs the exception.
     */
    Activity activity;

    public BillingTools(Activity activity){
        this.activity = activity;
        // The handler field is assigned before this constructor body runs, because Java runs field
        // initialisers first, so it is non-null when passed here even though it is declared below.
        billingProcessor = new BillingProcessor(activity, activity.getResources().getString(R.string.license_key), billingHandler);
    }
        /**
         * Bridges library events to UserData: purchases apply feature grants, initialization
         * starts the restore chain, and errors are only logged.
         */
        BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                // The SKU is recorded before the switch, so even a SKU with no matching case is
                // added here; it grants nothing but is still tracked and refreshes the adapters.
                UserData.getInstance().purchasedSkus.add(s);
                // Permanent unlocks are saved to Parse so they can be restored by email; the like
                // packs further down are consumed instead and never saved.
                switch (s) {
                    case "remove_ads": {
                        setHideAds(true);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "20_swipe": {
                        setLikesPerSwipe(24);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "has_undo": {
                        setHasUndo(true);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "has_location": {
                        setHasLocation(true);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "has_recip_like": {
                        setHasRecipLike(true);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "mega_bundle": {
                        setLikesPerSwipe(24);
                        setHideAds(true);
                        setHasUndo(true);
                        setHasLocation(true);
                        setHasRecipLike(true);
                        // Only a fresh bundle purchase adds likes; the restore path sets the same
                        // flags but adds none, so replays never grant them again. Example: 500
                        // likes left becomes 7500.
                        incrementLikesLeft(7000);
                        UserData.getInstance().megaBundle = true;
                        UserData.getInstance().mEditor.putBoolean("mega_bundle", true);
                        UserData.getInstance().mEditor.apply();
                        savePurchaseToParse(s);
                        break;
                    }
                    case "ultimate_mode": {
                        setLikesPerSwipe(24);
                        setHideAds(true);
                        setHasUndo(true);
                        setHasLocation(true);
                        setHasRecipLike(true);
                        UserData.getInstance().ultimateMode = true;
                        UserData.getInstance().mEditor.putBoolean("ultimate_mode", true);
                        UserData.getInstance().mEditor.apply();
                        ApiClient.getInstance().InventoryApi(1);
                        savePurchaseToParse(s);
                        break;
                    }
                    case "v2_40000_likes": {
                        incrementLikesLeft(40000);
                        // Consuming lets the same pack be bought again; restorePurchases has no
                        // case for these SKUs, so the added likes live only in UserData and
                        // preferences.
                        billingProcessor.consumePurchase(s);
                        break;
                    }
                    case "v2_7000_likes": {
                        incrementLikesLeft(7000);
                        billingProcessor.consumePurchase(s);
                        break;
                    }
                    case "v2_1500_likes": {
                        incrementLikesLeft(1500);
                        billingProcessor.consumePurchase(s);
                        break;
                    }
                    case "16000_likes_special" : {
                        incrementLikesLeft(16000);
                        billingProcessor.consumePurchase(s);
                        break;
                    }
                }
                // Runs after every purchase, matched or not, so the shop list redraws with the new
                // ownership state.
                BoostFragment.notifyAdapters();
                EventTracker.track("Items", "Buy Confirmed", s);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.i("BILLING","PURCHASE HISTORY RESTORED");
                Log.i("BILLING", billingProcessor.listOwnedProducts().toString());
                // The store's list is replayed with fromParse false, so each owned unlock is also
                // written to Parse if it is missing; the Parse list is then merged in, covering
                // unlocks that Parse holds but the store list lacks.
                restorePurchases(billingProcessor.listOwnedProducts(), false);
                restorePurchasesFromParse();
                updatePrices();
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {
                Log.i("BILLING","ERROR");
            }

            @Override
            public void onBillingInitialized() {
                Log.i("BILLING","INITIALIZED");
                // The restore chain starts only when owned purchases load successfully; if loading
                // fails, the UserData flags stay as they were.
                if(billingProcessor.loadOwnedPurchasesFromGoogle()) {
                    Log.i("BILLING", "PRODUCTS LOADED FROM GOOGLE");
                    onPurchaseHistoryRestored();
                }
                else
                    Log.i("BILLING","PRODUCTS NOT LOADED FROM GOOGLE");
            }
        };

    /**
     * Adds to the running count and stores the new total. Example: 1500 left plus a 7000 pack
     * stores 8500.
     */
    private void incrementLikesLeft(int i) {
        UserData.getInstance().likesLeft += i;
        UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
        UserData.getInstance().mEditor.apply();
    }

    /**
     * Sets the value outright rather than adding to it, so buying several SKUs that grant it still
     * leaves 24.
     */
    private void setLikesPerSwipe(int i) {
        UserData.getInstance().likesPerSwipe = i;
        UserData.getInstance().mEditor.putInt("likes_per_swipe", i);
        UserData.getInstance().mEditor.apply();
    }

    /**
     * Only true triggers hiding the banner; false clears the flag but does not show the banner
     * again.
     */
    private void setHideAds(boolean hide){
        UserData.getInstance().hideAds = hide;
        UserData.getInstance().mEditor.putBoolean("hide_ads", hide);
        UserData.getInstance().mEditor.apply();
        if(hide) {
            // The cast fails when the host is not ProfileListActivity; the exception goes to
            // Crashlytics and the flag has already been saved.
            try {
                Log.i("ADS","HIDE ADS");
                ((ProfileListActivity) activity).hideBannerAd();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void setHasUndo(boolean hasUndo){
        UserData.getInstance().hasUndo = hasUndo;
        UserData.getInstance().mEditor.putBoolean("has_undo", hasUndo);
        UserData.getInstance().mEditor.apply();
    }

    private void setHasLocation(boolean hasLocation){
        UserData.getInstance().hasLocation = hasLocation;
        UserData.getInstance().mEditor.putBoolean("has_location", hasLocation);
        UserData.getInstance().mEditor.apply();
    }

    private void setHasRecipLike(boolean hasRecipLike){
        UserData.getInstance().hasRecipLike = hasRecipLike;
        UserData.getInstance().mEditor.putBoolean("has_recip_like", hasRecipLike);
        UserData.getInstance().mEditor.apply();
    }

    /**
     * Refreshes the library's cache of owned purchases; its boolean result is dropped, so no
     * restore runs from here.
     */
    public void loadOwnedPurchasesFromGoogle(){
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    public void purchase(String sku){
        billingProcessor.purchase(activity, sku);
    }

    public boolean isPurchased(String sku){
        return billingProcessor.isPurchased(sku);
    }

    /**
     * Replays a list of SKUs into UserData without adding likes. With fromParse true, the
     * write-back to Parse is skipped, which avoids a lookup for rows that came from Parse. Unknown
     * SKUs, including the consumable packs, are added to purchasedSkus but grant nothing.
     */
    private void restorePurchases(List<String> purchases, boolean fromParse){
        for(String s : purchases){
            UserData.getInstance().purchasedSkus.add(s);
            switch (s) {
                case "remove_ads": {
                    setHideAds(true);
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "20_swipe": {
                    setLikesPerSwipe(24);
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "has_undo": {
                    setHasUndo(true);
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "has_location": {
                    setHasLocation(true);
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "has_recip_like": {
                    setHasRecipLike(true);
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "mega_bundle": {
                    setLikesPerSwipe(24);
                    setHideAds(true);
                    setHasUndo(true);
                    setHasLocation(true);
                    setHasRecipLike(true);
                    UserData.getInstance().megaBundle = true;
                    UserData.getInstance().mEditor.putBoolean("mega_bundle", true);
                    UserData.getInstance().mEditor.apply();
                    if(!fromParse)
                        savePurchaseToParse(s);
                    break;
                }
                case "ultimate_mode": {
                    setLikesPerSwipe(24);
                    setHideAds(true);
                    setHasUndo(true);
                    setHasLocation(true);
                    setHasRecipLike(true);
                    UserData.getInstance().ultimateMode = true;
                    UserData.getInstance().mEditor.putBoolean("ultimate_mode", true);
                    UserData.getInstance().mEditor.apply();
                    if(!fromParse)
                        savePurchaseToParse(s);

                }
            }
        }
        // Called once after the whole list rather than once per SKU.
        BoostFragment.notifyAdapters();

    }

    /**
     * Looks up the store listing for each SKU key in BOOST_MAP and copies its price text into that
     * entry; keys for which the store returns no details keep their existing price.
     */
    private void updatePrices(){
        for (String s : UserData.getInstance().BOOST_MAP.keySet()){
            SkuDetails purchaseListingDetails = billingProcessor.getPurchaseListingDetails(s);
            if(purchaseListingDetails != null) {
                Log.i("RESTORE",purchaseListingDetails.toString() + " : " + purchaseListingDetails.priceText);
                UserData.getInstance().BOOST_MAP.get(s).price = purchaseListingDetails.priceText;
            }
        }
        BoostFragment.notifyAdapters();
    }



    /**
     * Does nothing when no device email is found; otherwise it creates a Parse row only when no
     * row with this email and SKU exists, so repeated calls leave one row per pair.
     */
    private void savePurchaseToParse(final String sku){
        final String email = UserEmailFetcher.getEmail(activity);
        if(email != null) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Purchase");
            query.whereEqualTo("email", email);
            query.whereEqualTo("sku", sku);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (parseObject == null) {
                        ParseObject purchase = new ParseObject("Purchase");
                        purchase.put("email", email);
                        purchase.put("sku", sku);
                        purchase.saveInBackground();
                    }
                }
            });
        }

    }

    /**
     * Fetches every Parse Purchase row for the device email, caches them in
     * UserData.parsePurchases and replays their SKUs with fromParse true; rows without a sku
     * string are skipped. Whether the query succeeds, fails or no email is found, it ends by
     * reloading owned purchases from the store.
     */
    public void restorePurchasesFromParse(){
        final String email = UserEmailFetcher.getEmail(activity);
        if(email != null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Purchase");
            query.whereEqualTo("email", email);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if(e == null){
                        // Clearing first keeps the cache equal to the latest query result instead
                        // of letting it grow across restores.
                        UserData.getInstance().parsePurchases.clear();
                        UserData.getInstance().parsePurchases.addAll(list);
                        List<String> purchases = new ArrayList<>();
                        for(ParseObject object : UserData.getInstance().parsePurchases){
                            String sku = object.getString("sku");
                            if(sku != null)
                                purchases.add(sku);
                        }
                        restorePurchases(purchases, true);
                    }
                    billingProcessor.loadOwnedPurchasesFromGoogle();
                }
            });
        }
        else{
            billingProcessor.loadOwnedPurchasesFromGoogle();
        }


    }

    /**
     * Releases the processor; every other method still delegates to it, so this should be the last
     * call on the object.
     */
    public void destroy(){
        if(billingProcessor !=null){
            billingProcessor.release();
        }
    }

    /**
     * Returns true when the library recognises the result as belonging to its purchase flow, so
     * the Activity can skip its own handling; a completed purchase then reaches
     * onProductPurchased.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }
}
