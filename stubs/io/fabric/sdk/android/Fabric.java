package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Fabric SDK initializer, which no registry serves: only logs the kits it is given. */
public class Fabric {
    private static final String TAG = "Fabric";

    /** Logs the class name of each kit as started. */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "Started kit " + kit.getClass().getName());
        }
    }
}
