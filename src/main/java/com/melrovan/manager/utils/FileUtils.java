package com.melrovan.manager.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage helpers for the photo picker.
 */
public class FileUtils {

    public static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Directory for captured and cropped pictures: the app's external Pictures directory, or its
     * cache directory when external storage is unavailable. The directory is created, so callers
     * can put files straight into it.
     */
    public static File getSystemPictureFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
