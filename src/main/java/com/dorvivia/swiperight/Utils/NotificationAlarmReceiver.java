/*
 * A broadcast receiver for the likes-refill alarm. It posts a notification announcing the refill
 * and then credits the like quota to the stored counter.
 */
package com.dorvivia.swiperight.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.ProfileListActivity;

import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The vibration pattern alternates off and on: wait 100 ms, vibrate 200 ms, wait 100 ms,
        // vibrate 750 ms.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.large_icon)
                        .setContentTitle("Tinder Liker")
                        .setContentText("You just got refilled with " + UserData.getInstance().likeQuota + " likes!")
                        .setVibrate(new long[]{100, 200, 100, 750})
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(true);
        
        Intent resultIntent = new Intent(context, ProfileListActivity.class);
        
        // Adding the parent stack means Back from the opened ProfileListActivity goes to its
        // declared parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ProfileListActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each refill replaces the previous notification instead of adding
        // another.
        int notificationId = 0;

        notificationManager.notify(notificationId, notificationBuilder.build());
        
        // This is additive: for example, with 5 likes left and a quota of 100, the count becomes
        // 105. Resetting hit_quota_time to 0 clears the recorded time the quota ran out, and both
        // values are persisted together.
        UserData.getInstance().likesLeft += UserData.getInstance().likeQuota;
        UserData.getInstance().hitQuotaTime = 0;
        UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
        UserData.getInstance().mEditor.putLong("hit_quota_time", 0);
        UserData.getInstance().mEditor.apply();
    }
}
