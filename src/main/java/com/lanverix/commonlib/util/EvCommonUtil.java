/*
 * Reads this app's version code and name from the package manager and falls back to 0 or an empty
 * string when the lookup fails; also holds a null-or-empty string check.
 */
package com.lanverix.commonlib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class EvCommonUtil {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static boolean isNotNullOrZeroLenght(String str) {
        return str != null && str.length() > 0;
    }
}
