/*
 * Reads and writes text and PNG images in the app's private files directory, and every write goes
 * through save so the file under the final name is replaced whole. Failures are logged rather than
 * thrown: reads return null, and a failed write leaves the previous file in place.
 */
package com.brivibex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files in the app's internal storage, named exactly as given.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean isFileInternalExists(Context context, String name) {
        // Checks existence only, so a file that exists but cannot be read still gives true.
        return new File(context.getFilesDir(), name).exists();
    }

    /** The file's text, or null when it can't be read. */
    public static String getFileInternal(Context context, String name) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8, the same charset
            // saveFileInternal writes.
            return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BriviBexLog.ERROR(TAG, "read " + name + ": " + e);
            return null;
        }
    }

    public static void saveFileInternal(Context context, String data, String name) {
        save(context, data.getBytes(StandardCharsets.UTF_8), name);
    }

    /** Saves the bitmap as PNG; a bitmap that could not be decoded (null) is not saved. */
    public static void saveBitmapInternal(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        save(context, png.toByteArray(), name);
    }

    /** The bitmap, or null when there is no such file or it can't be decoded. */
    public static Bitmap getBitmapInternal(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // decodeFile also returns null for data it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Writes a temporary file and renames it, so that a reader never finds a half-written file
     * under the name.
     */
    private static void save(Context context, byte[] data, String name) {
        File file = new File(context.getFilesDir(), name);
        // The temporary file sits in the same directory as the target, so the rename stays within
        // one file system.
        File temp = new File(context.getFilesDir(), name + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            BriviBexLog.ERROR(TAG, "write " + name + ": " + e);
            // After a failed write a partial temporary file may remain, but the target keeps its
            // previous content.
            return;
        }
        // A rename that fails is logged; the target then still holds its earlier content, and the
        // new data stays in the temporary file.
        if (!temp.renameTo(file)) BriviBexLog.ERROR(TAG, "rename " + temp + " to " + name + " failed");
    }
}
