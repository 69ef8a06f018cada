/*
 * Tests house ads end to end against HouseAdCdn. startWithCdn waits until both ad images and
 * AdConfig are in the activity's files folder. The tests then show the full-screen or exit dialog,
 * click its views and read back the store page each click started. A second Game, started after
 * the server has closed, proves the saved files are enough, and the last test samples the weighted
 * pick directly.
 */
package com.brivibex.library;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivibex.library.utils.BriviBexUtils;
import com.brivibex.library.utils.FileUtil;
import com.brivibex.stubs.HouseAdCdn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** House ads from the CDN stand-in: the full-screen ad, the exit dialog and the developer page. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    private static final String MORE_URL = "https://play.google.com/store/apps/dev?id=8000000000000000001";
    private static final String[] IMAGES = {"com.example.marbles_full1_1", "com.example.puzzle_full1_2"};

    private static Game startWithCdn() throws Exception {
        // The server lives only inside this block, so downloads must finish before it closes; the
        // files already saved stay for later starts in the same test.
        try (HouseAdCdn cdn = new HouseAdCdn()) {
            Game game = new Game().initGame();
            File files = game.activity.getFilesDir();
            // Polls for the two image files for up to 10 seconds; if they never appear, the
            // following assertions fail.
            Game.await(() -> new File(files, IMAGES[0]).exists() && new File(files, IMAGES[1]).exists());
            assertTrue(new File(files, "AdConfig").exists());
            return game;
        }
    }

    /** Shows the full-screen house ad, taps its image and returns the store page opened. */
    private static String showAndTapFullAd(Game game) {
        game.activity.ShowFullHouseAd("menu");
        Game.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.brivibex_adImageView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        image.performClick();
        Game.idle();
        // getNextStartedActivity removes the intent it returns, so each call of this helper
        // consumes the store page that its own tap started.
        String page = shadowOf(game.activity.getApplication()).getNextStartedActivity().getDataString();
        // Each show closed here accounts for one of the onInterstitialAdClosed callbacks counted
        // in the first test.
        dialog.findViewById(R.id.brivibex_closeBtn).performClick();
        Game.idle();
        assertFalse(dialog.isShowing());
        return page;
    }

    private static String nextPage(Game game) {
        Intent intent = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void fullHouseAdAlternatesAndWorksFromTheCacheNextStart() throws Exception {
        Game game = startWithCdn();
        assertTrue(game.activity.IsFullHouseAdLoaded());
        String first = showAndTapFullAd(game);
        String second = showAndTapFullAd(game);
        assertTrue(first, first.matches("market://details\\?id=com\\.example\\.(marbles|puzzle)"));
        // Consecutive shows open different pages, so the ad alternates between the two apps.
        assertNotEquals(first, second);
        assertEquals(2, game.count("onInterstitialAdClosed [FullHosuse]"));

        // Started after startWithCdn closed the server, so this start can only use the AdConfig
        // and images saved by the first one.
        Game offline = new Game().initGame();
        assertTrue(offline.activity.IsFullHouseAdLoaded());
        assertTrue(showAndTapFullAd(offline).startsWith("market://details?id=com.example."));
    }

    @Test
    public void installedAppsAreNotAdvertised() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.marbles";
        Game game = startWithCdn();
        // Installed after the downloads, so the check happens when the ad is shown; all three
        // shows in a row must give the other app.
        shadowOf(game.activity.getPackageManager()).installPackage(installed);
        for (int i = 0; i < 3; i++) {
            assertEquals("market://details?id=com.example.puzzle", showAndTapFullAd(game));
        }
    }

    @Test
    public void exitDialogAndMoreGames() throws Exception {
        Game game = startWithCdn();
        game.activity.MoreGame();
        Game.idle();
        assertEquals(MORE_URL, nextPage(game));

        game.activity.ShowExitAd();
        Game.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.brivibex_adImageView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        dialog.findViewById(R.id.brivibex_moreBtn).performClick();
        Game.idle();
        assertEquals(MORE_URL, nextPage(game));
        image.performClick();
        Game.idle();
        assertTrue(nextPage(game).startsWith("market://details?id=com.example."));
        dialog.findViewById(R.id.brivibex_cancelBtn).performClick();
        Game.idle();
        assertFalse(dialog.isShowing());
        // The cancel button gives exactly one OnExitAdClosed, with no arguments.
        assertEquals(1, game.count("OnExitAdClosed null"));

        game.activity.ShowExitAd();
        // These two calls together must add only one more OnExitAdClosed.
        game.activity.ShowExitAd();
        Game.idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, game.count("OnExitAdClosed null"));
    }

    @Test
    public void configWithoutImagesShowsNoAdAndTheEmptyExitAdCanBeTapped() throws Exception {
        Game game = new Game();
        // Saved before initGame while no server runs, so the config names an ad whose image is
        // never fetched.
        FileUtil.saveFileInternal(game.activity, "{\"fullAds\":[[\"com.example.marbles\",\"1\",3]]}", "AdConfig");
        game.initGame();
        assertFalse(game.activity.IsFullHouseAdLoaded());
        game.activity.ShowExitAd();
        Game.idle();
        // Tapping the image of an exit dialog that has no ad must start nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.brivibex_adImageView).performClick();
        Game.idle();
        assertNull(nextPage(game));
    }

    @Test
    public void pickFollowsTheWeights() {
        assertEquals("", BriviBexUtils.GetHouseAd(Map.of()));
        Map<String, Integer> weights = Map.of("a_full1_1", 3, "b_full1_1", 1, "c_full1_1", 0);
        Map<String, Integer> picks = new HashMap<>();
        // 4000 draws at weights 3, 1 and 0 should give about 3000, 1000 and never the third.
        for (int i = 0; i < 4000; i++) picks.merge(BriviBexUtils.GetHouseAd(weights), 1, Integer::sum);
        assertEquals(Set.of("a_full1_1", "b_full1_1"), picks.keySet());
        // The tolerance of 200 is about 7 standard deviations: sqrt(4000 × 0.75 × 0.25) ≈ 27.
        assertTrue(picks.toString(), Math.abs(picks.get("a_full1_1") - 3000) < 200);
    }
}
