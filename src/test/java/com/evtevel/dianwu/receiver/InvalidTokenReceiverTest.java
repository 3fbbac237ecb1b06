/*
 * Checks that InvalidTokenReceiver, once registered on the app-local broadcast bus for the
 * invalid-token action, passes each matching broadcast to its listener as an UpdateUI call with
 * type 0 and a null object. The listener writes each call as "type:object", so the whole call
 * history can be compared as one string.
 */
package com.evtevel.dianwu.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvalidTokenReceiverTest {
    @Test
    public void forwardsTheInvalidTokenBroadcastAsUpdateUI() {
        final List<String> calls = new ArrayList<>();
        InvalidTokenReceiver receiver = new InvalidTokenReceiver();
        receiver.setmListener(new BroadcastReveiveUpdateUIListener() {
            @Override
            public void UpdateUI(int type, Object object) {
                calls.add(type + ":" + object);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.evtevel.dianwu.invalidtoken"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evtevel.dianwu.invalidtoken"));
        // LocalBroadcastManager delivers a sendBroadcast through a handler on the main looper, so
        // the queue must be drained before the listener has run.
        shadowOf(Looper.getMainLooper()).idle();
        // A list with exactly one entry proves a single delivery; "0:null" is type 0 joined with a
        // null object.
        assertEquals("[0:null]", calls.toString());
    }
}
