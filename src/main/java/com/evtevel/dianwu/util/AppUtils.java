/*
 * Checks whether a package is installed by asking the package manager for its info; the lookup
 * throwing NameNotFoundException is the only sign of absence.
 */
package com.evtevel.dianwu.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isApplicationAvilible(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra fields, since only whether the call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
