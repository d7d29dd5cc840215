/*
 * Base class for the Robolectric tests. Its helpers drive the app as a user would, then poll until
 * background work shows up in shared singletons such as UserData and the session manager. waitFor
 * is the only way they wait: each round runs the main looper, so callbacks posted to the main
 * thread land between checks. openLiker calls signIn before it builds ProfileListActivity, so the
 * activity starts with a token and a user already set. The @After hook waits for network calls to
 * finish, then clears the Parse and UserData state so the next test starts fresh.
 */
package com.dorvivia.swiperight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.UserData;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import java.util.concurrent.Callable;

/**
 * Each test runs on a newly started AppController, against the servers of start-servers.sh. The
 * static state that the app keeps is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Runs in a fixed order: first the HTTP dispatcher must go idle, then Parse is torn down, then
     * UserData is dropped.
     */
    @After
    public void resetStaticState() throws Exception {
        // A call still running would reach the next test's state.
        Field retrofit = ApiManager.class.getDeclaredField("retrofit");
        // The field is read by reflection, and setAccessible allows that whatever its declared
        // access.
        retrofit.setAccessible(true);
        // The Retrofit instance's call factory is the OkHttpClient, and its Dispatcher schedules
        // every call made through that client, so its counts show whether any such call is still
        // pending.
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        // Queued calls are counted along with running ones, because a queued call would start
        // later and could write into the next test's state.
        waitFor("the API calls", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ParseTestHelper.destroy();
        restartUserData();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is fixed when waitFor is entered. A condition that is already true returns
        // at once, without idling or sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The failure message dumps the auth flag, the user and both tokens, since most
                // waits here hinge on sign-in state.
                fail("timed out waiting for " + what + " auth=" + UserData.getInstance().authInProgress + " user=" + UserData.getInstance().user + " tok=" + AppController.getSessionManager().getTinderToken() + " fb=" + AppController.getSessionManager().getFBToken());
            }
            // idle runs every main-looper task due now. The 50 ms sleep then gives background
            // threads time, so each failed round costs at least 50 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void waitForConfig() throws Exception {
        // The config counts as loaded once the "notificationMessage" key yields a non-null string;
        // the null default covers a key that is absent.
        waitFor("the Parse config", () -> UserData.getInstance().config.getString("notificationMessage", null) != null);
    }

    /**
     * Drops the UserData singleton, so the next getInstance reads the stored data as a restart would.
     */
    public static void restartUserData() throws Exception {
        Field instance = UserData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting a static field needs no target object, hence the null first argument.
        instance.set(null, null);
    }

    public static Intent nextStartedActivity() {
        // Robolectric hands back the oldest recorded activity start and removes it from its queue,
        // or returns null if none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Signs in, opens the main screen and waits until the Liker tab shows its first batch.
     */
    public static ActivityController<ProfileListActivity> openLiker(String facebookToken) throws Exception {
        signIn(facebookToken);
        ActivityController<ProfileListActivity> controller = Robolectric.buildActivity(ProfileListActivity.class).setup();
        // A full batch means profilesToShow has exactly likesPerSwipe entries. With the 9 seen in
        // LikerTest, the grid then shows 9.
        waitFor("the first batch", () -> UserData.getInstance().profilesToShow.size() == UserData.getInstance().likesPerSwipe);
        return controller;
    }

    /**
     * Switches to the tab as a user does, and returns its fragment.
     */
    public static Fragment tab(ProfileListActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager's pending fragment transaction run; until it does, the lookup
        // below could find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // This tag format, the pager id and the position, is the one FragmentPagerAdapter gives
        // the fragments it adds.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Signs in to the API stand-in with an account of its data file, as the web login does.
     */
    public static void signIn(String facebookToken) throws Exception {
        // The token has to be stored before auth is called, since auth gets no token as an
        // argument.
        AppController.getSessionManager().addFBToken(facebookToken);
        ApiManager.auth(null);
        // Sign-in counts as done only when both hold: no auth is in progress and a user is set.
        waitFor("the API token", () -> !UserData.getInstance().authInProgress && UserData.getInstance().user != null);
    }
}
