/*
 * Starts PreLoadX5Service and checks, through the EvLog messages captured by ShadowLog, that X5
 * initialisation runs both its core-finished and its view-finished callbacks.
 */
package com.lanverix.commonlib.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreLoadX5ServiceTest {
    @Test
    public void startInitialisesX5AndRunsCallbacks() throws InterruptedException {
        Robolectric.buildService(PreLoadX5Service.class).create().startCommand(0, 1);
        List<String> logs = new ArrayList<>();
        // Polls for up to 300 rounds of 50 ms, idling the main looper each round and rebuilding
        // the log list from scratch. It stops early once three messages are logged, although the
        // assertions need only the two callback messages.
        for (int i = 0; i < 300 && logs.size() < 3; i++) { // X5 initialises on its own thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            logs.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvLog")) {
                logs.add(item.msg);
            }
        }
        assertTrue(logs.toString(), logs.contains("onCoreInitFinished"));
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.startsWith("onViewInitFinished:")));
    }
}
