/*
 * Checks the page actions that reach the screen: toasts, alert dialogs, the ui flags and the
 * navigation bar. It also checks the answer to unsupported actions and the message sent when a
 * native bar button is tapped. The bar and the tab's settings are read by reflection from the tab
 * screen.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.lanverix.commonlib.ui.view.EvNavgationBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Messages, dialogs and the navigation bar, asked for by a page. */
public class BridgeUiTest extends WebBridgeCase {
    @Test
    public void toastAlertUiNavigationAndUnsupportedActions() throws Exception {
        loginSeedUser();
        TbsBridgeWebView web = homeTab();
        EvNavgationBar bar = ReflectionHelpers.getField(tabs, "vNavgationBar");
        // A toast answers nothing to the page.
        assertNull(callNative(web, "toast", "已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        callNative(web, "alert", map("message", "库存不足"));
        assertTrue(texts().contains("库存不足"));
        click("确定");
        assertFalse(texts().contains("库存不足"));

        // hide_nav_divider hides the bar divider, and enablePullToRefresh turns pull-to-refresh on
        // for the home tab.
        callNative(web, "ui", map("hide_nav_divider", "1", "enablePullToRefresh", "1"));
        assertEquals(View.GONE, bar.vDivider.getVisibility());
        assertTrue(homeTab.isEnablePullToRefresh());

        // Colours are passed as "r,g,b" text, so 255,0,0 gives Color.RED. The font size is in sp,
        // so 20 becomes 20 × scaledDensity pixels. isHideNavBarDividerLine 0 shows the divider
        // again.
        callNative(web, "navigation", map("title", "今日订单", "titleColor", "255,0,0", "titleFontSize", "20",
                "navbarBackgroundColor", "0,0,255", "isHideNavBarDividerLine", "0"));
        assertEquals("今日订单", bar.tvTitle.getText().toString());
        assertEquals(Color.RED, bar.tvTitle.getCurrentTextColor());
        assertEquals(20 * tabs.getResources().getDisplayMetrics().scaledDensity, bar.tvTitle.getTextSize(), 0.01);
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.VISIBLE, bar.vDivider.getVisibility());

        for (String action : new String[]{"scan_face", ""}) {
            // An unknown action and an empty action both answer -1 with the same message.
            JSONObject answer = json(callNative(web, action, null));
            assertEquals("-1", answer.getString("code"));
            assertEquals("暂不支持此功能", answer.getString("msg"));
        }

        EvTbsWebActivity page = openPage("日报");
        web = web(page);
        callNative(web, "navigation", map("title", "日报", "rightButtonType", "2", "rightButtonTitle", "筛选",
                "rightButtonTitleColor", "0,0,0"));
        click("筛选");
        JSONObject sent = lastSent(web);
        assertEquals("NativeButtonClick", sent.getString("action"));
        // The click message carries type 1 even though the button was set up with rightButtonType
        // 2.
        assertEquals(1, sent.getJSONObject("data").getInt("type"));
    }
}
