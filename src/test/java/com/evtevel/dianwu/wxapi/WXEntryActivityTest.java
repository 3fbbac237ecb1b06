/*
 * Builds intents shaped like those the WeChat app returns and starts WXEntryActivity with them. An
 * auth response (command type 1) must post exactly one AppEvent carrying its code on the default
 * EventBus, and must finish the activity. A show-message request (command type 4) holding an
 * app-extend object must show its extInfo as a toast. Each request or response is serialised into
 * a Bundle by the SDK's own toBundle, so the activity parses it as it would a real one.
 */
package com.evtevel.dianwu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evtevel.dianwu.base.AppEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** An intent as WeChat sends it back to the app (DESIGN.md §3). */
    static Intent fromWeChat(int commandType, Bundle message) {
        String content = "weixin://sendresp?appid=app", pkg = "com.tencent.mm";
        int sdkVersion = 0x27000D00;
        // The content, version and package values go into their own extras and also into the
        // checksum call. Any change to one must therefore be made once, in the locals above, so
        // both places stay in step.
        Intent intent = new Intent().putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, pkg))
                .putExtra("_wxapi_command_type", commandType);
        return intent;
    }

    /**
     * A plain class with a public onEventMainThread method; this EventBus version finds handlers
     * by that name. Events are kept in the order they arrive.
     */
    public static class Subscriber {
        final List<AppEvent> events = new ArrayList<>();

        public void onEventMainThread(AppEvent event) {
            events.add(event);
        }
    }

    @Test
    public void anAuthAnswerPostsItsCodeAndFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-10001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Subscriber subscriber = new Subscriber();
        // Registered before the activity starts because the event is posted during setup. It is
        // unregistered in finally so that a failed assertion does not leave it on the shared
        // default bus.
        EventBus.getDefault().register(subscriber);
        try {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(1, bundle)).setup().get();
            // Drains the main looper so that any event queued for main-thread delivery reaches the
            // subscriber before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertEquals(1, subscriber.events.size());
            assertEquals(AppEvent.EVENT_WECHAT_AUTH_TOKEN, subscriber.events.get(0).eventType);
            assertEquals("wx-auth-10001", subscriber.events.get(0).data);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void anAppExtendMessageShowsItsExtInfo() {
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "order=42";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(extend);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // The toast is read straight after setup with no looper idle, so it must be shown by the
        // time setup returns.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(4, bundle)).setup();
        assertEquals("order=42", ShadowToast.getTextOfLatestToast());
    }
}
