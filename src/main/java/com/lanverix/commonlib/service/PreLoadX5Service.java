/*
 * Starts initialization of the QbSdk X5 environment as soon as the service is created. It passes
 * the application context and a callback that only logs when the core and the view finish
 * initializing. onBind returns null, so clients can start this service but cannot bind to it.
 */
package com.lanverix.commonlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanverix.commonlib.util.EvLog;
import com.tencent.smtt.sdk.QbSdk;

public class PreLoadX5Service extends Service {

    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            EvLog.e("onCoreInitFinished");
        }

        @Override
        public void onViewInitFinished(boolean isX5Core) {
            EvLog.e("onViewInitFinished:"+ isX5Core);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        EvLog.e("开始预加载X5内核...");
        initX5();
    }


    private void initX5(){
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }





    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
