/*
 * Runs EvHttpMamager against a local JDK HttpServer on a free port. The server records each
 * request as text and answers with a settable status, body and Set-Cookie headers. Listener calls
 * are collected by Recorder and awaited by polling the main looper, since responses arrive
 * asynchronously. The tests check the method, URL, headers and body of each request kind, and how
 * each answer becomes completed followed by success or failure. They also check the invalid-token
 * broadcasts for certain codes, and that a cookie set by one answer goes out with the next
 * request.
 */
package com.lanverix.commonlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverix.commonlib.EvBaseApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = EvBaseApplication.class)
public class EvHttpMamagerTest {
    private HttpServer server;
    private String url;
    /**
     * status and answer are read by the handler on every request, so a test changes them before
     * sending in order to shape the next answer.
     */
    private int status = 200;
    private String answer = "{\"code\":0,\"message\":\"ok\"}";
    /**
     * Each entry is sent back as its own Set-Cookie header with Path=/ on every answer until the
     * map is cleared.
     */
    private final Map<String, String> setCookie = new HashMap<>();
    /**
     * Written on the server's thread and read on the test thread, so both sides lock on the list
     * itself.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back after start to build
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is recorded as the request line, then one lower-cased header per line
            // with only its first value, then a blank line and the body. This lets assertions
            // match substrings such as "authorization: Bearer tok1\n" whatever case the server
            // gives header names.
            StringBuilder sb = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
            exchange.getRequestHeaders().forEach((k, v) -> sb.append(k.toLowerCase()).append(": ").append(v.get(0)).append('\n'));
            sb.append('\n').append(read(exchange.getRequestBody()));
            synchronized (requests) {
                requests.add(sb.toString());
            }
            setCookie.forEach((k, v) -> exchange.getResponseHeaders().add("Set-Cookie", k + "=" + v + "; Path=/"));
            byte[] body = answer.getBytes("UTF-8");
            // A length of -1 tells HttpServer that no body follows, which is used for an empty
            // answer; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Sets the bearer token that the tests expect in every authorization header.
        EvHttpMamager.getInstance().updateToken("tok1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 or 0. The bytes are decoded as UTF-8 only once at the end,
        // so a multi-byte character split across two reads stays intact.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Records the calls a listener gets, in order. */
    static class Recorder<T> implements EvHttpResponseListener<T> {
        final List<String> calls = new ArrayList<>();
        /**
         * Keeps the last successful response so that its parsed fields can be checked.
         */
        T response;

        @Override
        public void onSuccessful(T response) {
            this.response = response;
            calls.add("success");
        }

        @Override
        public void onFailure(String errorMsg) {
            calls.add("failure:" + errorMsg);
        }

        @Override
        public void onCompleted() {
            calls.add("completed");
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each time
     * so that callbacks posted to it run. It stops once two calls are recorded, since every
     * outcome here is completed followed by success or failure. On timeout it still returns and
     * leaves the assertions to fail.
     */
    private <T> Recorder<T> await(Recorder<T> recorder) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.calls.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    /**
     * Returns the newest recorded request and throws if none has arrived.
     */
    private String lastRequest() {
        synchronized (requests) {
            return requests.get(requests.size() - 1);
        }
    }

    @Test
    public void sendsEachRequestKindWithItsHeadersAndBody() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("x-auth-secid", "s9");
        Recorder<EvBaseResponse> get = new Recorder<>();
        // The query is given as a JSON string and is sent URL-encoded in a param parameter of the
        // GET; the extra map adds its own header.
        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(url, get, EvBaseResponse.class, "{\"os\":1}", extra);
        await(get);
        String req = lastRequest();
        // {"os":1} encodes as %7B for {, %22 for each quote, %3A for : and %7D for }.
        assertTrue(req, req.startsWith("GET /api?param=%7B%22os%22%3A1%7D"));
        assertTrue(req, req.contains("authorization: Bearer tok1\n"));
        assertTrue(req, req.contains("api-version: 1\n"));
        assertTrue(req, req.contains("x-version: 1.0.1\n"));
        assertTrue(req, req.contains("x-auth-secid: s9\n"));

        Recorder<EvBaseResponse> json = new Recorder<>();
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, json, EvBaseResponse.class, "{\"a\":\"b\"}");
        await(json);
        req = lastRequest();
        assertTrue(req, req.startsWith("POST /api"));
        assertTrue(req, req.contains("content-type: text/html; charset=utf-8"));
        // The body is the JSON string verbatim, after the blank line that ends the recorded
        // headers.
        assertTrue(req, req.endsWith("\n\n{\"a\":\"b\"}"));

