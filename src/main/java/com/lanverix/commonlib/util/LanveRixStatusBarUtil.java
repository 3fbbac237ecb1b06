/*
 * Sets the status bar color and switches its icons between dark and light through system UI flags,
 * each only on API levels that support it.
 */
package com.lanverix.commonlib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class LanveRixStatusBarUtil {
    /**
     * Dark (or light) status bar icons; false where the system can't do it.
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark icons; only that bit is set or cleared,
        // and the other flags stay as they were.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Below LOLLIPOP nothing happens, and no result reports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
