package unnamed;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Google Analytics tracker from Google Play services, which no registry serves: logs each hit. */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private String screenName;

    /** Sets the screen name logged with every later hit. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit together with the current screen name. */
    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " hit=" + hit);
    }
}
