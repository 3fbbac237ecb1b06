/*
 * Drives the WeChat login from the login screen's WeChat icon to the logged-in tabs screen. A
 * click first only toasts that WeChat is not installed and starts nothing. Once the WeChat package
 * is installed, the click starts an auth request in WeChat with the "snsapi_userinfo" scope.
 * wechatAnswers then delivers a reply to WXEntryActivity: an empty code logs no one in, while a
 * real code stores the user, opens AppTabActivity and finishes the login screen.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeChatLoginTest extends AppCase {
    /** WeChat's answer to the auth request, as it arrives at WXEntryActivity (DESIGN.md §3). */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=app", pkg = "com.tencent.mm";
        int sdkVersion = 0x27000D00;
        open(WXEntryActivity.class, new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, pkg))
                .putExtra("_wxapi_command_type", 1));
    }

    @Test
    public void theWeChatButtonAsksWeChatAndItsCodeLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.iv_wechat_login).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        install("com.tencent.mm");
        login.findViewById(R.id.iv_wechat_login).performClick();
        Intent req = nextStarted();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

        wechatAnswers("");
        assertNull("an empty code does nothing", nextStarted());
        assertNull(AppShareDataManager.getInstance().mCurrentUser);
        wechatAnswers("wx-auth-10001");
        Intent[] next = new Intent[1];
        // Login with a code finishes asynchronously, so the started intent is polled for; the
        // one-element array lets the lambda hand back what it found.
        await(() -> (next[0] = nextStarted()) != null);
        assertEquals(AppTabActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("10001", AppShareDataManager.getInstance().mCurrentUser.getId());
        assertTrue(login.isFinishing());
    }
}
