/*
 * Schedules local notifications as alarms that broadcast to LocalNotificationReceiver, passing
 * everything the receiver needs as intent extras under the keys declared here. AlarmManager cannot
 * list pending alarms, so each scheduled id is also written to shared preferences, and
 * cancelNotifications walks that set. init sets the channel name, but channel() also runs on every
 * scheduling, so the needed channel exists even if init was not called.
 */
package com.brivibex.library.localnotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: each is scheduled with AlarmManager, and LocalNotificationReceiver posts it
 * when the time comes.
 */
public class LocalNotificationFacade {
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SOUND = "useSound";
    static final String EXTRA_VIBRATION = "useVibration";
    static final String EXTRA_ACTIVITY = "activity";
    private static final String PREFERENCES = "local_notifications";
    private static final String SCHEDULED_IDS = "scheduled_ids";
    /**
     * The visible name for every channel; init changes it, and the change applies to channels
     * created after that.
     */
    private static String sChannelName = "BriviBex";

    /** Makes the notification channel, named as given, where Android has channels. */
    public static void init(Context context, String channelName) {
        sChannelName = channelName;
        // Creates the channel with sound and vibration, the same one createLocalNotification uses
        // when both are on.
        channel(context, true, true);
    }

    /**
     * Since Android 8 a channel, not the notification, decides sound and vibration, so each
     * combination has a channel of its own. Returns its id.
     */
    private static String channel(Context context, boolean useSound, boolean useVibration) {
        // For example, sound off and vibration on gives "brivibex_vibration", and both on gives
        // "brivibex_sound_vibration".
        String id = "brivibex" + (useSound ? "_sound" : "") + (useVibration ? "_vibration" : "");
        // Below Android 8 no channel is made, but the id is still returned; the receiver's builder
        // ignores it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, sChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            // A channel plays the default sound unless its sound is cleared, so a silent channel
            // needs this explicit null.
            if (!useSound) channel.setSound(null, null);
            channel.enableVibration(useVibration);
            // Recreating a channel with an existing id does not change its sound or vibration, so
            // the settings from its first creation stay.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return id;
    }

    /**
     * Shows the notification delay seconds from now; tapping it opens the activity named. A
     * notification with the same id replaces the earlier one.
     */
    public static void createLocalNotification(Context context, String activityClassName, int delay, String title,
                                               boolean useSound, boolean useVibration, String message, int id) {
        // The extras carry the whole notification, so nothing has to stay in memory until the
        // alarm fires.
        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_CHANNEL, channel(context, useSound, useVibration))
                .putExtra(EXTRA_SOUND, useSound)
                .putExtra(EXTRA_VIBRATION, useVibration)
                .putExtra(EXTRA_ACTIVITY, activityClassName);
        // The request code is the notification id, so a second call with the same id matches this
        // PendingIntent; FLAG_UPDATE_CURRENT then replaces its extras and the new alarm replaces
        // the old one. Different ids are scheduled side by side.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // For example, a delay of 60 fires at now plus 60000 ms. The long literal keeps a delay
        // such as 3000000 s, which is 3e9 ms, from overflowing int.
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delay * 1000L, alarm);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The stored set is copied before it is changed, because the set returned by getStringSet
        // must not be modified.
        Set<String> ids = new HashSet<>(preferences.getStringSet(SCHEDULED_IDS, new HashSet<>()));
        ids.add(String.valueOf(id));
        // Ids stay in the set after their notification fires; only cancelNotifications clears it.
        preferences.edit().putStringSet(SCHEDULED_IDS, ids).apply();
    }

    /** Cancels the scheduled notifications and removes the shown ones. */
    public static void cancelNotifications(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (String id : preferences.getStringSet(SCHEDULED_IDS, new HashSet<>())) {
            // Extras are ignored when PendingIntents are compared, so a bare Intent for the same
            // receiver with the same request code matches the scheduled one; FLAG_NO_CREATE
            // returns null instead of creating a new one.
            PendingIntent alarm = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                    new Intent(context, LocalNotificationReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // Null means no matching PendingIntent exists, so there is nothing to cancel for that
            // id.
            if (alarm != null) {
                alarmManager.cancel(alarm);
                // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup for
                // this id finds nothing.
                alarm.cancel();
            }
        }
        preferences.edit().remove(SCHEDULED_IDS).apply();
        // Removes every shown notification of the app, including ones not posted through this
        // class.
        context.getSystemService(NotificationManager.class).cancelAll();
    }
}
