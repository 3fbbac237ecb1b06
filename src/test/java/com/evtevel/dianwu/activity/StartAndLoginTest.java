/*
 * Walks the app's start flow: the consent dialog on the splash screen, the guide after consent,
 * session recovery with the push alias, phone login and the app link entry. noSession clears the
 * shared session singleton's token, user and store so each test starts logged out. started()
 * reduces the next started intent to its short class name plus its url extra, so each flow step is
 * checked as one string. thirdLibInits counts third-party setups by how often AppTabActivity
 * appears in Beta's upgrade list.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.tencent.bugly.beta.Beta;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class StartAndLoginTest extends AppCase {
    /**
     * The same singleton the app uses; the tests reset and read its fields directly.
     */
    private final AppShareDataManager session = AppShareDataManager.getInstance();

    @Before
    public void noSession() {
        session.mAccessToken = null;
        session.mCurrentUser = null;
        session.mCurrentStore = null;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The activity and "url" extra of the next start. */
    private static String started() {
        Intent next = nextStarted();
        // Returns null when nothing was started. An intent without a url extra yields a string
        // ending in "null", as in ".activity.GuideActivity null".
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("url");
    }

    /**
     * Waits for a start queued from another thread, then consumes it.
     */
    private static String awaitStarted() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    private static int thirdLibInits() {
        // The assertions below expect this count to rise by one for each setup.
        return Collections.frequency(Beta.canShowUpgradeActs, AppTabActivity.class);
    }

    @Test
    public void consentIsAskedOnceBeforeAnythingElse() {
        Activity splash = open(AppSplashActivity.class, null);
        assertTrue(texts().contains("同意"));
        // The consent text is looked up in the second window.
        TextView content = windows().get(1).findViewById(R.id.confirm_tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The first link opens the protocol page and the second opens the privacy page, both in
        // the web activity.
        links[0].onClick(content);
        assertEquals(".activity.EvTbsWebActivity " + EvNetworkConfig.getProtocolUrl(), started());
        links[1].onClick(content);
        assertEquals(".activity.EvTbsWebActivity " + EvNetworkConfig.getPrivacyUrl(), started());

        // Refusing finishes the splash without recording consent or starting anything.
        click("不同意");
        assertTrue(splash.isFinishing());
        assertFalse(session.hasAgreeProtocol());
        assertNull(nextStarted());

        // Taken before agreeing, so only the setup this consent causes is counted.
        int inits = thirdLibInits();
        open(AppSplashActivity.class, null);
        click("同意");
        assertTrue(session.hasAgreeProtocol());
        assertEquals(inits + 1, thirdLibInits());
        // Lets the posted transition run before the start is read.
        settle(200);
        assertEquals(".activity.GuideActivity null", started());

        // A third launch asks nothing, does no further setup and goes to login, since the guide
        // was already shown.
        open(AppSplashActivity.class, null);
        assertFalse(texts().contains("同意"));
        assertEquals(".activity.LoginActivity null", started());
        assertEquals(inits + 1, thirdLibInits());
    }

    @Test
    public void guideOnceThenSessionIsRefreshedAndAliasSetOnce() throws Exception {
        session.agreeProtocol();
        open(AppSplashActivity.class, null);
        assertTrue(follow() instanceof GuideActivity);
        click("下一步");
        click("下一步");
        click("立即体验");
        assertEquals(".activity.LoginActivity null", started());

        loginSeedUser();
        String token = session.mAccessToken;
        // Stores a user holding only an id; the splash must refresh it, and the check below
        // expects the full record with the name afterwards.
        prefs("user.data").edit().putString("login_user", "{\"id\":\"10001\"}").commit();
        LoginBusiness.recoverLoginedUser();
        open(AppSplashActivity.class, null);
        assertEquals(".activity.AppTabActivity null", awaitStarted());
        // The token must not appear in any log message.
        assertFalse("token logged", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
        assertTrue(prefs("user.data").getString("login_user", "").contains("王店长"));
        assertEquals(token, prefs("user.data").getString("access_token", null));
        assertEquals("10001", prefs("jpush").getString("alias", null));
        assertTrue(session.getCacheBoolean("jpush_alias_success"));

        // With the alias cleared but the success flag still cached, the alias is not set again.
        prefs("jpush").edit().clear().commit();
        open(AppSplashActivity.class, null);
        assertEquals(".activity.AppTabActivity null", awaitStarted());
        assertNull(prefs("jpush").getString("alias", null));
    }

    @Test
    public void phoneLogin() {
        Activity login = open(LoginActivity.class, null);
        click("忘记密码");
        assertEquals(".activity.EvTbsWebActivity " + EvNetworkConfig.getForgetPasswordUrl(), started());
        click("注册");
        assertEquals(".activity.EvTbsWebActivity " + EvNetworkConfig.getRegisterUrl(), started());
        TextView button = login.findViewById(R.id.login_btn_login);
        button.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type("手机号码", "13800000001");
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type("密码", "wrong");
        // Before the protocol box is ticked, the button reports disabled, and a click gives the
        // protocol toast with no dialog opened.
        assertFalse(button.isEnabled());
        button.performClick();
        assertEquals("请勾选并同意用户服务协议", ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        login.findViewById(R.id.cb_protocol).performClick();
        click("登录");
        // A wrong password leaves the typed number and password on screen and no session.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().containsAll(Arrays.asList("13800000001", "wrong")));
        assertFalse(LoginBusiness.isUserLogined());

        type("密码", "dianwu123");
        click("登录");
        assertEquals(".activity.AppTabActivity null", awaitStarted());
        assertTrue(login.isFinishing());
        String token = session.mAccessToken;
        // Clears the in-memory session so recoverLoginedUser must restore the user and the token
        // from what login stored.
        session.mAccessToken = null;
        session.mCurrentUser = null;
        session.mCurrentStore = null;
        LoginBusiness.recoverLoginedUser();
        assertTrue(LoginBusiness.isUserLogined());
        assertEquals("10001", session.mCurrentUser.getId());
        assertEquals(token, session.mAccessToken);

    }

    @Test
    public void appLinkOpensTheSplash() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dianwu://open/report?id=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the view intent through the package manager, as the system would for a
        // browsable link.
        Intent resolved = new Intent(link).setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals("com.evtevel.dianwu.activity.SchemaActivity", resolved.getComponent().getClassName());
        Activity schema = open(SchemaActivity.class, resolved);
        assertTrue(schema.isFinishing());
        assertEquals(".activity.AppSplashActivity null", started());
    }
}
