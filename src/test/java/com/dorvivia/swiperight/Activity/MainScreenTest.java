/*
 * Robolectric tests of the main screen's tabs and menu. One test runs a like batch, reads the
 * Stats tab through its adapter, then clicks the feedback row and checks the mail intent. The
 * others use the help and logout menu items and check which activity starts and what session and
 * user state remains.
 */
package com.dorvivia.swiperight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestCase {

    /** Job 15: after a batch, the Stats tab lists the new counters; the feedback row opens an email chooser. */
    @Test
    public void statsTabShowsTheCountersAndMailsFeedback() throws Exception {
        // A single like press processes the batch shown for this account, which the Stats tab then
        // counts as 9.
        ProfileListActivity main = openLiker("fb-token-carol").get();
        main.findViewById(R.id.like_button).performClick();
        // Tab index 3 is the Stats tab; its rows are plain strings read through the adapter.
        ListView stats = (ListView) tab(main, 3).getView().findViewById(android.R.id.list);
        assertEquals("Liked: 9", stats.getAdapter().getItem(0));
        // peakRate depends on timing, so the expected text is built from the recorded value.
        assertEquals("Peak likes / sec: " + UserData.getInstance().peakRate, stats.getAdapter().getItem(1));
        assertEquals("Likes refilled per period: 250", stats.getAdapter().getItem(2));

        // Position 4 is the feedback row; the click needs no view.
        stats.performItemClick(null, 4, 4);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("team@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Job 18: the menu opens the help page. */
    @Test
    public void menuOpensTheHelpPage() {
        // The help item needs no sign-in.
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent help = nextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.helpWebview);
        // The help activity must load this page into its WebView.
        assertEquals("http://docs.example/static/help.html", shadowOf(page).getLastLoadedUrl());
    }

    /** Job 19: the menu logs out to the login screen. */
    @Test
    public void menuLogsOut() throws Exception {
        signIn("fb-token-bob");
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logout);

        // Logout must start the login screen, finish the main screen, and clear both tokens, the
        // in-memory user and the stored user JSON.
        assertEquals(FacebookLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(AppController.getSessionManager().getTinderToken());
        assertNull(AppController.getSessionManager().getFBToken());
        assertNull(UserData.getInstance().user);
        assertNull(UserData.getInstance().mPrefs.getString(UserData.KEY_USER, null));
    }
}
