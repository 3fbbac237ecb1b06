package com.evtevel.dianwu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtevel.dianwu.bean.UserInfo;
import com.lanverix.commonlib.EvAppContext;

/**
 * The logged-in session in memory, and small values cached in preferences.
 */
public class AppShareDataManager {
    private static final AppShareDataManager instance = new AppShareDataManager();

    public String mAccessToken;
    public UserInfo mCurrentUser;
    /**
     * The store the user works in; its sec_id goes out as x-auth-secid.
     */
    public UserInfo mCurrentStore;

    public static AppShareDataManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return EvAppContext.getAppContext().getSharedPreferences("app.cache", Context.MODE_PRIVATE);
    }

    public void cacheString(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * "" for a key never cached.
     */
    public String getCacheString(String key) {
        return prefs().getString(key, "");
    }

    public void cacheBoolean(boolean value, String key) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getCacheBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void agreeProtocol() {
        cacheBoolean(true, "agree_protocol");
    }

    public boolean hasAgreeProtocol() {
        return getCacheBoolean("agree_protocol");
    }
}
