/*
 * Calls the app helpers that other code relies on: WingmanManager lookups by sku, EventTracker
 * logging, the shared Volley queue with a GsonRequest, and UserData's boost registry. Each call is
 * checked by its answer.
 */
package com.dorvivia.swiperight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dorvivia.swiperight.Model.Boost;
import com.dorvivia.swiperight.Model.Wingman;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.GsonRequest;
import com.dorvivia.swiperight.Utils.UserData;
import com.dorvivia.swiperight.Utils.WingmanManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class LibraryCallsTest extends AppTestCase {

    /**
     * Gson fills this type from the backend's JSON. quantity starts at −1, so a value of 0 or more
     * proves the response carried it.
     */
    static class Inventory {
        int quantity = -1;
    }

    /** Job 20: the calls that other code makes into the app's helpers. */
    @Test
    public void helpersAnswerTheirCallers() throws Exception {
        WingmanManager wingmen = new WingmanManager(RuntimeEnvironment.getApplication());
        assertEquals(3, wingmen.getItems().size());
        Wingman gosling = wingmen.getItemBySku("wing_2");
        assertEquals(500, gosling.allotedLikes);
        assertEquals("SAVE 50%!", wingmen.getItemBySku("wing_3").badge);
        // An unknown sku yields null rather than an exception.
        assertNull(wingmen.getItemBySku("wing_4"));

        EventTracker.trackScreen("Library");
        EventTracker.track("Items", "Checked", "library");
        // ShadowLog collects the log lines; one message must carry both the screen and the event
        // text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Library") && log.msg.contains("Checked")));

        List<Inventory> answers = new ArrayList<>();
        // The answer reaches answers::add only when the main looper runs Volley's delivery, which
        // waitFor idles.
        AppController.getInstance().addToRequestQueue(new GsonRequest<>(Request.Method.GET,
                "http://127.0.0.1:8765/backend/inventory?take=0", Inventory.class, null, null,
                (Response.Listener<Inventory>) answers::add, null));
        waitFor("the backend's answer", () -> !answers.isEmpty());
        assertTrue(answers.get(0).quantity >= 0);

        UserData data = UserData.getInstance();
        int boosts = data.boostItems.size();
        Boost extra = new Boost("Test Boost", "For a test", "$0.99", "test_boost");
        // addBoost registers the boost in BOOST_MAP under its sku, and the test checks it is the
        // same object.
        data.addBoost(extra);
        assertSame(extra, data.BOOST_MAP.get("test_boost"));
        data.removeBoost("test_boost");
        // Removing an sku that is not there must leave the registry unchanged and not fail.
        data.removeBoost("no_such_sku");
        assertEquals(boosts, data.boostItems.size());
        assertFalse(data.BOOST_MAP.containsKey("test_boost"));
    }
}
