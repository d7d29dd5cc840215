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
     * Reads the "id" and "shouldLike" extras. An intent without an id is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("id");
        boolean shouldLike = intent.getBooleanExtra("shouldLike", false);

        if (id != null) {
            // This only enqueues the request. The service does not wait for the result.
            ApiManager.likePassProfile(id, shouldLike);
        }
    }
}
