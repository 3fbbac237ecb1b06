// Stand-in (replacement) for okhttputils RequestCall over OkHttp 3: runs a built request asynchronously.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Enqueues the request. On the OkHttp thread an answer goes through parseNetworkResponse and
     * then onResponse; an IO failure or an exception from parseNetworkResponse goes to onError.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    result = callback.parseNetworkResponse(response, 0);
                } catch (Exception e) {
                    callback.onError(call, e, 0);
                    return;
                } finally {
                    response.close();
                }
                callback.onResponse(result, 0);
            }
        });
    }
}
