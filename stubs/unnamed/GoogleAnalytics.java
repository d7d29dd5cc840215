package unnamed;

import android.content.Context;

/** Stand-in for Google Analytics from Google Play services, which no registry serves: hands out logging trackers. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** Returns the one instance of the process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Returns a new tracker. The configuration resource is not read. */
    public AnalyticsTracker newTracker(int configResId) {
        return new AnalyticsTracker();
    }
}
