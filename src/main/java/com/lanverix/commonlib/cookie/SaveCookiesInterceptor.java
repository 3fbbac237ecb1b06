/*
 * Runs the request, joins the name=value part of each Set-Cookie header into one "; "-separated
 * string, and stores it under the request host. Each new store replaces the whole entry for that
 * host.
 */
package com.lanverix.commonlib.cookie;

import android.content.Context;

import com.lanverix.commonlib.EvAppContext;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Remembers the name=value pairs of a response's Set-Cookie headers for its host.
 */
public class SaveCookiesInterceptor implements Interceptor {
    /**
     * Preferences file name that AddCookiesInterceptor reads too.
     */
    static final String PREFS = "cookies_prefs";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        // A response without Set-Cookie leaves the stored entry as it was.
        if (!setCookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String header : setCookies) {
                // Example: "a=1; Path=/" and "b=2; HttpOnly" give "a=1; b=2".
                sb.append(sb.length() > 0 ? "; " : "").append(header.split(";")[0].trim());
            }
            EvAppContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(chain.request().url().host(), sb.toString()).apply();
        }
        return response;
    }
}
