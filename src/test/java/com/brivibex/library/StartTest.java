/*
 * Covers the start itself: state restored from shared preferences, the splash and analytics set up
 * on launch, the price report after InitGame, and the release of billing on destroy.
 * BriviBexActivity.isDebug is static, so debugOff resets it after every test to keep the tests
 * independent of their order.
 */
package com.brivibex.library;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void debugOff() {
        BriviBexActivity.isDebug = false;
    }

    @Test
    public void startShowsSplashAndRestoresState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both flags are stored before the activity starts and
        // reads them.
        context.getSharedPreferences("preference_file_key", Context.MODE_PRIVATE).edit()
                .putBoolean("rate_us_key", true).putBoolean("pay_user_key", true).commit();
        BriviBexActivity.isDebug = true;
        BriviBexActivity activity = new Game().activity;

        FrameLayout frame = (FrameLayout) UnityPlayer.currentActivity.findViewById(android.R.id.content);
        assertTrue(activity.IsRateUs());
        assertTrue(activity.IsPayUser());
        // The first child of the content frame holds the splash view, recognised here only by
        // having a background.
        assertTrue(((FrameLayout) frame.getChildAt(0)).getChildAt(0).getBackground() != null);
        assertTrue(UMConfigure.getInitStatus());
        assertTrue(ShadowLog.getLogsForTag("BriviBex").stream().anyMatch(log -> log.msg.equals("mVersionCode:221")));
        assertEquals("BriviBex", context.getSystemService(NotificationManager.class)
                .getNotificationChannels().get(0).getName().toString());
    }

    @Test
    public void initGameReportsPricesOnceThenHidesSplash() throws Exception {
        Game game = new Game().initGame("interstitial-unit", "", "https://test.example/collect");
        FrameLayout unityFrame = (FrameLayout) ((FrameLayout) game.activity.findViewById(android.R.id.content)).getChildAt(0);

        assertTrue(game.calls.contains("onInitOver null"));
        // Exactly one price report arrives, even though products of three kinds are queried.
        assertEquals(1, game.calls.stream().filter(call -> call.startsWith("onSkuDetailsResponse")).count());
        String prices = game.calls.stream().filter(call -> call.startsWith("onSkuDetailsResponse")).findFirst().get();
        // Both the ids and the prices must appear in that one callback's arguments.
        for (String product : new String[]{"coins_100", "coins_500", "remove_ads", "vip_monthly", "$0.99", "$3.99", "$2.99", "$4.99"}) {
            assertTrue(prices, prices.contains(product));
        }
        assertTrue(game.activity.IsInterstitialLoaded());
        assertTrue(game.activity.IsRewardedVideoLoaded());
        // The test never sets isDebug and debugOff clears it after each test, so this start turned
        // it on.
        assertTrue(BriviBexActivity.isDebug);
        assertEquals(1, unityFrame.getChildCount());
        // The splash is removed after a delay; before it one child remains, and 250 ms of looper
        // time is enough to remove it.
        shadowOf(game.activity.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, unityFrame.getChildCount());
    }

    @Test
    public void destroyReleasesBilling() throws Exception {
        Game game = new Game().initGame();
        // Runs the full lifecycle down to destroy; buying afterwards must fail with the
        // unavailable result, not with the cancel result that the billing flow would report.
        game.controller.pause().stop().destroy();
        game.activity.BuyItem("coins_100");
        assertFalse(game.calls.contains("onBuyItemResponse [false, user canceled]"));
        assertTrue(game.calls.contains("onBuyItemResponse [false, service unavailable on device]"));
    }
}
