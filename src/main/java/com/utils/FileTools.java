package com.utils;

import android.os.Environment;

public class FileTools {
    /** The root of the device's shared storage. */
    public static String getLocalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
