/*
 * Checks two app-wide behaviours once the protocol is agreed and third-party libraries are
 * initialised. Bugly's upgrade listener opens BuglyVersionUpdateActivity only when it receives
 * upgrade info. Taking the visible activity through stop and restart posts exactly one background
 * event and then one foreground event on the default EventBus.
 */
package com.evtevel.dianwu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.activity.BuglyVersionUpdateActivity;
import com.evtevel.dianwu.base.AppEvent;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AppLifecycleTest extends AppCase {
    /**
     * Records the type of each AppEvent delivered on the main thread, in the order they arrive.
     */
    public static class Subscriber {
        final List<Integer> events = new ArrayList<>();

        public void onEventMainThread(AppEvent event) {
            events.add(event.eventType);
        }
    }

    @Test
    public void anUpgradeOpensItsScreenAndBackgroundAndForegroundArePostedOnceEach() {
        AppShareDataManager.getInstance().agreeProtocol();
        App.mApplication.initializeThirdLib();
        Beta.upgradeListener.onUpgrade(0, null, false, false);
        assertNull("no strategy, no upgrade", nextStarted());
        Beta.upgradeListener.onUpgrade(0, new UpgradeInfo(null), false, false);
        Intent upgrade = nextStarted();
        assertEquals(BuglyVersionUpdateActivity.class.getName(), upgrade.getComponent().getClassName());

        ActivityController<BuglyVersionUpdateActivity> screen = Robolectric.buildActivity(BuglyVersionUpdateActivity.class, upgrade).setup();
        Subscriber subscriber = new Subscriber();
        // Registered only after the screen is set up, so only the events from the stop and restart
        // below are recorded. It is unregistered in finally so later cases receive nothing.
        EventBus.getDefault().register(subscriber);
        try {
            screen.pause().stop();
            screen.restart().resume();
            // Lets the posted events reach the subscriber before the list is compared.
            settle(100);
            assertEquals(Arrays.asList(AppEvent.EVENT_APP_ENTER_BACKGROUND, AppEvent.EVENT_APP_ENTER_FOREGROUND), subscriber.events);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
