/*
 * Robolectric tests for the login screen and the web login flow. The notification text and link
 * come from the remote config, the logged email comes from an account added to the shadow
 * AccountManager, and sign-in results are read back from AppController's session manager and from
 * UserData. The redirect helper builds the web view activity and hands a redirect URL to its
 * WebViewClient, which is how a token or an error reaches the app in these tests.
 */
package com.dorvivia.swiperight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Utils.UserData;
import com.parse.ParseTestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

public class LoginTest extends AppTestCase {

    /** Job 2: the config's message shows, a tap opens its URL, the account's email is logged. */
    @Test
    public void loginScreenShowsTheNotificationAndLogsTheEmail() throws Exception {
        // An account of type com.google is added before the screen starts, so the email lookup
        // finds this name.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("login@example.com", "com.google"));
        // The config is loaded before the activity is built, so the notification text is available
        // when the screen is set up.
        waitForConfig();
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();

        TextView notification = (TextView) activity.findViewById(R.id.notification);
        assertEquals("Welcome to Swipely!\nTap here for news", notification.getText().toString());
        // Tapping the notification starts an ACTION_VIEW intent for the config's link rather than
        // another screen of the app.
        notification.performClick();
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8765/news", opened.getDataString());

        // The email is logged asynchronously under the API_CLIENT tag, so the logs are polled
        // until the line appears.
        waitFor("the logged email", () -> ShadowLog.getLogsForTag("API_CLIENT").stream()
                .anyMatch(log -> log.msg.equals("EMAIL LOGGED: login@example.com")));
    }

    @Test
    public void emptyNotificationIsHidden() {
        // An empty config has no message, and the notification view must then be GONE.
        UserData.getInstance().config = ParseTestHelper.config(new HashMap<String, Object>());
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.notification).getVisibility());
    }

    /** Job 3: the web login's token signs in to the API and opens the main screen. */
    @Test
    public void webLoginSignsInAndOpensTheMainScreen() throws Exception {
        FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        // Called directly with a null view; it must start the web view activity and finish the
        // login screen.
        login.openFbWebView(null);
        assertEquals(FacebookWebViewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The part after REDIRECT_URI carries the token, which should be exchanged for an API
        // token before the main screen opens.
        redirect("#access_token=fb-token-alice&expires_in=5183999");
        // Started intents are drained in a loop until the main screen appears, since other
        // activities may be started first.
        waitFor("the main screen", () -> {
            Intent next = nextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ProfileListActivity.class.getName());
        });
        assertEquals("fb-token-alice", AppController.getSessionManager().getFBToken());
        // Both tokens are kept: the one from the redirect and the API token obtained with it.
        assertTrue(AppController.getSessionManager().hasTinderToken());
        assertEquals("Alice", UserData.getInstance().user.name);
    }

    @Test
    public void refusedOrMissingTokenLogsOut() throws Exception {
        // A token the API refuses must lead back to the login screen with no token stored.
        redirect("#access_token=not-an-account");
        waitFor("the logout", () -> {
            Intent next = nextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(FacebookLoginActivity.class.getName());
        });
        assertNull(AppController.getSessionManager().getFBToken());

        // An error redirect has no token, and the return to login is checked right away, with no
        // polling.
        redirect("?error=access_denied");
        assertEquals(FacebookLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(!AppController.getSessionManager().hasTinderToken());
    }

    /**
     * The sign-in page is the service's: the test plays its redirect to the web view's client.
     */
    private static void redirect(String tokenPart) {
        // Each call builds a fresh web view activity; its WebView is the first child of the
        // content root.
        FacebookWebViewActivity activity = Robolectric.buildActivity(FacebookWebViewActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The client must return true, meaning the app handled the redirect itself and the WebView
        // does not load the URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, FacebookWebViewActivity.REDIRECT_URI + tokenPart));
    }
}
