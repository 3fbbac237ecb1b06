/*
 * Drives the payment, sharing, app-launch and WeChat sign-in actions from a page. It first checks
 * them with neither WeChat nor Alipay installed, then again with both packages installed. The
 * pending wechat_auth_code call is answered only when a response intent is opened in
 * WXEntryActivity. The fromWeChat helper builds that intent from a response bundle.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.activity.ShareActivity;
import com.evtevel.dianwu.app.App;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.wxapi.WXEntryActivity;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Groups 7 and 8: payments through JPay, sharing and WeChat sign-in through ShareSDK / WeChat. */
public class BridgeShareTest extends BridgeCase {

    @Test
    public void paymentsAnswerUnpaidAndABadAppAuthNeverReachesJPay() {
        TbsBridgeWebView page = tabPage();
        // Even with complete parameters, wxpay answers code '1' with the service unavailable;
        // without data it answers -1.
        assertJson("{'code':'1','msg':'支付服务不可用'}", call(page, "{'action':'wxpay','data':{'appid':'wx01',"
                + "'partnerid':'p1','prepayid':'wx201','noncestr':'n1','timestamp':'1700000000','sign':'s1'}}"));
        assertJson("{'code':'-1','msg':'支付参数有误'}", call(page, "{'action':'wxpay'}"));
        // alipay reads appid and authtoken at the top level, beside data. A valid pair reaches
        // payment, whose result comes back as status 1 inside data; a wrong token is refused
        // before payment.
        assertJson("{'code':'0','msg':'','data':{'status':1,'message':'支付服务不可用'}}", call(page,
                "{'action':'alipay','appid':'app001','authtoken':'apptoken001','data':'biz_content=order42'}"));
        assertJson("{'code':'-1','msg':'授权失败:应用授权无效'}", call(page,
                "{'action':'alipay','appid':'app001','authtoken':'wrong','data':'biz_content=order42'}"));
    }

    @Test
    public void sharingFollowsTheWeChatClient() {
        // The protocol is agreed and the third-party libraries initialised before any sharing
        // call.
        AppShareDataManager.getInstance().agreeProtocol();
        App.mApplication.initializeThirdLib();
        grantAll();
        TbsBridgeWebView page = webPage(EvTbsWebActivity.class);
        String text = "{'action':'share','data':{'platform':'0','type':'0','title':'店务','text':'今日订单'}}";
        // With WeChat absent, share answers errno 1 and wechat_auth errno 2. wechat_auth_code
        // answers nothing and shows a toast.
        assertJson("{'errno':1,'errmsg':'分享失败'}", call(page, text));
        assertJson("{'errno':2,'errmsg':'授权失败'}", call(page, "{'action':'wechat_auth'}"));
        assertNull(callNative(page, "wechat_auth_code", null));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        callNative(page, "openApp", map("app", "wechat"));
        assertEquals("您没有安装微信，请先安装", ShadowToast.getTextOfLatestToast());
        callNative(page, "openApp", map("app", "alipay"));
        assertEquals("您没有安装支付宝，请先安装", ShadowToast.getTextOfLatestToast());
        // An empty app name answers -1.
        assertJson("{'code':'-1','msg':'参数有误'}", call(page, "{'action':'openApp','data':{'app':''}}"));

        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        assertJson("{'errno':0,'errmsg':'分享成功'}", call(page, text));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Type 1 shares an image, type 2 a link and type 3 a mini program. A link share without
        // url is refused with -1, and platform 2 answers errno 3.
        assertJson("{'errno':0,'errmsg':'分享成功'}", call(page, "{'action':'share','data':{'platform':'1',"
                + "'type':'1','title':'店务','image':'http://127.0.0.1:8765/a.png'}}"));
        assertJson("{'errno':0,'errmsg':'分享成功'}", call(page, "{'action':'share','data':{'platform':'0',"
                + "'type':'2','title':'店务','url':'http://127.0.0.1:8765/h5/look.html'}}"));
        assertJson("{'errno':0,'errmsg':'分享成功'}", call(page, "{'action':'share','data':{'platform':'0',"
                + "'type':'3','title':'店务','miniprogram':{'id':'gh_01','path':'pages/index','env':'1','ticket':true}}}"));
        assertJson("{'errno':-1,'errmsg':'分享参数有误'}", call(page, "{'action':'share','data':{'platform':'0',"
                + "'type':'2','title':'店务'}}"));
        assertJson("{'errno':3,'errmsg':'暂不支持此平台'}", call(page, text.replace("'platform':'0'", "'platform':'2'")));
        assertJson("{'errno':0,'errmsg':'微信授权成功','data':{}}", call(page, "{'action':'wechat_auth'}"));

        String id = "page_auth_code";
        ((TbsBridgeWebView.JsBridgeInterface) page(page).getJavascriptInterface(TbsBridgeWebView.JS_INTERFACE_NAME))
                .send("nativeHandler", "{'action':'wechat_auth_code'}", id);
        settle(200);
        // No answer exists until WeChat's response arrives.
        assertNull(answer(page, id));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-10001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        open(WXEntryActivity.class, fromWeChat(bundle));
        // The code from the response is what the page receives as data.
        assertJson("{'errno':0,'errmsg':'微信授权成功','data':'wx-auth-10001'}", answer(page, id));

        // Already started intents are drained so the next started() sees only openApp's intent.
        while (nextStarted() != null) {
        }
        callNative(page, "openApp", map("app", "wechat"));
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        callNative(page, "openApp", map("app", "alipay"));
        // Alipay is opened through its URI scheme rather than by package.
        assertEquals("alipays://", started().getDataString());

        // shareMall with only a title answers -2.
        assertJson("{'code':'-2','msg':'图片分享参数不正确'}", call(page, "{'action':'shareMall','data':{'title':'新品'}}"));
        callNative(page, "shareMall", map("title", "新品", "description", "冬季新品", "imageUrl", "http://127.0.0.1:8765/a.png",
                "linkUrl", "http://127.0.0.1:8765/h5/look.html", "type", "1", "shareImageUrl", "http://127.0.0.1:8765/b.png"));
        Intent share = started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("冬季新品", share.getStringExtra("description"));
        assertEquals("1", share.getStringExtra("type"));
        assertEquals("http://127.0.0.1:8765/b.png", share.getStringExtra("shareImageUrl"));
        assertTrue(share.getStringExtra("linkUrl").endsWith("/h5/look.html"));
    }

    /** An intent as WeChat sends its answer back to the app (DESIGN.md §3). */
    private static Intent fromWeChat(Bundle message) {
        String content = "weixin://sendresp?appid=app", pkg = "com.tencent.mm";
        // The extras are filled from these three values. The checksum extra is the result of the
        // library call given the same three values.
        int sdkVersion = 0x27000D00;
        return new Intent().putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, pkg))
                .putExtra("_wxapi_command_type", 1);
    }
}
