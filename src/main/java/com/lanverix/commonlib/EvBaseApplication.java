package com.lanverix.commonlib;

import android.app.Application;

/**
 * Base application: keeps the running instance for the library's static helpers.
 */
public class EvBaseApplication extends Application {
    public static EvBaseApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    /**
     * Sets up third-party libraries; the app overrides it and calls it once they may run.
     */
    public void initializeThirdLib() {
    }
}
