/*
 * Serves as the application object: it starts the app-wide services once in onCreate and exposes
 * them through static accessors. onCreate stores the instance and the private "AndroidPref"
 * preferences, builds the session and WingmanManager objects, sets up Parse with its local
 * datastore, saves the installation, touches UserData, and starts the Facebook SDK and
 * Crashlytics. The Volley request queue and the analytics tracker are created lazily on first use
 * and then reused. Toast helpers and progress-dialog dismissal round it out.
 */
package com.dorvivia.swiperight;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.dorvivia.swiperight.Utils.SessionManager;
import com.dorvivia.swiperight.Utils.UserData;
import com.dorvivia.swiperight.Utils.WingmanManager;
import com.parse.Parse;
import com.parse.ParseInstallation;

import com.google.android.gms.analytics.Tracker;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import io.fabric.sdk.android.Fabric;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.android.volley.toolbox.HurlStack;
import android.support.multidex.MultiDex;
import com.android.volley.RequestQueue;

public class AppController extends Application {

    private static AppController instance;
    private static SessionManager sessionManager;
    private static WingmanManager wingmanManager;

    public static final String TAG = AppController.class.getSimpleName();

    private Tracker tracker;

    private ProgressDialog progressDialog;

    private RequestQueue requestQueue;

    private static SharedPreferences appPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already reach the application through
        // getInstance.
        instance = this;

        appPreferences = getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);

        sessionManager = new SessionManager(this);

        wingmanManager = new WingmanManager(this);

        //Enable Local Datastore.
        Parse.enableLocalDatastore(this);

        // Parse requires the local datastore to be enabled before initialize, so these two calls
        // must stay in this order. The configuration sets the flag again, so it keeps it on, and
        // points the SDK at the Parse server that the string resource names.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        ParseInstallation.getCurrentInstallation().saveInBackground();

        // Called for its side effect; the returned instance is discarded.
        UserData.getInstance();

        FacebookSdk.sdkInitialize(getApplicationContext());

        Fabric.with(this, new Crashlytics());
    }

    /**
     * These getters only return fields set in onCreate, so they give null before the application
     * has been created.
     */
    public static synchronized SharedPreferences getAppPreferences() { return appPreferences; }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public static synchronized SessionManager getSessionManager() {
        return sessionManager;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // A 1 MB disk cache (1024 * 1024 bytes) in the app cache directory, HTTP through
            // HurlStack, and a pool of 8 network dispatcher threads; start() launches the
            // dispatchers.
            final int CACHE_SIZE = 1024 * 1024;
            DiskBasedCache cache = new DiskBasedCache(getCacheDir(), CACHE_SIZE);
            BasicNetwork network = new BasicNetwork(new HurlStack());

            requestQueue = new RequestQueue(cache, network, 8);
            requestQueue.start();
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same TAG, so cancelPendingRequests(TAG) cancels all requests
        // queued through this method.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // A queue that was never created has nothing to cancel, so this does not create one.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    synchronized public Tracker getTracker() {
        // Built once from the global_tracker XML configuration and reused; the method is
        // synchronized so two threads cannot create two trackers.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }


    public void showToast(String message, int duration) {
        showToastWithGravity(message, duration, Gravity.NO_GRAVITY);
    }

    public void showToastWithGravity(String message, int duration, int gravity) {
        Toast toast = Toast.makeText(this, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void dismissProgressDialog() {
        // Only a dialog that exists and is showing is dismissed, and a RuntimeException from
        // dismiss is logged instead of propagating.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Log.e("DISMISS ERROR", e.getMessage());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs, so that classes outside the primary
        // dex file can load.
        MultiDex.install(this);
    }
}
