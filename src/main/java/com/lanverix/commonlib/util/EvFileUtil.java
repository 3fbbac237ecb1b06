package com.lanverix.commonlib.util;

import android.content.Context;

public class EvFileUtil {
    /**
     * The app's cache folder path.
     */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
