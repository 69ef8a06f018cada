/*
 * Starts a game with empty ad settings, raises events both directly and through level tracking,
 * then reads the analytics SDK's own database to confirm that each event name was stored.
 */
package com.brivibex.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Analytics events, as Umeng's SDK stores them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void eventsReachUmeng() throws Exception {
        // With empty settings no interstitial loads, and the show attempt below is expected to
        // record YY_NoAdsFill.
        Game game = new Game().initGame("", "", "");
        assertFalse(game.activity.IsInterstitialLoaded());
        game.activity.ShowInterstitial("level_end");
        game.activity.UMEvent("plain");
        game.activity.UMEvent("with_map", new HashMap<>(Map.of("coins", "5")));
        game.activity.UMStartLevel("3");
        game.activity.UMFinishLevel("3");
        game.activity.UMFailLevel("4");
        // Umeng's SDK stores the session's events when the activity goes to the background.
        game.controller.pause().stop();
        List<String> stored = new ArrayList<>();
        // Storage is asynchronous, so the query repeats until the last event raised, the failed
        // level, appears.
        Game.await(() -> {
            // Cleared on each attempt so rows from an earlier, partial read are not counted twice.
            stored.clear();
            if (!game.activity.getDatabasePath("ua.db").exists()) return false;
            // The table and column names are those of the analytics SDK's local store.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(game.activity.getDatabasePath("ua.db").getPath(), null, 0);
                 Cursor events = db.rawQuery("SELECT __e FROM __et", null)) {
                while (events.moveToNext()) stored.add(events.getString(0));
            }
            return stored.contains("YY_FailLevel");
        });
        // Level calls are stored under YY_ event names, while direct events keep the names passed
        // in.
        for (String event : new String[]{"YY_InitAd", "YY_NoAdsFill", "plain", "with_map", "YY_StartLevel", "YY_FinishLevel", "YY_FailLevel"}) {
            assertTrue(event + " in " + stored, stored.contains(event));
        }
    }
}
