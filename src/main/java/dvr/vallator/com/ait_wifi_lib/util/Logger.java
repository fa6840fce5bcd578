/*
 * Static helpers over android.util.Log: one-argument methods use the fixed tag "dvr", two-argument
 * ones the caller's tag. d, debug and logMessage log at debug level, a and info at info level, and
 * trace at verbose.
 */
package dvr.vallator.com.ait_wifi_lib.util;

import android.util.Log;

/**
 * Log output of the camera library and the device screens, under one tag.
 */
public class Logger {
    private static final String TAG = "dvr";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always gets a non-null
        // string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void a(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
