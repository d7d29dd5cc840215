/*
 * Tests what purchases do. signInToTheDevice adds a Google account whose email keys the rows of
 * the Parse "Purchase" class, and BillingTestHelper feeds the store callbacks straight into the
 * activity's billing handler. savedPurchases counts that email's rows, and waitFor polls it
 * because saving happens in the background.
 */
package com.dorvivia.swiperight.Utils.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Utils.ApiClient;
import com.dorvivia.swiperight.Utils.UserData;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PurchasesTest extends AppTestCase {

    private static String signInToTheDevice() {
        // nanoTime makes each email unique, so rows saved by earlier tests or runs never count
        // toward this one.
        String email = "buyer-" + System.nanoTime() + "@example.com";
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        return email;
    }

    private static int savedPurchases(String email) throws Exception {
        // count runs the query and blocks until the server answers, which is acceptable inside
        // waitFor's polling.
        return ParseQuery.getQuery("Purchase").whereEqualTo("email", email).count();
    }

    /** Job 14: each sku takes effect; the lasting ones are saved to Parse under the account's email. */
    @Test
    public void purchasesTakeEffectAndAreSavedToParse() throws Exception {
        String email = signInToTheDevice();
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();

        BillingTestHelper.bought(main, "remove_ads");
        BillingTestHelper.bought(main, "20_swipe");
        // Trace: the 7000-likes pack on top of the starting 250 gives 7250, as asserted below.
        BillingTestHelper.bought(main, "v2_7000_likes");

        assertTrue(UserData.getInstance().hideAds);
        assertNull(main.getAdView());
        // Runs the pending fragment removal, so the ad fragment is really gone before the lookup.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.ad_fragment));
        assertEquals(24, UserData.getInstance().likesPerSwipe);
        assertEquals(7250, UserData.getInstance().likesLeft);
        assertTrue(UserData.getInstance().purchasedSkus.contains("20_swipe"));
        // Of the three skus, two rows are expected.
        waitFor("the saved purchases", () -> savedPurchases(email) == 2);
    }

    @Test
    public void bundlesGrantEveryBoost() throws Exception {
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        BillingTestHelper.bought(main, "mega_bundle");
        UserData data = UserData.getInstance();
        assertTrue(data.megaBundle && data.hideAds && data.hasUndo && data.hasLocation && data.hasRecipLike);
        // Trace: the bundle adds 7000 likes to the 250, giving 7250, besides turning on every
        // flag.
        assertEquals(7250, data.likesLeft);

        // −1 marks the inventory as not yet read; a value of 0 or more shows that the purchase
        // fetched it.
        ApiClient.getInstance().ultimateModeQuantity = -1;
        BillingTestHelper.bought(main, "ultimate_mode");
        assertTrue(data.ultimateMode);
        // Ultimate mode leaves the likes count as it was.
        assertEquals(7250, data.likesLeft);
        waitFor("the inventory taken", () -> ApiClient.getInstance().ultimateModeQuantity >= 0);

        BillingTestHelper.bought(main, "16000_likes_special");
        // Trace: 7250 + 16000 = 23250.
        assertEquals(23250, data.likesLeft);
    }

    @Test
    public void ownedPurchasesAreRestoredFromTheStoreAndParse() throws Exception {
        String email = signInToTheDevice();
        ParseObject purchase = new ParseObject("Purchase");
        purchase.put("email", email);
        purchase.put("sku", "has_location");
        // save blocks until the row is stored, so it exists before the activity starts the
        // restore.
        purchase.save();
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        HashMap<String, String> prices = new HashMap<>();
        prices.put("remove_ads", "1,99 €");
        // has_undo is owned in the store and remove_ads has a price. The list is a mutable
        // ArrayList so the app can change it.
        BillingTestHelper.store(main, new ArrayList<>(Collections.singletonList("has_undo")), prices);

        // Restore combines both sources: has_undo comes from the store, the price is applied to
        // the boost, has_location comes from the Parse row, and the store purchase is saved, which
        // makes two rows.
        BillingTestHelper.tools(main).billingHandler.onPurchaseHistoryRestored();

        assertTrue(UserData.getInstance().hasUndo);
        assertEquals("1,99 €", UserData.getInstance().BOOST_MAP.get("remove_ads").price);
        waitFor("the Parse purchase", () -> UserData.getInstance().hasLocation);
        waitFor("the store's purchase saved", () -> savedPurchases(email) == 2);
    }
}
