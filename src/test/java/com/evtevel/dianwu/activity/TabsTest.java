/*
 * Tests the tab screen. Each test logs in, opens AppTabActivity and reaches its fragments,
 * navigation bar and web views through reflection. The tests cover tab switching and refresh, page
 * states driven from the web view client, the double-back exit, the single expired-token dialog
 * and the notification prompt. closeScreens destroys every opened controller after each test so a
 * screen's receiver does not outlive it.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.RecordingWebView;
import com.evtevel.dianwu.base.EvTbsWebFragment;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.ui.view.EvNavgationBar;
import com.lanverix.commonlib.util.EvDateTimeUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The tab screen on an all-screen phone (its tab bar grows to 70dp there). */
@Config(qualifiers = "w360dp-h780dp")
public class TabsTest extends AppCase {

    /**
     * The title text and right-hand container of this bar are what the tests check.
     */
    private static EvNavgationBar bar(AppTabActivity tabs) {
        return ReflectionHelpers.getField(tabs, "vNavgationBar");
    }

    /**
     * The bridge view's inner view is a platform WebView, which the client callbacks take.
     */
    private static android.webkit.WebView view(EvTbsWebFragment tab) {
        return (android.webkit.WebView) tab.getmWebView().getView();
    }

    /** The invalid-token receiver lives as long as its screen, and the broadcast manager is shared. */
    @After
    public void closeScreens() {
        // Pause, stop and then destroy, the order a closing screen goes through.
        for (ActivityController<?> screen : controllers) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tabsLoadTheirPagesSwitchRefreshShowPageStatesAndExitOnDoubleBack() {
        loginSeedUser();
        AppTabActivity tabs = open(AppTabActivity.class, null);
        List<EvTbsWebFragment> tab = ReflectionHelpers.getField(tabs, "arrFragment");
        List<String> urls = Arrays.asList(EvNetworkConfig.getAppTabHomeUrl(), EvNetworkConfig.getAppTabLookUrl(),
                EvNetworkConfig.getAppTabMsgUrl(), EvNetworkConfig.getAppTabMineUrl());
        List<String> names = Arrays.asList("首页", "发现", "消息", "我的");
        assertTrue(urls.get(0).startsWith(server.baseUrl()));
        // Visits tabs 1, 2 and 3, then returns to 0. The right-hand buttons show for every tab
        // except the fourth.
        for (int i : new int[]{1, 2, 3, 0}) {
            click(names.get(i));
            assertEquals(names.get(i), bar(tabs).tvTitle.getText().toString());
            assertEquals(urls.get(i), page(tab.get(i).getmWebView()).getLastLoadedUrl());
            assertEquals(i < 3, bar(tabs).vRightContainer.isShown());
        }
        click("发现");
        // The first right-hand button reloads only the current tab's web view; the home tab's
        // count stays 0.
        bar(tabs).vRightContainer.getChildAt(0).performClick();
        assertEquals(1, page(tab.get(1).getmWebView()).getReloadInvocations());
        assertEquals(0, page(tab.get(0).getmWebView()).getReloadInvocations());

        RecordingWebView look = page(tab.get(1).getmWebView());
        // Drives the client directly: a page start shows loading, a finish hides it, and an error
        // shows the failure text.
        look.getWebViewClient().onPageStarted(view(tab.get(1)), urls.get(1), null);
        assertTrue(texts().contains("加载中..."));
        look.getWebViewClient().onPageFinished(view(tab.get(1)), urls.get(1));
        assertFalse(texts().contains("加载中..."));
        look.getWebViewClient().onReceivedError(view(tab.get(1)), -2, "offline", urls.get(1));
        assertTrue(texts().contains("加载失败"));

        // The first back press only toasts; the second finishes the screen.
        tabs.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void expiredTokenOrLoginPageShowsOneDialogWhoseButtonLogsOut() {
        loginSeedUser();
        AppTabActivity tabs = open(AppTabActivity.class, null);
        EvHttpResponseListener<Object> ignored = new EvHttpResponseListener<Object>() {
            public void onSuccessful(Object o) {
            }

            public void onFailure(String msg) {
            }

            public void onCompleted() {
            }
        };
        // Two calls with the same expired token, and then a login-page link, must still yield one
        // dialog.
        LoginBusiness.updateUserInfo("expired-token", null, ignored);
        LoginBusiness.updateUserInfo("expired-token", null, ignored);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Lets the second failure arrive after the first dialog shows.
        settle(300);
        EvTbsWebFragment home = ((List<EvTbsWebFragment>) ReflectionHelpers.getField(tabs, "arrFragment")).get(0);
        String login = server.baseUrl() + "/login/index.php";
        // The client intercepts the login page link instead of loading it.
        assertTrue(page(home.getmWebView()).getWebViewClient().shouldOverrideUrlLoading(view(home), login));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(texts().contains("用户授权信息已过期,请重新登录"));

        // Confirming logs out and opens login with FLAG_ACTIVITY_CLEAR_TASK set.
        click("确定");
        assertFalse(LoginBusiness.isUserLogined());
        assertTrue(tabs.isFinishing());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void notificationsOffAsksAtMostOnceADayAfterIgnoreAndOpenGoesToSettings() {
        // With notifications off, the home tab prompts once its page has loaded.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        loginSeedUser();
        AppTabActivity tabs = open(AppTabActivity.class, null);
        EvTbsWebFragment home = ((List<EvTbsWebFragment>) ReflectionHelpers.getField(tabs, "arrFragment")).get(0);
        pageLoaded(home.getmWebView());
        assertTrue(texts().contains("通知权限未开启，将无法及时收到消息提醒，是否去开启？"));
        click("忽略");
        // Ignoring the prompt stores today's date, formatted with FORMAT_YMD, as ignore_date.
        String today = EvDateTimeUtil.date2Str(new Date(), EvDateTimeUtil.FORMAT_YMD);
        assertEquals(today, AppShareDataManager.getInstance().getCacheString("ignore_date"));
        Dialog first = ShadowDialog.getLatestDialog();
        // A resume on the same day shows no new dialog, yet the page is still told it was shown,
        // as the last jsHandler message proves.
        controllers.get(0).pause().resume();
        assertEquals(first, ShadowDialog.getLatestDialog());
        List<String> sent = sentToPage(home.getmWebView(), "jsHandler");
        assertEquals("{\"data\":\"onShow\",\"action\":\"PageStatusChange\"}", sent.get(sent.size() - 1));

        // An older ignore date lets the next resume ask again.
        AppShareDataManager.getInstance().cacheString("2000-01-01", "ignore_date");
        controllers.get(0).pause().resume();
        settle(200);
        click("去开启");
        Intent settings = nextStarted();
        // Going to settings opens this app's details page.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + tabs.getPackageName(), settings.getDataString());
    }
}
