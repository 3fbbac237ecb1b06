/*
 * Broadcast receiver that treats every broadcast it receives as an invalid-token signal: it logs
 * the broadcast and, if a listener has been set, calls its UpdateUI with type 0 and a null object.
 */
package com.evtevel.dianwu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanverix.commonlib.util.EvLog;

public class InvalidTokenReceiver extends BroadcastReceiver{

    BroadcastReveiveUpdateUIListener mListener;

    public void setmListener(BroadcastReveiveUpdateUIListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EvLog.e("BroadcastReceiver", "无效的Token，返回登录界面");
        if(mListener!=null){
            mListener.UpdateUI(0,null);
        }
    }
}
