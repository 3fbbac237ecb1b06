/*
 * Looks up the request host in the preferences file written by SaveCookiesInterceptor and sends
 * the stored string as the Cookie header.
 */
package com.lanverix.commonlib.cookie;

import android.content.Context;

import com.lanverix.commonlib.EvAppContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookies that SaveCookiesInterceptor remembered for the request's host.
 */
public class AddCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cookies = EvAppContext.getAppContext().getSharedPreferences(SaveCookiesInterceptor.PREFS, Context.MODE_PRIVATE)
                .getString(request.url().host(), "");
        // A Cookie header the caller already set wins; an unknown host gives the empty default,
        // and the request goes out unchanged.
        if (!cookies.isEmpty() && request.header("Cookie") == null) {
            request = request.newBuilder().header("Cookie", cookies).build();
        }
        return chain.proceed(request);
    }
}
