package com.melrovan.manager.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image file helpers for the photo picker.
 */
public class ImageUtils {

    private static final int JPEG_QUALITY = 85;

    /**
     * A new file name from the current time, e.g. "IMG_20240120_101500_123.jpg".
     */
    public static String generateTempImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Compresses the bitmap as JPEG into the file, replacing its content. Returns false for a null
     * bitmap or when writing fails.
     */
    public static boolean saveBitmap2File(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean done = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return done;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
