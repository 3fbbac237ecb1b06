package com.evtevel.dianwu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The whole app (App from the manifest) against the backend stand-in on the app's port, driven as
 * a user or a page would: screens found by their texts, started activities opened, bridge calls
 * made through the page's JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppCase {
    protected static BackendServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0); // a free port, so test runs side by side don't meet
        System.setProperty("dianwu.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the main looper and background work move on for about the given time. */
    protected static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits, within 10 s, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle(20);
        }
    }

    /** Logs the seed user in with the server and keeps the session as the login screen does. */
    protected static void loginSeedUser() {
        final LoginResponse[] answer = new LoginResponse[1];
        Map<String, Object> form = new HashMap<>();
        form.put("action", "app_login");
        form.put("mobile", "13800000001");
        form.put("password", "dianwu123");
        EvHttpMamager.getInstance().sendAsyncPostRequest(EvNetworkConfig.getBaseUrl() + "/login/api/",
                new EvHttpResponseListener<LoginResponse>() {
                    @Override
                    public void onSuccessful(LoginResponse response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        throw new AssertionError(errorMsg);
                    }

                    @Override
                    public void onCompleted() {
                    }
                }, LoginResponse.class, form, null);
        await(() -> answer[0] != null);
        AppShareDataManager.getInstance().mAccessToken = answer[0].getData().getToken();
        AppShareDataManager.getInstance().mCurrentUser = answer[0].getData().getInfo();
        LoginBusiness.saveUserInfoToLocal();
    }

    /**
     * Installs an app with a launcher screen; WeChat comes with its own signature, which the WeChat
     * SDK checks.
     */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            info.signatures = new Signature[] {new Signature(ReflectionHelpers.<String>getStaticField(
                    ReflectionHelpers.loadClass(AppCase.class.getClassLoader(),
                            "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** A request's data as a page builds it: keys and values in turn. */
    protected static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Starts an activity as the system would and keeps its controller. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        settle(200);
        return controller.get();
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens what the app started, as the system would; gives the newest activity. */
    protected Activity follow() throws ClassNotFoundException {
        Intent next;
        Activity last = null;
        while ((next = nextStarted()) != null) {
            last = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return last;
    }

    /** The windows on screen, bottom first: activities, dialogs, popups. */
    protected static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                AppCase.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>();
        for (String name : (String[]) ReflectionHelpers.callInstanceMethod(global, "getViewRootNames")) {
            View view = ReflectionHelpers.callInstanceMethod(global, "getRootView",
                    ReflectionHelpers.ClassParameter.from(String.class, name));
            if (view != null && view.isShown()) {
                roots.add(view);
            }
        }
        return roots;
    }

    /** Every text shown (texts, buttons, inputs) in all windows. */
    protected static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view with this text (or hint), topmost window first. */
    protected static View find(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && (text.contentEquals(((TextView) view).getText())
                || (view instanceof EditText && text.equals(String.valueOf(((TextView) view).getHint()))))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text, as a finger would reach its clickable parent. */
    protected static void click(String text) {
        View view = find(text);
        assertNotNull("not on screen: " + text + " in " + texts(), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(200);
    }

    protected static void type(String hint, String text) {
        View view = find(hint);
        assertNotNull("no input " + hint, view);
        ((EditText) view).setText(text);
    }

    /** The system web view behind an X5 one, with every script it evaluated. */
    protected static RecordingWebView page(TbsBridgeWebView webView) {
        return Shadow.extract(webView.getView());
    }

    /** Finishes loading the page as the browser would, so the bridge script is in. */
    protected static void pageLoaded(TbsBridgeWebView webView) {
        RecordingWebView page = page(webView);
        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        settle(100);
    }

    private static int callbackIds;

    /**
     * Calls the app's "nativeHandler" as a page's script does, through the bridge's JavaScript
     * interface, and gives the answer the page got back (null when none came). More top-level
     * fields of the request (as "sign", "title", "eventId") follow as name, value pairs.
     */
    protected static String callNative(TbsBridgeWebView webView, String action, Object data, Object... more) {
        JsonObject request = new JsonObject();
        request.addProperty("action", action);
        request.add("data", new Gson().toJsonTree(data));
        for (int i = 0; i < more.length; i += 2) {
            request.add((String) more[i], new Gson().toJsonTree(more[i + 1]));
        }
        String id = "page_test_" + (++callbackIds);
        Object bridge = page(webView).getJavascriptInterface(TbsBridgeWebView.JS_INTERFACE_NAME);
        ((TbsBridgeWebView.JsBridgeInterface) bridge).send("nativeHandler", request.toString(), id);
        settle(200);
        return answer(webView, id);
    }

    /** The answer the page got for a call it made, or null. */
    protected static String answer(TbsBridgeWebView webView, String callbackId) {
        String prefix = "WebViewJavascriptBridge._onResponse(\"" + callbackId + "\",";
        for (String script : page(webView).scripts) {
            if (script.startsWith(prefix)) {
                return unquote(script.substring(prefix.length(), script.length() - 1));
            }
        }
        return null;
    }

    /** The data of every native call made to the page's handler of this name, in order. */
    protected static List<String> sentToPage(TbsBridgeWebView webView, String handlerName) {
        List<String> sent = new ArrayList<>();
        String prefix = "WebViewJavascriptBridge._onCall(\"" + handlerName + "\",";
        for (String script : page(webView).scripts) {
            if (script.startsWith(prefix)) {
                String args = script.substring(prefix.length(), script.length() - 1);
                sent.add(unquote(args.substring(0, args.lastIndexOf(','))));
            }
        }
        return sent;
    }

    private static String unquote(String jsString) {
        try {
            return "null".equals(jsString) ? null : new JSONArray("[" + jsString + "]").getString(0);
        } catch (org.json.JSONException e) {
            throw new AssertionError(jsString, e);
        }
    }
}
