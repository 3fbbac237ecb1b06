/*
 * Thin wrappers over android.util.Log. Each message goes through String.valueOf, so a null message
 * is logged as the text null, because Log rejects a null message.
 */
package com.lanverix.commonlib.util;

import android.util.Log;

/**
 * Log helpers; the one-argument forms log under the tag "EvLog".
 */
public class EvLog {
    private static final String TAG = "EvLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Verbose trace.
     */
    public static void vTrim(String tag, String msg) {
        // Trimming drops leading and trailing whitespace, line breaks included.
        Log.v(tag, String.valueOf(msg).trim());
    }

    /**
     * Reports a broken assumption without stopping the app.
     */
    public static void assertMsg(String tag, String msg) {
        // This logs at error level with an ASSERT: prefix so it shows in error filters; nothing is
        // thrown.
        Log.e(tag, "ASSERT: " + msg);
    }

    /**
     * Logs the caller's stack.
     */
    public static void printStackTrace() {
        // The new Throwable records the stack at this point; its top frame is this method, with
        // the caller just below it.
        Log.e(TAG, Log.getStackTraceString(new Throwable()));
    }
}
