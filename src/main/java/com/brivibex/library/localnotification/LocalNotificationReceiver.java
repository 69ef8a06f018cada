/*
 * Rebuilds a notification from the extras LocalNotificationFacade put on the alarm intent and
 * posts it under the same id, so a later notification with that id replaces it on screen.
 */
package com.brivibex.library.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a local notification when its alarm fires. Tapping it opens the activity that
 * LocalNotificationFacade was given.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is used only when the extra is missing.
        int id = intent.getIntExtra(LocalNotificationFacade.EXTRA_ID, 0);
        // The activity is named by its class-name string from the extras. NEW_TASK is required to
        // start an activity from a receiver's context, and SINGLE_TOP reuses the activity when it
        // is already on top.
        Intent open = new Intent()
                .setClassName(context, intent.getStringExtra(LocalNotificationFacade.EXTRA_ACTIVITY))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 8 on, the channel chosen by the facade decides sound and vibration; below
        // that, the defaults set next decide.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, intent.getStringExtra(LocalNotificationFacade.EXTRA_CHANNEL))
                : new Notification.Builder(context);
        int defaults = 0;
        // Both sound and vibration default to on when the extra is missing.
        if (intent.getBooleanExtra(LocalNotificationFacade.EXTRA_SOUND, true)) defaults |= Notification.DEFAULT_SOUND;
        if (intent.getBooleanExtra(LocalNotificationFacade.EXTRA_VIBRATION, true)) defaults |= Notification.DEFAULT_VIBRATE;
        // Auto-cancel removes the notification once tapped, and the tap intent uses the
        // notification id as its request code, so each notification keeps its own PendingIntent.
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra(LocalNotificationFacade.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalNotificationFacade.EXTRA_MESSAGE))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }
}
