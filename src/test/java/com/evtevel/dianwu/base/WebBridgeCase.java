package com.evtevel.dianwu.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.fragment.AppTabHomeFragment;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The bridge as pages reach it: a tab's page (AppTabActivity) or an EvTbsWebActivity page, loaded. */
public abstract class WebBridgeCase extends AppCase {
    /** A page of the backend stand-in (read late: the server's port is set when it starts). */
    static String report() {
        return EvNetworkConfig.getBaseUrl() + "/h5/report/daily.html";
    }

    protected AppTabActivity tabs;
    protected EvTbsWebFragment homeTab;

    /** The home tab's page of freshly opened tabs. */
    protected TbsBridgeWebView homeTab() {
        tabs = open(AppTabActivity.class, null);
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppTabHomeFragment) {
                homeTab = (EvTbsWebFragment) fragment;
                return loaded(homeTab.getmWebView());
            }
        }
        throw new AssertionError("no home tab");
    }

    protected EvTbsWebActivity openPage(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvTbsWebActivity.class);
        intent.putExtra("url", report()).putExtra("title", title);
        return open(EvTbsWebActivity.class, intent);
    }

    protected static TbsBridgeWebView web(EvTbsWebActivity page) {
        return loaded(page.getWebFragment().getmWebView());
    }

    private static TbsBridgeWebView loaded(TbsBridgeWebView webView) {
        pageLoaded(webView);
        return webView;
    }

    /** callNative for an action that answers later (after the server): waits for the answer. */
    protected static String callAndWait(TbsBridgeWebView webView, String action, Object data, Object... more) {
        String prefix = "WebViewJavascriptBridge._onResponse(\"";
        List<String> scripts = page(webView).scripts;
        int before = scripts.size();
        String answer = callNative(webView, action, data, more);
        for (int i = 0; i < 500 && answer == null; i++) {
            settle(20);
            for (String script : scripts.subList(before, scripts.size())) {
                if (script.startsWith(prefix)) {
                    answer = answer(webView, script.substring(prefix.length(), script.indexOf('"', prefix.length())));
                }
            }
        }
        return answer;
    }

    protected static JSONObject json(String answer) throws JSONException {
        return new JSONObject(answer);
    }

    /** The last command the app sent to the page (sendCMDToH5). */
    protected static JSONObject lastSent(TbsBridgeWebView webView) throws JSONException {
        List<String> sent = sentToPage(webView, "jsHandler");
        return json(sent.get(sent.size() - 1));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already past that state
            }
        }
    }
}
