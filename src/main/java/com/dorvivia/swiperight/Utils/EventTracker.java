/*
 * Sends Google Analytics events and screen views through either a given Tracker or the
 * application's shared one. The four-argument track() sends the event with a null label through
 * the five-argument version. The three-argument track() and trackScreen() always use the shared
 * tracker.
 */
package com.dorvivia.swiperight.Utils;

import com.dorvivia.swiperight.AppController;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EventTracker {
    public static void track(Tracker tracker,
                             boolean useSingletonTracker,
                             String category,
                             String action) {
        track(tracker, useSingletonTracker, category, action, null);
    }
    
    public static void track(Tracker tracker,
                             boolean useSingletonTracker,
                             String category,
                             String action,
                             String label) {
        // A null tracker falls back to the application's tracker, so callers can pass null, as
        // ApiManager does.
        if (tracker == null)
            tracker = AppController.getInstance().getTracker();
        
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
    }
    
    public static void track(String category,
                             String action,
                             String label) {
        Tracker tracker = AppController.getInstance().getTracker();

        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
    }
    
    public static void trackScreen(String screenName) {
        Tracker tracker = AppController.getInstance().getTracker();
        // The screen name stays set on the shared tracker, so later hits sent through it carry
        // this screen until it is changed again.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
