package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served by any registry):
 * no analytics service is reached; the calls are written to the log so a run shows what the app
 * would have reported.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        log("event " + eventId + " " + params);
    }

    public static void onEventBegin(Context context, String eventId) {
        log("begin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        log("end " + eventId);
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        }
    }
}
