/*
 * Tests the app's push handling end to end. It broadcasts the push service's message-received and
 * notification-opened actions with a JSON payload in the extra. It then checks what was cached and
 * which activity the app started next. One test covers custom messages: they are dropped while
 * logged out or when they lack an ext field, and are cached otherwise; a banner cached this way
 * shows on the tab screen and opens its URL when clicked. The other test covers tapped
 * notifications, whose handling depends on the push type and on whether the tab screen is in
 * front, stopped or paused.
 */
package com.evtevel.dianwu.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.activity.AppSplashActivity;
import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Pushes arrive as the push service's broadcasts to the manifest's JGPushReceiver. */
public class PushTest extends AppCase {

    /**
     * Sends the broadcast app-wide rather than locally, so it reaches the receiver declared in the
     * manifest; each push then calls settle(100) before the caller asserts.
     */
    private static void push(String action, String extra) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("cn.jpush.android.EXTRA", extra));
        settle(100);
    }

    private static String cached(String key) {
        return AppShareDataManager.getInstance().getCacheString(key);
    }

    /** The URL of the web page the app opened next (asserting that one opened). */
    private static String openedUrl() {
        // Fails the test if the next started activity is not the web screen; the URL comes from
        // that intent's "url" extra.
        Intent next = nextStarted();
        assertEquals(EvTbsWebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    /**
     * Used both as the banner image and as the target URL, so the opened URL can be compared
     * against it.
     */
    private final String link = server.baseUrl() + "/h5/report/daily.html";

    @Test
    public void aCustomMessageIsCachedWhileLoggedInAndShownAsABannerOnTheNextResume() {
        // Starts logged out so that the first message exercises the logged-out drop.
        LoginBusiness.clearLocalUser();
        String full = "{\"type\":\"banner\",\"image\":\"" + link + "\",\"url\":\"" + link + "\",\"ext\":\"{}\"}";
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", full);
        // An empty cached type means the message was not stored.
        assertEquals("dropped while logged out", "", cached("msg_type"));
        loginSeedUser();
        // The same banner without "ext" is also dropped, even when logged in.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"type\":\"banner\",\"image\":\"i\",\"url\":\"u\"}");
        assertEquals("dropped without ext", "", cached("msg_type"));
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", full);
        assertEquals("banner", cached("msg_type"));

        // The tab screen shows the cached banner on resume; the last window in the list is the one
        // holding the banner's image view.
        open(AppTabActivity.class, null);
        settle(2000);
        windows().get(windows().size() - 1).findViewById(R.id.iv_activity).performClick();
        assertEquals(link, openedUrl());
    }

    @Test
    public void aTappedNotificationOpensItsUrlInFrontOrAfterStartingInTheBackground() {
        String opened = "cn.jpush.android.intent.NOTIFICATION_OPENED";
        loginSeedUser();
        // setup runs create, start and resume, so the tab screen is in front before any
        // notification arrives.
        ActivityController<AppTabActivity> tabs = Robolectric.buildActivity(AppTabActivity.class).setup();
        settle(1200);
        // Discards every activity start queued by the tab screen's own setup, so later nextStarted
        // calls see only what the notifications cause.
        while (nextStarted() != null) {
        }
        // Makes the activity manager report the tab screen as the top of the running task, so the
        // app appears to be in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), AppTabActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        push(opened, "{\"type\":\"1\",\"url\":\"" + link + "\"}");
        // With the app in front, the notification is routed to the tab screen. Robolectric only
        // records the start, so the intent is delivered by hand through newIntent.
        Intent toTabs = nextStarted();
        assertEquals(AppTabActivity.class.getName(), toTabs.getComponent().getClassName());
        tabs.newIntent(toTabs);
        settle(1600);
        assertEquals(link, openedUrl());

        // With the tab screen stopped, a notification starts the splash screen instead and leaves
        // the URL cached under push_url; the tab screen opens it when it resumes.
        tabs.pause().stop();
        push(opened, "{\"type\":\"1\",\"url\":\"" + link + "\",\"ext\":\"{}\"}");
        assertEquals(AppSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(link, cached("push_url"));
        tabs.restart().resume();
        settle(1100);
        assertEquals(link, openedUrl());

        // A type 2 push still opens the web screen even when its URL is empty.
        tabs.pause();
        push(opened, "{\"type\":\"2\",\"url\":\"\"}");
        nextStarted();
        tabs.resume();
        settle(1100);
        assertEquals("type 2 opens with an empty url", "", openedUrl());

        tabs.pause();
        // Any other type with an empty URL opens nothing; the null result proves that no activity
        // was started.
        push(opened, "{\"type\":\"3\",\"url\":\"\"}");
        nextStarted();
        tabs.resume();
        settle(1100);
        assertNull("other types skip an empty url", nextStarted());
    }
}
