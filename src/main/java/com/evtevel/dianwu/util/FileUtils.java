package com.evtevel.dianwu.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * The app's album folder on external storage, made when missing.
     */
    public static String getAppSDcardPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dianwu");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The part after the last '/'.
     */
    public static String getLastName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The part after the last '.', "" when there is none.
     */
    public static String getExtensionName(String path) {
        String name = getLastName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
