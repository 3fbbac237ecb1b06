package com.lanverix.commonlib;

import android.content.Context;

/**
 * The application context for code that has no context of its own.
 */
public class EvAppContext {
    public static Context getAppContext() {
        return EvBaseApplication.mApplication;
    }
}
