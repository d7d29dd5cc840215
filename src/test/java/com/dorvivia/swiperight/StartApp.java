/*
 * Starts the app as a launch would: it waits for the config, asks the package manager for the
 * launch intent, builds that activity with it, then prints the screen's class, action-bar title
 * and visible text.
 */
package com.dorvivia.swiperight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not one of the tests): AppController and the launcher activity run
 * in Robolectric, on the servers of start-servers.sh, and what the screen shows is printed.
 */
public class StartApp extends AppTestCase {

    @Test
    public void run() throws Exception {
        waitForConfig();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The component class name is loaded by name and narrowed to Activity with asSubclass, so
        // buildActivity accepts it. The launch intent is passed along as the activity's intent.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getActionBar().getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and every TextView subclass, buttons included, prints with its simple class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
