/*
 * Checks the boosts tab of ProfileListActivity. BillingTestHelper.store swaps in a store that
 * records purchase starts, position finds a row by its key, and performItemClick taps it. The
 * results are read from toasts, the recorded list, started activities and UserData.
 */
package com.dorvivia.swiperight.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Model.Boost;
import com.dorvivia.swiperight.Model.FreeLikeItem;
import com.dorvivia.swiperight.Utils.ApiClient;
import com.dorvivia.swiperight.Utils.Billing.BillingTestHelper;
import com.dorvivia.swiperight.Utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BoostTest extends AppTestCase {

    /**
     * Scans the adapter in order. A Boost row matches on its sku and a FreeLikeItem row on its id;
     * since && binds tighter than ||, the two tests never mix, and other rows match neither.
     */
    private static int position(ListAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Boost && ((Boost) item).sku.equals(key) || item instanceof FreeLikeItem && ((FreeLikeItem) item).id.equals(key)) {
                return i;
            }
        }
        // A missing key fails the test with that key in the message, rather than tapping the wrong
        // row.
        throw new AssertionError("no row " + key);
    }

    /** Job 13: the tab lists the boosts and free likes; taps buy, refuse or grant. */
    @Test
    public void boostsTabBuysAndGrantsFreeLikes() throws Exception {
        // The config has to be fetched and cached before the restart below, or the restarted
        // UserData would have nothing to read.
        waitForConfig();
        // At the next start the cached config shows the optional boosts.
        restartUserData();
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        // Only "remove_ads" is owned and no prices are given. The returned list grows as the app
        // starts purchases.
        List<String> started = BillingTestHelper.store(main, Collections.singletonList("remove_ads"), new HashMap<String, String>());
        ListView list = (ListView) tab(main, 2).getView().findViewById(R.id.separatedListView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2 + 10 + 3, adapter.getCount());
        assertEquals("1,500 Likes", ((Boost) adapter.getItem(position(adapter, "v2_1500_likes"))).name);

        // Trace of the taps below: the 7000-likes pack starts a purchase; owned remove_ads gives a
        // toast and no purchase; ultimate_mode with a quantity of 0 starts nothing, and with 3 it
        // starts a purchase. So the recorded list ends as the two skus asserted.
        list.performItemClick(null, position(adapter, "v2_7000_likes"), 0);
        list.performItemClick(null, position(adapter, "remove_ads"), 0);
        assertEquals("You've already bought this item.", ShadowToast.getTextOfLatestToast());
        ApiClient.getInstance().ultimateModeQuantity = 0;
        list.performItemClick(null, position(adapter, "ultimate_mode"), 0);
        ApiClient.getInstance().ultimateModeQuantity = 3;
        list.performItemClick(null, position(adapter, "ultimate_mode"), 0);
        assertEquals(Arrays.asList("v2_7000_likes", "ultimate_mode"), started);

        list.performItemClick(null, position(adapter, "facebook"), 0);
        // The free-likes row asks first. The positive button goes on to the share step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share goes out through a chooser intent, which Robolectric records instead of
        // showing.
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
        // Advancing the looper clock by 8 seconds runs the tasks posted with a delay up to then.
        // After that, the likes count reads 300 and the "shared_facebook" preference is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(300, UserData.getInstance().likesLeft);
        assertTrue(UserData.getInstance().mPrefs.getBoolean("shared_facebook", false));
    }
}