        Map<String, Object> form = new HashMap<>();
        form.put("action", "app_login");
        form.put("login_mode", 2);
        Recorder<EvBaseResponse> post = new Recorder<>();
        EvHttpMamager.getInstance().sendAsyncPostRequest(url, post, EvBaseResponse.class, form, null);
        await(post);
        req = lastRequest();
        assertTrue(req, req.contains("authorization: Bearer tok1\n"));
        // The form map goes out as key=value pairs, and the integer 2 appears in its text form.
        assertTrue(req, req.contains("action=app_login") && req.contains("login_mode=2"));

        File file = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes("UTF-8"));
        }
        Recorder<UploadFileResponse> upload = new Recorder<>();
        // Changed before the upload so that the response parses into an UploadFileResponse with a
        // fileid.
        answer = "{\"code\":0,\"fileid\":\"f1\",\"message\":\"ok\"}";
        EvHttpMamager.getInstance().uploadFile(url, file, upload, UploadFileResponse.class);
        await(upload);
        req = lastRequest();
        assertTrue(req, req.contains("content-type: multipart/form-data"));
        // The file goes out as a multipart part named images[0] with the fixed file name
        // image.jpg, whatever the temp file is called.
        assertTrue(req, req.contains("name=\"images[0]\"; filename=\"image.jpg\"") && req.contains("JPEGDATA"));
        assertEquals("f1", upload.response.fileid);
        assertEquals("ok", upload.response.getMessage());
    }

    /**
     * Each call sets the next status and body, sends an empty JSON post, and waits for its
     * outcome.
     */
    private Recorder<EvBaseResponse> answer(int status, String body) throws Exception {
        this.status = status;
        this.answer = body;
        Recorder<EvBaseResponse> recorder = new Recorder<>();
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, recorder, EvBaseResponse.class, "{}");
        return await(recorder);
    }

    @Test
    public void answerRulesGiveOneCompletedThenTheOutcome() throws Exception {
        Recorder<EvBaseResponse> ok = answer(200, "{\"code\":0,\"message\":\"done\"}");
        assertEquals("[completed, success]", ok.calls.toString());
        assertEquals("done", ok.response.getMessage());

        // Code 80004 fails with a fixed busy message even though the answer has no message field;
        // code 2 fails with the server's own message.
        assertEquals("[completed, failure:服务器繁忙,请稍后再试]", answer(200, "{\"code\":80004}").calls.toString());
        assertEquals("[completed, failure:密码错误]", answer(200, "{\"code\":2,\"message\":\"密码错误\"}").calls.toString());
        // A JSON array instead of an object fails as an unparseable answer. A 500 status or an
        // empty body fails with the network message, even when the body says code 0.
        assertEquals("[completed, failure:请求失败，请稍后再试]", answer(200, "[1,2]").calls.toString());
        assertEquals("[completed, failure:您的网络状况不佳，请检查网络连接]", answer(500, "{\"code\":0}").calls.toString());
        assertEquals("[completed, failure:您的网络状况不佳，请检查网络连接]", answer(200, "").calls.toString());

        final List<String> broadcasts = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.evtevel.dianwu.invalidtoken"));
        // Codes 1000 and 1004 fail with an empty message, and each sends one invalid-token local
        // broadcast; the broadcasts are counted after the looper is drained.
        assertEquals("[completed, failure:]", answer(200, "{\"code\":1000,\"message\":\"x\"}").calls.toString());
        assertEquals("[completed, failure:]", answer(200, "{\"code\":1004}").calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void aCookieSetByOneAnswerGoesOutWithTheNextRequest() throws Exception {
        // The first answer sets sid, and the request that received it could not carry it yet. The
        // next request sends it back in a cookie header even though the server no longer sets it.
        setCookie.put("sid", "abc123");
        answer(200, "{\"code\":0}");
        setCookie.clear();
        assertTrue(lastRequest(), !lastRequest().contains("sid=abc123"));
        answer(200, "{\"code\":0}");
        assertTrue(lastRequest(), lastRequest().contains("cookie: sid=abc123"));
    }
}
