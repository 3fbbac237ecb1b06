/*
 * Checks the two web screens. EvTbsWebActivity gets a JSON "ext" extra that sets its title, navbar
 * colour and right button. The first test checks the toolbar texts, the progress bar colour, the
 * status events sent to the page through "jsHandler", back navigation through web history, and how
 * links ending in "fromApp" open new screens. For EvWebActivity it checks that one fragment
 * survives recreation, that retry reloads the screen's URL, and that an empty URL falls back to
 * the bundled index.html.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.RecordingWebView;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

public class WebScreensTest extends AppCase {

    /**
     * Builds the launch intent both screens read: the page address under "url" and the toolbar
     * title under "title".
     */
    private static Intent web(Class<?> screen, String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("title", title);
    }

    @Test
    public void webScreenTakesExtParamsWalksHistoryTellsThePageAndOpensAppLinks() {
        String url = server.baseUrl() + "/h5/look.html";
        EvTbsWebActivity screen = open(EvTbsWebActivity.class, web(EvTbsWebActivity.class, url, "标题")
                .putExtra("ext", "{\"title\":\"活动\",\"navbarBackgroundColor\":\"255,0,0\",\"rightButtonType\":2,"
                        + "\"rightButtonTitle\":\"保存\",\"rightButtonAction\":\"save\",\"rightButtonActionData\":\"7\"}"));
        TbsBridgeWebView webView = screen.getWebFragment().getmWebView();
        RecordingWebView page = page(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // The "ext" title "活动" is shown instead of the "标题" extra, and rightButtonTitle appears as
        // the "保存" button.
        assertEquals(Arrays.asList("活动", "返回", "保存"), texts());
        ProgressBar progress = (ProgressBar) ((ViewGroup) webView.getView()).getChildAt(0);
        // With navbarBackgroundColor "255,0,0" the fill of the progress bar, the web view's first
        // child, is Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) ((ClipDrawable) progress.getProgressDrawable()).getDrawable()).getColor());

        // Marks the page loaded; the events recorded below begin with onLoad and then onShow, both
        // before the save click.
        pageLoaded(webView);
        // The right button sends its rightButtonAction "save" with rightButtonActionData "7" to
        // the page.
        click("保存");
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(server.baseUrl() + "/h5/msg.html");
        // With two history entries, "返回" goes back inside the web view instead of finishing the
        // screen, and a "关闭" button appears.
        click("返回");
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(texts().contains("关闭"));
        assertFalse(screen.isFinishing());
        // Pausing the activity sends onHide, the last of the four events the page hears.
        controllers.get(0).pause();
        assertEquals(Arrays.asList("{\"data\":\"onLoad\",\"action\":\"PageStatusChange\"}",
                "{\"data\":\"onShow\",\"action\":\"PageStatusChange\"}", "{\"data\":\"7\",\"action\":\"save\"}",
                "{\"data\":\"onHide\",\"action\":\"PageStatusChange\"}"), sentToPage(webView, "jsHandler"));
        // The second "返回" finishes the screen.
        click("返回");
        assertTrue(screen.isFinishing());

        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        // A link ending in "fromApp" is taken over: the suffix is stripped, so
        // "look.html?a=1fromApp" opens as "look.html?a=1" in a new EvTbsWebActivity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, url + "?a=1fromApp"));
        Intent next = nextStarted();
        assertEquals(EvTbsWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url + "?a=1", next.getStringExtra("url"));
        // A chat.php link goes to ChatActivity instead, again with "fromApp" removed.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/chat.php?id=5fromApp"));
        next = nextStarted();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/chat.php?id=5", next.getStringExtra("url"));
        // Without the suffix, the web view loads the URL itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void plainWebScreenGivesItsUrlOrTheBundledPage() throws Exception {
        String url = server.baseUrl() + "/h5/privacy.html";
        EvWebActivity screen = open(EvWebActivity.class, web(EvWebActivity.class, url, "隐私协议"));
        controllers.get(0).recreate(); // turned, or back after the process was ended
        // Recreation makes a new activity instance, so it is fetched again from the controller; it
        // must still hold exactly one fragment.
        screen = (EvWebActivity) controllers.get(0).get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.web_view));
        assertEquals(url, page.getLastLoadedUrl());
        ((WebView) screen.findViewById(R.id.web_view)).loadUrl("about:blank");
        // Another page was loaded just before, so the reload proves retry goes back to the
        // screen's own URL rather than the last one loaded.
        screen.onRetryButtonClick();
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(Arrays.asList("隐私协议", "返回"), texts());
        click("返回");
        assertTrue(screen.isFinishing());

        // An empty URL makes the screen load the bundled asset index.html, whose title is then
        // read straight from the assets.
        screen = open(EvWebActivity.class, web(EvWebActivity.class, "", "说明"));
        assertEquals("file:///android_asset/index.html",
                shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        try (InputStream index = screen.getAssets().open("index.html")) {
            // The "\\A" delimiter makes the Scanner return the whole file as a single token.
            assertTrue(new Scanner(index, "UTF-8").useDelimiter("\\A").next().contains("<title>店务</title>"));
        }
    }
}
