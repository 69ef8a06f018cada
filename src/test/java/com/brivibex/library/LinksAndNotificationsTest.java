/*
 * Checks the activity's outgoing intents and local notifications. With checkActivities(true), the
 * shadow application rejects intents that no activity handles, which drives the failure paths.
 * With it off, every intent is recorded and read back in order. The notification test fires the
 * scheduled alarms by hand.
 */
package com.brivibex.library;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate-us, QQ group, mail, and local notifications. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndNotificationsTest {
    @Test
    public void rateUsOpensTheStorePageAndIsKept() throws Exception {
        Game game = new Game();
        Application app = game.activity.getApplication();
        // Nothing in the sandbox resolves a market intent, so RateUs takes its failure path and
        // shows the toast.
        shadowOf(app).checkActivities(true);
        game.activity.RateUs();
        assertEquals("Market Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(game.activity.IsRateUs());
        assertFalse(game.activity.JoinQQGroup("abc"));

        shadowOf(app).checkActivities(false);
        game.activity.RateUs();
        assertEquals("market://details?id=com.belnevio.mission.marble.crush",
                shadowOf(app).getNextStartedActivity().getDataString());
        // A fresh Game reads the stored flag, so the successful RateUs was persisted.
        assertTrue(new Game().activity.IsRateUs());
        assertTrue(game.activity.JoinQQGroup("abc"));
        // The group key is URL-encoded into the link; "%26k%3Dabc" is "&k=abc".
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dabc"));
        game.activity.SendMail("team@example.com", "Hello", "Text");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // SendMail wraps a mailto intent in a chooser, and the recipient travels in the inner
        // intent's data.
        assertEquals("mailto:team@example.com", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void notificationsShowAfterTheirDelayAndCancel() throws Exception {
        Game game = new Game();
        AlarmManager alarmManager = game.activity.getSystemService(AlarmManager.class);
        NotificationManager notificationManager = game.activity.getSystemService(NotificationManager.class);
        // Taken just before scheduling; the 5-second tolerance absorbs the time in between.
        long now = System.currentTimeMillis();
        game.activity.CreateLocalNotification(60, "Lives", true, false, "Your lives are full", 1);
        game.activity.CreateLocalNotification(3600, "Bonus", false, true, "Daily bonus", 2);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            long delay = alarm.getTriggerAtMs() - now;
            // Delays are passed in seconds, so 60 and 3600 become 60000 and 3600000 ms; the alarms
            // may come back in either order.
            assertTrue(String.valueOf(delay), Math.abs(delay - 60_000) < 5_000 || Math.abs(delay - 3_600_000) < 5_000);
            // Sending the alarm's PendingIntent fires it now instead of waiting out the delay.
            alarm.operation.send();
        }
        Game.idle();
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, shown.size());
        // Notifications are keyed by the last argument of CreateLocalNotification.
        Notification lives = shadowOf(notificationManager).getNotification(1);
        assertEquals("Lives", lives.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", lives.extras.getString(Notification.EXTRA_TEXT));
        lives.contentIntent.send();
        assertEquals(BriviBexActivity.class.getName(),
                shadowOf(game.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        game.activity.CreateLocalNotification(60, "Lives", true, true, "Your lives are full", 1);
        // Must remove both the alarm just scheduled and the two notifications already shown.
        game.activity.CancelNotifications();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
