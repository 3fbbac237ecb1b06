/*
 * Stores each host's cookies as newline-separated Cookie.toString() lines in one preferences entry
 * keyed by host. New cookies replace stored ones of the same name, and expired cookies are dropped
 * whenever the entry is read.
 */
package com.lanverix.commonlib.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * A cookie jar kept in preferences, one entry per host, so cookies outlive the process.
 */
public class SaCookieManger implements CookieJar {
    private final SharedPreferences sp;

    public SaCookieManger(Context context) {
        sp = context.getSharedPreferences("cookie_jar", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> all = new ArrayList<>();
        // Reading through loadForRequest also prunes expired cookies before the merge; the lock is
        // reentrant, so this nested synchronized call works.
        for (Cookie old : loadForRequest(url)) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                // Matching is by name only. Example: stored a=1 and b=2, response a=3, saved list
                // b=2 then a=3.
                replaced |= cookie.name().equals(old.name());
            }
            if (!replaced) {
                all.add(old);
            }
        }
        all.addAll(cookies);
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : all) {
            sb.append(cookie.toString()).append('\n');
        }
        // apply writes in the background, but later reads already see the new value.
        sp.edit().putString(url.host(), sb.toString()).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : sp.getString(url.host(), "").split("\n")) {
            // An empty entry splits into one empty string, which is skipped; lines Cookie.parse
            // cannot read give null and are dropped.
            Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
