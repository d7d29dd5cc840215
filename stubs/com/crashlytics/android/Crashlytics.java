package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: logs through android.util.Log. */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /** Creates the kit that is passed to Fabric.with. */
    public Crashlytics() {
    }

    /** Logs the exception and its stack trace as an error. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
