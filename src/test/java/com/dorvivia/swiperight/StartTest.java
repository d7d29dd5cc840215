/*
 * Checks startup: the session manager and the boost registry exist once the app is created, the
 * Parse installation gets saved, and after the config loads the login screen shows its news line.
 */
package com.dorvivia.swiperight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.FacebookLoginActivity;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class StartTest extends AppTestCase {

    /** Job 1: the app starts its parts, saves the Parse installation and opens the login screen. */
    @Test
    public void appStartsAndOpensTheLoginScreen() throws Exception {
        assertNotNull(AppController.getSessionManager());
        // The remove_ads boost must already be registered before any screen opens.
        assertNotNull(com.dorvivia.swiperight.Utils.UserData.getInstance().BOOST_MAP.get("remove_ads"));
        waitFor("the saved installation", new Callable<Boolean>() {
            public Boolean call() {
                // An object id appears only after the installation has been saved on the server.
                return ParseInstallation.getCurrentInstallation().getObjectId() != null;
            }
        });
        waitForConfig();
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        TextView notification = (TextView) activity.findViewById(R.id.notification);
        assertEquals(View.VISIBLE, notification.getVisibility());
        // The text asserted here comes from the fetched config, which is why waitForConfig runs
        // first.
        assertEquals("Welcome to Swipely!\nTap here for news", notification.getText().toString());
    }
}
