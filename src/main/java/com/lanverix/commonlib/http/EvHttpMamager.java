/*
 * Wraps OkHttpUtils in a lazily created singleton that sends GET, string-body POST, form POST and
 * file-upload requests. The GET and POST helpers add version and bearer-token headers. Each
 * request passes the caller's listener and a target class to an EvInnerHttpCallBack. That callback
 * reads the body as a string, maps it onto the class with EvGsonUtil, and sorts the outcome by the
 * response code. Results reach the listener through the shared handler, with onCompleted called
 * before onSuccessful or onFailure. accessToken and appVersion are static and read at send time,
 * so updateToken affects only requests built afterwards.
 */
package com.lanverix.commonlib.http;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.EvBaseApplication;
import com.lanverix.commonlib.cookie.AddCookiesInterceptor;
import com.lanverix.commonlib.cookie.SaCookieManger;
import com.lanverix.commonlib.cookie.SaveCookiesInterceptor;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvStringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class EvHttpMamager {
    private static final String TAG = EvHttpMamager.class.getSimpleName();
    /**
     * Shown to the listener when the transport fails or a successful response yields an empty
     * result.
     */
    private static String NETWORK_ERROR = "您的网络状况不佳，请检查网络连接";
    /**
     * Shown when the body does not map to an EvBaseResponse.
     */
    private static String SERVER_ERROR = "请求失败，请稍后再试";
    private static EvHttpMamager instance;

    /**
     * Static, so it outlives destory() and any new instance.
     */
    public static String accessToken = "";
    /**
     * Sent as the api-version header by the GET and POST helpers.
     */
    public static String appVersion = "1";
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager, and
     * every listener call is posted here.
     */
    Handler handler = new Handler() {
    };

    /**
     * Creating the instance on first use also installs the shared OkHttp client below.
     */
    public static EvHttpMamager getInstance() {
        if (instance == null) {
            synchronized (EvHttpMamager.class) {
                if (instance == null) {
                    instance = new EvHttpMamager();
                }
            }
        }
        return instance;
    }

    private EvHttpMamager() {
        // Configures the client OkHttpUtils uses: 10-second connect and read timeouts, request
        // logging under #EvLog, and cookie interceptors backed by a cookie jar built on the
        // application object.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("#EvLog", true))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new SaveCookiesInterceptor())
                .cookieJar(new SaCookieManger(EvBaseApplication.mApplication))
                .build());
    }


    public void updateToken(String token) {
        accessToken = token;
    }

    public <T> void sendAsyncGetJSONRequest(String url, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz, String jsonString) {
        this.sendAsyncGetJSONRequest(url, httpResponseListener, clazz, jsonString, null);
    }


    /**
     * The caller's headers map is changed in place, and the version and Authorization entries
     * overwrite any entries of the same name. The JSON string travels as a single query parameter
     * named param.
     */
    public <T> void sendAsyncGetJSONRequest(String url, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz, String jsonString, Map headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("api-version", appVersion);
        // Example: version name 2.1 and version code 15 give the header x-version: 2.1.15.
        headers.put("x-version", EvCommonUtil.getAppVersionName(EvAppContext.getAppContext()) + "." + EvCommonUtil.getAppVersionCode(EvAppContext.getAppContext()));
        if (!EvStringUtil.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        headers.put("Authorization", "Bearer " + accessToken);
        GetBuilder getBuilder = OkHttpUtils.get().addParams("param", jsonString).headers(headers).url(url);
        getBuilder.build().execute(new EvInnerHttpCallBack(httpResponseListener, clazz));
    }


    public <T> void sendAsyncPostJSONRequest(String url, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz, String content) {
        sendAsyncPostJSONRequest(url, httpResponseListener, clazz, content, null);
    }


    /**
     * 发送post请求服务器
     */
    public <T> void sendAsyncPostJSONRequest(String url, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz, String content, Map headers) {
        // Uses the same header rules as the GET helper; the body is the raw content string, sent
        // with a text/html UTF-8 media type.
        if (headers == null) {
            headers = new HashMap();
        }
        headers.put("api-version", appVersion);
        headers.put("x-version", EvCommonUtil.getAppVersionName(EvAppContext.getAppContext()) + "." + EvCommonUtil.getAppVersionCode(EvAppContext.getAppContext()));
        if (!EvStringUtil.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        headers.put("Authorization", "Bearer " + accessToken);
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().content(content).mediaType(MediaType.parse("text/html; charset=utf-8")).headers(headers).url(url);
        postStringBuilder.build().execute(new EvInnerHttpCallBack(httpResponseListener, clazz));
    }

    /**
     * 发送post请求服务器
     */
    public <T> void sendAsyncPostRequest(String url, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz, Map<String, Object> params, Map headers) {
        // Sends params as form fields, with the same header rules as the other helpers.
        if (headers == null) {
            headers = new HashMap();
        }
        headers.put("api-version", appVersion);
        headers.put("x-version", EvCommonUtil.getAppVersionName(EvAppContext.getAppContext()) + "." + EvCommonUtil.getAppVersionCode(EvAppContext.getAppContext()));
        if (!EvStringUtil.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        headers.put("Authorization", "Bearer " + accessToken);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().params(params).headers(headers).url(url);
        postFormBuilder.build().execute(new EvInnerHttpCallBack(httpResponseListener, clazz));
    }


    /**
     * One instance per request; notifyMsg is set just before postErrorMsg so the posted runnable
     * reads the message chosen for this outcome.
     */
    class EvInnerHttpCallBack<T> extends Callback {
        private EvHttpResponseListener<T> mResponseListener;
        private String notifyMsg = "";
        private Class<T> clazz;
        /**
         * Set only by uploadFile, it makes onResponse check the fileid field instead of the
         * response code.
         */
        private boolean isFile;

        public EvInnerHttpCallBack(EvHttpResponseListener<T> listener, Class<T> clazz) {
            this.mResponseListener = listener;
            this.clazz = clazz;
        }

        public EvInnerHttpCallBack(EvHttpResponseListener<T> listener, Class<T> clazz, boolean isFile) {
            this.mResponseListener = listener;
            this.clazz = clazz;
            this.isFile = isFile;
        }


        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            // Only a successful response produces a body string; any other response returns null.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Every transport error maps to the same network message, and the exception text goes
            // only to the log.
            Log.e(TAG, call.toString() + e.toString());
            notifyMsg = NETWORK_ERROR;
            postErrorMsg();
        }

        @Override
        public void onResponse(Object response, int id) {
            String result = (String) response;
            // A missing or empty result counts as a network failure, while a body that does not
            // map to EvBaseResponse counts as a server failure.
            if (EvCommonUtil.isNotNullOrZeroLenght(result)) {
                Object resBase = EvGsonUtil.toType(result, clazz);
                if (resBase != null && resBase instanceof EvBaseResponse) {
                    // Upload replies are judged by fileid alone: a null or empty fileid fails with
                    // notifyMsg still empty, and anything else succeeds whatever the code.
                    if (isFile) {
                        UploadFileResponse baseResponse = (UploadFileResponse) resBase;
                        if (baseResponse.fileid == null || baseResponse.fileid.length() <= 0) {
                            postErrorMsg();
                        } else {
                            postSucessMsg((T) resBase);
                        }
                    } else {
                        EvBaseResponse baseResponse = (EvBaseResponse) resBase;
                        // Example: code 0 succeeds, 80004 gives the busy message, 1000 or 1004
                        // broadcasts the invalid-token action and fails with an empty message, and
                        // any other code passes the server's own message on.
                        switch (baseResponse.getCode()) {
                            case 0:
                                postSucessMsg((T) resBase);
                                break;
                            case 80004:
                                notifyMsg = "服务器繁忙,请稍后再试";
                                postErrorMsg();
                                break;
                            case 1000:
                            case 1004:
                                // A local broadcast, so only receivers registered with
                                // LocalBroadcastManager in this process hear about the rejected
                                // token.
                                Intent intent = new Intent();
                                intent.setAction("com.evtevel.dianwu.invalidtoken");
                                LocalBroadcastManager.getInstance(EvAppContext.getAppContext()).sendBroadcast(intent);
                                notifyMsg = "";
                                postErrorMsg();
                                break;
                            default:
                                notifyMsg = baseResponse.getMessage();
                                postErrorMsg();
                                break;
                        }
                    }
                } else { //服务器请求异常
                    notifyMsg = SERVER_ERROR;
                    postErrorMsg();
                }
            } else { //网络异常
                notifyMsg = NETWORK_ERROR;
                postErrorMsg();
            }
        }

        private void postErrorMsg() {
            // The runnable reads notifyMsg when it runs, not when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onFailure(notifyMsg);
                }
            });
        }

        private void postSucessMsg(final T res) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseListener.onCompleted();
                    mResponseListener.onSuccessful(res);
                }
            });
        }
    }

    /**
     * 上传文件
     */
    public <T> void uploadFile(String url, File file, EvHttpResponseListener<T> httpResponseListener, Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        // Uploads one file under the form field images[0] named image.jpg, whatever the file's
        // real name; no version or Authorization headers are added.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addFile("images[0]", "image.jpg", file).params(params).url(url);
        postFormBuilder.build().execute(new EvInnerHttpCallBack(httpResponseListener, clazz, true));
    }


    /**
     * 取消tag请求
     */

    public void cancelRequestWithTag(Object tag) {
        // Cancels requests whose tag matches; none of the builders in this class set a tag.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    public void destory() {
        // The next getInstance call builds a new manager and re-initialises the OkHttp client,
        // while the static token and version keep their values.
        instance = null;
    }

}
