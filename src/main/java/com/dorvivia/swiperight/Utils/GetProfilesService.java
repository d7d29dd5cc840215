package com.dorvivia.swiperight.Utils;

import android.app.IntentService;
import android.content.Intent;

import com.dorvivia.swiperight.AppController;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetProfilesService extends IntentService {
    SessionManager session;
    
    public GetProfilesService() {
        super("GetProfilesService");
    }

    /**
     * Runs on the service's worker thread. It waits one second, then fetches only if an auth token
     * is stored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        session = AppController.getSessionManager();

        try {
            Thread.sleep(1000);

            if (session.getTinderToken() != null) {
                // This only enqueues the request. The service does not wait for the result.
                ApiManager.getProfiles(null);
            }
        } catch (InterruptedException e) {
            // Restore interrupt status.
            Thread.currentThread().interrupt();
        }
    }
}
