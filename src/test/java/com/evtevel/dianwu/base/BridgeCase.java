package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.google.gson.JsonParser;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.robolectric.RuntimeEnvironment;


/** A logged-in user's page, in a web tab or in EvTbsWebActivity, calling the app's bridge. */
abstract class BridgeCase extends AppCase {
    protected Activity host;

    /** The home tab's page of AppTabActivity, loaded. */
    protected TbsBridgeWebView tabPage() {
        loginSeedUser();
        host = open(AppTabActivity.class, new Intent());
        TbsBridgeWebView view = ((EvTbsWebFragment) ((AppTabActivity) host).getSupportFragmentManager()
                .getFragments().get(0)).getmWebView();
        pageLoaded(view);
        return view;
    }

    /** A page opened in EvTbsWebActivity (or a subclass), loaded. */
    protected TbsBridgeWebView webPage(Class<? extends EvTbsWebActivity> cls) {
        loginSeedUser();
        host = open(cls, new Intent().putExtra("url", EvNetworkConfig.getAppTabLookUrl()));
        TbsBridgeWebView view = ((EvTbsWebActivity) host).getWebFragment().getmWebView();
        pageLoaded(view);
        return view;
    }

    /** The user allows what the bridge asks for. */
    protected static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static int calls;

    /** Sends a whole request (fields beside action and data) as a page does; gives its callback id. */
    protected static String send(TbsBridgeWebView view, String request) {
        Object bridge = page(view).getJavascriptInterface(TbsBridgeWebView.JS_INTERFACE_NAME);
        String id = "page_call_" + (++calls);
        ((TbsBridgeWebView.JsBridgeInterface) bridge).send("nativeHandler", request, id);
        settle(200);
        return id;
    }

    /** The one answer the page gets to its request. */
    protected static String call(TbsBridgeWebView view, String request) {
        return answerOf(view, send(view, request));
    }

    /** Waits for the answer to an earlier request; the page must hear it exactly once. */
    protected static String answerOf(TbsBridgeWebView view, String id) {
        await(() -> answer(view, id) != null);
        settle(300);
        long answers = page(view).scripts.stream()
                .filter(s -> s.startsWith("WebViewJavascriptBridge._onResponse(\"" + id + "\"")).count();
        assertEquals("answers to " + id, 1, answers);
        return answer(view, id);
    }

    /** Compares JSON answers field by field (single quotes allowed in the expected one). */
    protected static void assertJson(String expected, String actual) {
        assertEquals(new JsonParser().parse(expected), new JsonParser().parse(String.valueOf(actual)));
    }

    /** The next screen the app starts, waiting for it (permission checks answer late). */
    protected static Intent started() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Taps an item of the list dialog on screen. */
    protected static void choose(String item) {
        View view = find(item);
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle(200);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected static void returnTo(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle(200);
    }

    /**
     * The user picks these items in the system picker that the app's picker screen (the next
     * started) opens, or cancels it when none are given; the picker's answer goes back to the host.
     */
    protected void pick(Uri... items) throws ClassNotFoundException {
        Intent pickerIntent = started();
        Activity picker = open(Class.forName(pickerIntent.getComponent().getClassName())
                .asSubclass(Activity.class), pickerIntent);
        Intent picked = null;
        if (items.length > 0) {
            ClipData clip = ClipData.newRawUri("", items[0]);
            for (int i = 1; i < items.length; i++) {
                clip.addItem(new ClipData.Item(items[i]));
            }
            picked = new Intent();
            picked.setClipData(clip);
        }
        shadowOf(picker).receiveResult(started(), picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        returnTo(host, pickerIntent, picker);
    }
}
