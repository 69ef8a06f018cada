/*
 * Static logging helpers around android.util.Log; the one-argument Debug uses the shared
 * "BriviBex" tag.
 */
package com.brivibex.library.utils;

import android.util.Log;

import com.brivibex.library.BriviBexActivity;

/**
 * Android logging for the plugin. Debug lines are written only while BriviBexActivity.isDebug is
 * on; errors always.
 */
public class BriviBexLog {
    private static final String TAG = "BriviBex";

    public static void Debug(String tag, String msg) {
        // The flag is read on every call, so turning it on or off at runtime takes effect at once.
        if (BriviBexActivity.isDebug) Log.d(tag, msg);
    }

    public static void Debug(String msg) {
        Debug(TAG, msg);
    }

    public static void ERROR(String tag, String msg) {
        Log.e(tag, msg);
    }
}
