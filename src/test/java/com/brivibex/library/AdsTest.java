/*
 * Robolectric tests that start a game through the Game helper and check that interstitial and
 * rewarded ads show, report their close in the recorded callbacks and are loaded again afterwards.
 */
package com.brivibex.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AdMob's interstitial and rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Each ad callback string ends with the adapter class that served the ad, so the expected
     * strings include it.
     */
    private static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    @Test
    public void interstitialClosesAndTheNextLoads() throws Exception {
        Game game = new Game().initGame();
        game.activity.LoadAllAds();
        assertTrue(game.activity.IsInterstitialLoaded());
        game.activity.ShowInterstitial("level_end");
        Game.idle();
        // After the first two recorded calls, the close must be the only one.
        assertEquals(List.of("onInterstitialAdClosed [" + ADAPTER + "]"), game.calls.subList(2, game.calls.size()));
        assertTrue(game.activity.IsInterstitialLoaded());
    }

    @Test
    public void rewardedReportsTheEarnedReward() throws Exception {
        Game game = new Game().initGame();
        game.activity.ShowRewardedVideo("double_coins");
        Game.idle();
        // The true argument reports that the reward was earned before the ad closed.
        assertTrue(game.calls.contains("onRewardedAdClosed [true, " + ADAPTER + "]"));
        // After the close, a new rewarded ad must already be loaded.
        assertTrue(game.activity.IsRewardedVideoLoaded());
    }
}
