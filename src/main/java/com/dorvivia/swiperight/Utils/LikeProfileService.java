/*
 * Runs queued like and pass requests through ApiManager.likePassProfile on the IntentService
 * worker thread, one intent at a time.
 */
package com.dorvivia.swiperight.Utils;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} that sends one like or pass, as queued by UserData.likeInBackground.
 */
public class LikeProfileService extends IntentService {

    public LikeProfileService() {
        super("LikeProfileService");
    }

    /**
     * Reads the "id" and "shouldLike" extras. This only enqueues the request; the service does not
     * wait for the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing shouldLike extra counts as a like.
        ApiManager.likePassProfile(intent.getStringExtra("id"), intent.getBooleanExtra("shouldLike", true));
    }
}
