/*
 * Checks which page-status and result messages reach a page as its screen and the app move through
 * their lifecycle. Lifecycle steps are driven through the first activity controller, with short
 * settles so posted messages arrive. Results are delivered straight to onActivityResult or through
 * pickers and pushed pages. Every check reads the jsHandler messages the page received, filtered
 * by action.
 */
package com.evtevel.dianwu.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Group 13: what the page hears of its screen's and the app's life, and results that reach it. */
public class BridgePageLifeTest extends BridgeCase {

    @Test
    public void aTabPageHearsItsLifeTheAppLeavingAndComingBackAndThePickedDate() {
        TbsBridgeWebView page = tabPage();
        // A freshly loaded tab page has heard only onLoad.
        assertEquals(asList("onLoad"), heard(page, "PageStatusChange"));
        // Pausing and stopping the host yields onHide, then onGo2Background. Starting and resuming
        // yields onGo2Foreground, then onShow.
        controllers.get(0).pause().stop();
        settle(100);
        controllers.get(0).start().resume();
        settle(100);
        assertEquals(asList("onLoad", "onHide", "onGo2Background", "onGo2Foreground", "onShow"),
                heard(page, "PageStatusChange"));
        ((AppTabActivity) host).onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result", "2026-12-01"));
        assertEquals(asList("2026-12-01"), heard(page, "selectDateTimeCallBack"));
        controllers.get(0).pause().stop().destroy();
        List<String> heard = heard(page, "PageStatusChange");
        // Only the last message is checked, because the destroy path may send others before
        // onUnload.
        assertEquals("onUnload", heard.get(heard.size() - 1));
    }

    @Test
    public void aWebScreenPageGetsItsPickedFileTheDateAndAnotherPagesResult() throws Exception {
        grantAll();
        TbsBridgeWebView page = webPage(EvTbsWebActivity.class);
        File photo = new File(Environment.getExternalStorageDirectory(), "shop.jpg");
        photo.createNewFile();
        List<Uri[]> chosen = new ArrayList<>();
        // The chooser callback collects whatever the file picker yields. The chooser parameters
        // are passed as null.
        page(page).getWebChromeClient().onShowFileChooser((WebView) page.getView(), chosen::add, null);
        pick(Uri.fromFile(photo));
        assertArrayEquals(new Uri[] {Uri.fromFile(photo)}, chosen.get(0));
        page(page).getWebChromeClient().onShowFileChooser((WebView) page.getView(), chosen::add, null);
        pick();
        // Cancelling the picker hands the page null, not an empty array.
        assertNull(chosen.get(1));

        ((EvTbsWebActivity) host).onActivityResult(1000, Activity.RESULT_OK,
                new Intent().putExtra("result", "2026-12-01 08:30"));
        assertEquals(asList("2026-12-01 08:30"), heard(page, "selectDateTimeCallBack"));
        // The pushed page asks for a callback, so what the other page pops with comes back as
        // onPageCallBack.
        send(page, "{'action':'push_web','data':'" + page(page).getLastLoadedUrl() + "','title':'订单','enablePageCallBack':'1'}");
        Intent next = started();
        EvTbsWebActivity other = open(EvTbsWebActivity.class, next);
        callNative(other.getWebFragment().getmWebView(), "pop_web", "order=A1001");
        returnTo(host, next, other);
        assertEquals(asList("order=A1001"), heard(page, "onPageCallBack"));

        controllers.get(0).pause().stop().destroy();
        // Unlike the tab page, this screen hears onShow right after onLoad, and no background or
        // foreground pair appears.
        assertEquals(asList("onLoad", "onShow", "onHide", "onUnload"), heard(page, "PageStatusChange"));
    }

    /** The data of every native command of this action that the page heard. */
    private static List<String> heard(TbsBridgeWebView page, String action) {
        // Only messages sent on the jsHandler channel are parsed, and each one's data is kept as a
        // string in the order received.
        List<String> heard = new ArrayList<>();
        for (String sent : sentToPage(page, "jsHandler")) {
            JsonObject command = new JsonParser().parse(sent).getAsJsonObject();
            if (command.get("action").getAsString().equals(action)) {
                heard.add(command.get("data").getAsString());
            }
        }
        return heard;
    }
}
