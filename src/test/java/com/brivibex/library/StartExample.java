/*
 * Runs the whole start once and prints the results instead of asserting them. The server is open
 * for the run, the launcher activity comes from launch(), and InitGame gets a printing callback.
 * The main looper is then stepped until two house-ad images appear in the files folder. Game uses
 * launch() too, so the tests start the app the same way.
 */
package com.brivibex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivibex.stubs.HouseAdCdn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android (Robolectric) launches the app's launcher activity from its manifest, then
 * this does Unity's part: InitGame with the store's products and two ad unit ids, and prints every
 * callback. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        try (HouseAdCdn cdn = new HouseAdCdn()) {
            BriviBexActivity activity = (BriviBexActivity) launch().get();
            System.out.println("started " + activity.getLocalClassName());
            BriviBexPluginCallback printer = (BriviBexPluginCallback) java.lang.reflect.Proxy.newProxyInstance(
                    StartExample.class.getClassLoader(), new Class<?>[]{BriviBexPluginCallback.class},
                    (proxy, method, args) -> {
                        System.out.println("callback " + method.getName() + " " + Arrays.deepToString(args));
                        return null;
                    });
            activity.InitGame(new String[]{"coins_100", "coins_500"}, new String[]{"remove_ads"}, new String[]{"vip_monthly"},
                    "interstitial-ad-unit", "rewarded-ad-unit", "brivibex", "", "https://data.example/collect", printer);
            // The two house ads of the CDN stand-in download in the background: ten seconds at most.
            for (int i = 0; i < 100 && houseAds(activity).length < 2; i++) {
                // idleFor advances the looper clock while sleep lets the download threads run; 100
                // rounds of 100 ms make the ten seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // One last idle runs whatever the finished downloads posted before the state is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("house ad images saved " + Arrays.toString(houseAds(activity)));
            System.out.println("IsInterstitialLoaded " + activity.IsInterstitialLoaded()
                    + ", IsRewardedVideoLoaded " + activity.IsRewardedVideoLoaded()
                    + ", IsFullHouseAdLoaded " + activity.IsFullHouseAdLoaded());
        }
    }

    private static String[] houseAds(Activity activity) {
        // Names that contain "_full" and do not end in ".tmp" count as saved images.
        return activity.getFilesDir().list((folder, name) -> name.contains("_full") && !name.endsWith(".tmp"));
    }

    /** Launches the activity that the manifest names as the launcher, as a device would. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Looks up the manifest's launcher entry for this package; a manifest without one gives a
        // null intent and a NullPointerException on the next line.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is ready as
        // it would be on a device.
        return Robolectric.buildActivity(launcher, intent).setup();
    }
}
