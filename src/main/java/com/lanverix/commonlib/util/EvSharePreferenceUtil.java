/*
 * Saves and reads string values in a private SharedPreferences file, named when the object is
 * built.
 */
package com.lanverix.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in a named preference file.
 */
public class EvSharePreferenceUtil {
    private final SharedPreferences sp;

    public EvSharePreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after it sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void clearAll() {
        sp.edit().clear().apply();
    }
}
