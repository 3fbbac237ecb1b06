/*
 * Covers LoginBusiness. SMS login uses the code the server recorded, logout ends the token, and
 * WeChat login works by auth code. The logged-in user is saved, recovered and cleared locally, and
 * clearing also removes the push alias and cached flags.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.lanverix.commonlib.http.EvHttpMamager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class LoginBusinessTest extends BackendCase {
    private final AppShareDataManager session = AppShareDataManager.getInstance();

    @Test
    public void smsCodeLogsIn() {
        assertEquals("缺少参数: phone", fail(l -> LoginBusiness.sendSMS("", l)));
        ok(l -> LoginBusiness.sendSMS("13800000001", l));
        // Reads the code the server issued to that phone. Logging in with it yields the seed user
        // but a token different from the one obtained before the test.
        String code = server.smsCode("13800000001");
        LoginResponse login = ok(l -> LoginBusiness.login("13800000001", code, l));
        assertEquals("10001", login.getData().getInfo().getId());
        assertNotEquals(token, login.getData().getToken());
    }

    @Test
    public void logoutEndsTheToken() {
        ok(l -> LoginBusiness.updateUserInfo(token, "10001", l));
        // logout takes only the listener, and afterwards the same token is refused.
        ok(LoginBusiness::logout);
        fail(l -> LoginBusiness.updateUserInfo(token, "10001", l));
    }

    @Test
    public void wechatLogin() {
        LoginResponse login = ok(l -> LoginBusiness.wechatLogin("wx-auth-10001", l));
        assertEquals("10001", login.getData().getInfo().getId());
        assertEquals("该微信未绑定账号", fail(l -> LoginBusiness.wechatLogin("wx-unknown", l)));
    }

    @Test
    public void localUserIsKeptAndCleared() {
        // Saves, then blanks the session so isUserLogined is false. recoverLoginedUser must then
        // restore the token and the current store from local storage.
        LoginBusiness.saveUserInfoToLocal();
        session.mCurrentUser = null;
        session.mAccessToken = null;
        assertFalse(LoginBusiness.isUserLogined());
        LoginBusiness.recoverLoginedUser();
        assertTrue(LoginBusiness.isUserLogined());
        assertEquals(token, session.mAccessToken);
        assertEquals("s001", session.mCurrentStore.getSec_id());

        Context app = RuntimeEnvironment.getApplication();
        // The alias and both cached values are set, so each one can be seen to be gone after
        // clearLocalUser.
        JPushInterface.setAliasAndTags(app, "10001", null, null);
        session.cacheBoolean(true, "jpush_alias_success");
        session.cacheString("c001", "last_company_id");
        LoginBusiness.clearLocalUser();
        // The looper is idled before the checks, so anything clearLocalUser posted to the main
        // thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginBusiness.isUserLogined());
        assertEquals("", EvHttpMamager.accessToken);
        assertFalse(session.getCacheBoolean("jpush_alias_success"));
        assertEquals("", session.getCacheString("last_company_id"));
        SharedPreferences push = app.getSharedPreferences(JPushInterface.PREFS_NAME, Context.MODE_PRIVATE);
        assertNull(push.getString("alias", null));
        // With nothing saved any more, recovering leaves the user logged out.
        LoginBusiness.recoverLoginedUser();
        assertFalse(LoginBusiness.isUserLogined());
    }
}
