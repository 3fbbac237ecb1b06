/*
 * Callback through which InvalidTokenReceiver reports an int type and an object.
 */
package com.evtevel.dianwu.receiver;

public interface BroadcastReveiveUpdateUIListener {
    void UpdateUI(int type,Object object);
}
