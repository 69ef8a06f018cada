/*
 * Static helpers for picking a weighted house ad, formatting the current time and checking whether
 * another app is installed.
 */
package com.brivibex.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BriviBexUtils {
    private static final Random random = new Random();

    /**
     * Picks one ad name at random, each as likely as its weight. An empty map, or one with no
     * positive weight, gives "".
     */
    public static String GetHouseAd(Map<String, Integer> ads) {
        int sum = 0;
        for (int weight : ads.values()) sum += weight;
        if (sum <= 0) return "";
        // For example, weights a=1 and b=3 give a sum of 4. A pick of 0 minus 1 is -1, giving a. A
        // pick of 2 minus 1 is 1, then minus 3 is -2, giving b. So b wins for picks 1 to 3, three
        // times in four.
        int pick = random.nextInt(sum);
        for (Map.Entry<String, Integer> entry : ads.entrySet()) {
            pick -= entry.getValue();
            if (pick < 0) return entry.getKey();
        }
        return "";
    }

    /** The current local time as text, such as "2026-12-14 20:49:31". */
    public static String GetCurrentTime() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII in any device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean CheckAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only a name that cannot be found means false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
