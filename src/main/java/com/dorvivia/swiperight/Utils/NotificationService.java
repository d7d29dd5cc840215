/*
 * Wraps AlarmManager to schedule a single broadcast to NotificationAlarmReceiver at a wall-clock
 * time.
 */
package com.dorvivia.swiperight.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the refill notification that NotificationAlarmReceiver posts.
 */
public class NotificationService {
    Context _context;

    public NotificationService(Context context) {
        _context = context;
    }

    /**
     * Sets a wake-up alarm the given number of minutes from now. A later call replaces the
     * pending alarm, since the PendingIntent is the same.
     */
    public void scheduleNotification(int minutes) {
        Intent intent = new Intent(_context, NotificationAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The long factor keeps the millisecond product from overflowing int, so 30 minutes gives
        // 1,800,000 ms.
        long triggerAt = System.currentTimeMillis() + minutes * 60 * 1000L;
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time. From API 19 on, set may deliver the
        // alarm somewhat late so it can be batched with others.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }
}
