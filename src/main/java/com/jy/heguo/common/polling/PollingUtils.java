/*
 * Schedules and cancels repeated starts of a service with AlarmManager; both methods build the
 * same PendingIntent from cls and action, so cancel matches the alarm set earlier.
 */
package com.jy.heguo.common.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时启动服务
 */
public class PollingUtils {

    /** 每隔seconds秒启动一次cls服务 */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, cls, action);
        // The first start is immediate, followed by one every seconds * 1000 ms. The long multiply
        // avoids int overflow, for example at 3,000,000 seconds.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                seconds * 1000L, pendingIntent);
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, cls, action));
    }

    private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Request code 0 with the same component and action yields a matching PendingIntent, which
        // is what lets stopPollingService cancel the alarm.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
