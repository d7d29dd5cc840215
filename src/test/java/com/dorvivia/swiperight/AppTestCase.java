package com.dorvivia.swiperight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.UserData;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Each test runs on a newly started AppController, against the servers of start-servers.sh. The
 * static state that the app keeps is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void resetStaticState() throws Exception {
        ParseTestHelper.destroy();
        Field instance = UserData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void waitForConfig() throws Exception {
        waitFor("the Parse config", new Callable<Boolean>() {
            public Boolean call() {
                return UserData.getInstance().config.getString("notificationMessage", null) != null;
            }
        });
    }

    /**
     * Signs in to the API stand-in with an account of its data file, as the web login does.
     */
    public static void signIn(String facebookToken) throws Exception {
        AppController.getSessionManager().addFBToken(facebookToken);
        ApiManager.auth(null);
        waitFor("the API token", new Callable<Boolean>() {
            public Boolean call() {
                return !UserData.getInstance().authInProgress && UserData.getInstance().user != null;
            }
        });
    }
}
