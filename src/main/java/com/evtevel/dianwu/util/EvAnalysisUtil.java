/*
 * Each method writes one info line under the same tag through EvLog and then returns. The Context
 * argument is never read and nothing is kept between calls, so beginPage and endPage need no
 * pairing and any call order works.
 */
package com.evtevel.dianwu.util;

import android.content.Context;

import com.lanverix.commonlib.util.EvLog;

import java.util.Map;
import java.util.Properties;

/**
 * Usage analytics: pages and events are written to the log; no outside service is reached.
 */
public class EvAnalysisUtil {
    private static final String TAG = "EvAnalysisUtil";

    public static void initializeForAnalysis(Context context, boolean debug) {
        EvLog.i(TAG, "initialize debug=" + debug);
    }

    public static void beginPage(Context context, String page) {
        EvLog.i(TAG, "beginPage " + page);
    }

    public static void endPage(Context context, String page) {
        EvLog.i(TAG, "endPage " + page);
    }

    public static void event(Context context, String eventId, Properties properties) {
        // The properties and maps are joined by string concatenation, so the log shows their
        // toString form, and a null shows as "null".
        EvLog.i(TAG, "event " + eventId + " " + properties);
    }

    public static void eventID(Context context, String eventId, Map<String, Object> params) {
        EvLog.i(TAG, "eventID " + eventId + " " + params);
    }

    public static void eventType(Context context, String eventType, Map<String, Object> params) {
        EvLog.i(TAG, "eventType " + eventType + " " + params);
    }
}
