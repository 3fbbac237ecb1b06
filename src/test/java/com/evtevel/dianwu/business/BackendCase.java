/*
 * Base class for tests of the business classes against a local BackendServer. The server starts
 * once per test class on a free port, and its base URL is published as the "dianwu.server" system
 * property. Before each test the seed user logs in through the real EvHttpMamager, and the token
 * and user info are stored both in the AppShareDataManager session and in the HTTP manager. The
 * run, ok and fail helpers turn the listener-based calls into plain results by polling while
 * idling the main looper. json and pluck let subclasses read response fields as Gson trees.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.db.EvDBManager;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanverix.commonlib.EvBaseApplication;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.BackendServer;

/** Runs the backend stand-in on the app's port for a test class and logs the seed user in before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EvBaseApplication.class)
public abstract class BackendCase {
    /**
     * One server per test class, shared by all its tests. Subclasses read what it recorded through
     * it, such as SMS codes, feedback and stored objects.
     */
    static BackendServer server;
    /**
     * The seed user's token, fresh for each test. Some tests compare against it after logging in
     * again.
     */
    String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0); // a free port, so test runs side by side don't meet
        System.setProperty("dianwu.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() {
        // The database manager gets the application context at the start of every test, before any
        // business call or DAO access in a subclass.
        EvDBManager.getInstance().initContext(RuntimeEnvironment.getApplication());
        Map<String, Object> form = new HashMap<>();
        form.put("action", "app_login");
        form.put("mobile", "13800000001");
        form.put("password", "dianwu123");
        // ok waits for the answer and asserts a non-null response, so getData below is reached
        // only after a successful login.
        LoginResponse login = ok(l -> EvHttpMamager.getInstance().sendAsyncPostRequest(
                EvNetworkConfig.getBaseUrl() + "/login/api/", l, LoginResponse.class, form, null));
        token = login.getData().getToken();
        AppShareDataManager session = AppShareDataManager.getInstance();
        // The token goes into both the session and the HTTP manager. Tests that set mAccessToken
        // to "stale" later depend on calls reading the session field.
        session.mAccessToken = token;
        session.mCurrentUser = login.getData().getInfo();
        session.mCurrentStore = login.getData().getInfo();
        EvHttpMamager.getInstance().updateToken(token);
    }

    /** The outcome a listener got: the response or the failure message. */
    static class Result<T> implements EvHttpResponseListener<T> {
        T data;
        String error;

        @Override
        public void onSuccessful(T response) {
            data = response;
        }

        @Override
        public void onFailure(String errorMsg) {
            error = errorMsg;
        }

        @Override
        public void onCompleted() {
        }
    }

    static <T> Result<T> run(Consumer<EvHttpResponseListener<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        // Waits up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
        // callbacks posted to it get run. On timeout both fields are still null, and ok or fail
        // then fails with "no answer".
        for (int i = 0; i < 1000 && result.data == null && result.error == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    static <T> T ok(Consumer<EvHttpResponseListener<T>> call) {
        Result<T> result = run(call);
        // The error is checked first, so a failing call shows the server's message in the
        // assertion.
        assertNull(result.error);
        assertTrue("no answer", result.data != null);
        return result.data;
    }

    /**
     * The listener type is fixed to Object, so this works for a call of any response type when
     * only the failure text matters.
     */
    static String fail(Consumer<EvHttpResponseListener<Object>> call) {
        Result<Object> result = run(call);
        assertNull(result.data);
        assertTrue("no answer", result.error != null);
        return result.error;
    }

    /** A response (or bean) as JSON, to read fields that have no getter. */
    static JsonElement json(Object o) {
        // Gson serializes fields directly, which reaches values that have no getter.
        return new Gson().toJsonTree(o);
    }

    /** One field of each element of a JSON array, as text. */
    static List<String> pluck(JsonElement array, String field) {
        List<String> out = new ArrayList<>();
        // Throws if the element is not an array. An element that lacks the field makes get return
        // null, which then fails on getAsString.
        for (JsonElement e : array.getAsJsonArray()) {
            out.add(e.getAsJsonObject().get(field).getAsString());
        }
        return out;
    }
}
