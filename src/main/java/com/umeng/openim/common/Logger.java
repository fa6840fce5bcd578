package com.umeng.openim.common;

import android.util.Log;

/** The launch statistics' log, on Android's log. */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
