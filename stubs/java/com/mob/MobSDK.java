// Stand-in for the MobSDK core of the ShareSDK share and sign-in service (com.mob): keeps the
// application context that the ShareSDK stand-in checks for the WeChat client with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
