/*
 * Each instance is one simulated app start, and a second Game in the same test reuses the app's
 * saved files, which is how caching is checked. Work reaches the callback through the main looper,
 * so initGame idles it before returning, and await steps it while background downloads finish.
 */
package com.brivibex.library;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's side in the tests: launches the activity from the manifest, calls InitGame with the
 * store's products, and records every callback as "name [arguments]".
 */
class Game {
    static final String[] CONSUMABLES = {"coins_100", "coins_500"};
    static final String[] NON_CONSUMABLES = {"remove_ads"};
    static final String[] SUBSCRIPTIONS = {"vip_monthly"};
    final List<String> calls = new ArrayList<>();
    final BriviBexPluginCallback callback = (BriviBexPluginCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BriviBexPluginCallback.class}, (proxy, method, args) -> {
                // A callback with no arguments gets null args, and Arrays.deepToString(null) gives
                // "null", so it is recorded as, for example, "onInitOver null".
                calls.add(method.getName() + " " + Arrays.deepToString(args));
                return null;
            });
    final ActivityController<? extends Activity> controller;
    final BriviBexActivity activity;

    Game() throws Exception {
        controller = StartExample.launch();
        activity = (BriviBexActivity) controller.get();
    }

    Game initGame(String interstitialId, String publicKey, String dataServerUrl) {
        activity.InitGame(CONSUMABLES, NON_CONSUMABLES, SUBSCRIPTIONS, interstitialId, "rewarded-unit",
                "app", publicKey, dataServerUrl, callback);
        idle();
        return this;
    }

    Game initGame() {
        return initGame("interstitial-unit", "", "https://data.example/collect");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Returns silently when the 200 rounds run out, so the caller's own assertion is what
        // reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets background threads such as downloads progress, while idleFor
            // only advances the looper's simulated clock.
            Thread.sleep(50);
        }
    }

    long count(String call) {
        // Matches the whole recorded string exactly, so callers must write out the argument part
        // too.
        return calls.stream().filter(call::equals).count();
    }
}
