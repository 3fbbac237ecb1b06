/*
 * Checks the clipboard, the dialer, user info, the version, analytics events, the message badge
 * and login hooks as a page calls them. User data is seeded through the login helpers, and
 * analytics is read back from the EvAnalysisUtil log lines. The last steps show the session is not
 * handed to a page of another origin.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevel.dianwu.bean.UserInfo;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.lanverix.commonlib.util.EvGsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The clipboard, the dialer, the user and the app, as a page reaches them. */
public class BridgeUserTest extends WebBridgeCase {
    @Test
    public void copyPasteAndPhoneInAPage() throws Exception {
        TbsBridgeWebView web = web(openPage("门店"));
        assertEquals(0, json(callNative(web, "copy", "A1001-268")).getInt("errno"));
        JSONObject paste = json(callNative(web, "paste", null));
        assertEquals(0, paste.getInt("errno"));
        assertEquals("A1001-268", paste.getString("data"));
        // An empty copy fails and leaves the earlier clipboard text in place.
        JSONObject empty = json(callNative(web, "copy", ""));
        assertEquals(-1, empty.getInt("errno"));
        assertEquals("复制失败", empty.getString("errmsg"));
        assertEquals("A1001-268", json(callNative(web, "paste", null)).getString("data"));

        assertEquals(0, json(callNative(web, "phone", "4008001234")).getInt("errno"));
        // phone only opens the dialer, with a tel: URI, rather than placing a call.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void userInfoVersionEventsAndMessageCountInATab() throws Exception {
        LoginBusiness.clearLocalUser();
        TbsBridgeWebView web = homeTab();
        // With no user, user_info answers errno 1, and events are not logged.
        JSONObject none = json(callNative(web, "user_info", null));
        assertEquals(1, none.getInt("errno"));
        assertEquals("用户信息获取失败", none.getString("errmsg"));
        callNative(web, "event", "0", "eventId", "e_open");
        assertEquals("[]", analytics().toString());

        loginSeedUser();
        String token = AppShareDataManager.getInstance().mAccessToken;
        JSONObject info = json(callNative(web, "user_info", null)).getJSONObject("data");
        assertEquals("10001", info.getJSONObject("user").getString("id"));
        assertEquals(token, info.getString("token"));
        // A stale user is put in place. user_info with "1" then reloads from the server, replacing
        // the name and filling sec_id.
        AppShareDataManager.getInstance().mCurrentUser = EvGsonUtil.toType("{\"id\":\"10001\",\"name\":\"旧名\"}", UserInfo.class);
        JSONObject fresh = json(callAndWait(web, "user_info", "1"));
        assertEquals("用户信息更新成功", fresh.getString("errmsg"));
        assertEquals("王店长", fresh.getJSONObject("data").getJSONObject("user").getString("name"));
        assertEquals("s001", AppShareDataManager.getInstance().mCurrentUser.getSec_id());

        JSONObject version = json(callNative(web, "version", null));
        assertEquals("1.0", version.getString("main_version"));
        assertEquals("1", version.getString("sub_version"));

        // Type 0 logs its eventId, type 3 logs its type, and the unknown type "x" logs nothing.
        callNative(web, "event", "0", "eventId", "e_open", "param", map("page", "home"));
        callNative(web, "event", "3", "param", map("order", "A1001"));
        callNative(web, "event", "x");
        assertEquals("[eventID e_open {page=home}, eventType 3 {order=A1001}]", analytics().toString());

        // The count appears on the third badge, at index 2, which becomes visible.
        callNative(web, "msg_count", "5");
        List<TextView> badges = ReflectionHelpers.getField(ReflectionHelpers.getField(tabs, "mTabBar"), "badges");
        assertEquals("5", badges.get(2).getText().toString());
        assertEquals(View.VISIBLE, badges.get(2).getVisibility());

        // Both hooks answer nothing and leave the access token unchanged.
        assertNull(callNative(web, "loginSuccess", map("uid", "10001")));
        assertNull(callNative(web, "bindAlias", map("name", "10001")));
        assertEquals(token, AppShareDataManager.getInstance().mAccessToken);

        // Mixed content is never allowed on the tab's web view.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        web.loadUrl("http://localhost:1/h5/home.html"); // a page of another origin gets no session
        assertEquals(1, json(callNative(web, "user_info", null)).getInt("errno"));
    }

    private static List<String> analytics() {
        // Only log lines starting with eventID or eventType are kept, in the order they were
        // logged.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvAnalysisUtil")) {
            if (item.msg.matches("eventID .*|eventType .*")) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
