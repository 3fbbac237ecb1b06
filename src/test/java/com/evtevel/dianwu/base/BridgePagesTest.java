/*
 * Checks how one page opens another and how the session ends from a page. push_web either starts a
 * screen plainly or, with a callback requested, for a result whose pop data returns as
 * onPageCallBack. invalid_token, user_logout and the login-expired dialog each clear the current
 * user. The first two also finish the tabs and start the login screen.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.activity.LoginActivity;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Pages opening and closing pages, and ending the session. */
public class BridgePagesTest extends WebBridgeCase {
    @Test
    public void pushWebOpensAPageWhosePopComesBackAsPageCallBack() throws Exception {
        loginSeedUser();
        EvTbsWebActivity first = openPage("订单");
        TbsBridgeWebView web = web(first);
        callNative(web, "push_web", "", "title", "日报");
        // An empty URL starts nothing.
        assertNull(nextStarted());

        // The title inside ext replaces the bar title, and tag is kept on the new screen as its
        // page tag.
        callNative(web, "push_web", report(), "title", "日报", "tag", "daily", "ext", "{\"title\":\"销售日报\"}",
                "enablePageCallBack", "1");
        ShadowActivity.IntentForResult push = shadowOf(first).getNextStartedActivityForResult();
        // Asking for a page callback makes the push a start-for-result with request code 6666.
        assertEquals(6666, push.requestCode);
        assertEquals(report(), push.intent.getStringExtra("url"));
        assertEquals("日报", push.intent.getStringExtra("title"));
        EvTbsWebActivity second = open(EvTbsWebActivity.class, push.intent);
        assertTrue(texts().contains("销售日报"));
        assertEquals("daily", ReflectionHelpers.getField(second, "mPageTag"));

        callNative(web(second), "pop_web", "picked:3");
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The popped screen's result is handed to the first screen by hand, which then tells its
        // page.
        shadowOf(first).receiveResult(push.intent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        JSONObject sent = lastSent(web);
        assertEquals("onPageCallBack", sent.getString("action"));
        assertEquals("picked:3", sent.getString("data"));
    }

    @Test
    public void invalidTokenAndLogoutCloseTheTabsForTheLoginScreen() throws Exception {
        loginSeedUser();
        callNative(homeTab(), "push_web", report(), "title", "日报");
        Intent pushed = nextStarted();
        assertEquals(report(), pushed.getStringExtra("url"));
        // Without a callback request the page is started plainly, with its progress flag set.
        assertTrue(pushed.getBooleanExtra("progress", false));
        TbsBridgeWebView web = web(open(EvTbsWebActivity.class, pushed));
        callNative(web, "invalid_token", null);
        // invalid_token first shows a dialog, and the session is cleared only once it is
        // confirmed.
        click("确定");
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        assertTrue(tabs.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginSeedUser();
        // Logging out needs no confirmation.
        callNative(homeTab(), "user_logout", null);
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        assertTrue(tabs.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginSeedUser();
        openPage("日报").showLoginAuth();
        Dialog expired = ShadowDialog.getLatestDialog();
        expired.onBackPressed();
        // The expired-login dialog cannot be dismissed with back; only confirming ends the
        // session.
        assertTrue(expired.isShowing());
        click("确认");
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
    }
}
