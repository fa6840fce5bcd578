/*
 * Static wrappers around android.util.Log that drop every message while the shared enabled flag is
 * false. Five methods write under the fixed tag, and the WithTag variants take their tag from the
 * caller.
 */
package org.m4m.controls;

import android.util.Log;

public class DebugLog {
    /**
     * This flag is public and mutable, so any caller can silence every method here at once. It is
     * read on each call, so a change applies to the next message.
     */
    public static boolean enabled = true;

    private final static String TAG = "vallator";

    public static void info(String message) {

        if (enabled)
            Log.i(TAG, message);

    }

    public static void debug(String message) {

        if (enabled)
            Log.d(TAG, message);

    }

    /**
     * The exception goes to Log.e, which writes its stack trace after the message.
     */
    public static void error(String message, Exception e) {
        if (enabled)
            Log.e(TAG, message, e);
    }

    public static void errorMessage(String message) {
        if (enabled)
            Log.e(TAG, message);
    }

    public static void verbose(String message) {
        if (enabled)
            Log.v(TAG, message);
    }


    public static void infoWithTag(String tag, String message) {

        if (enabled)
            Log.i(tag, message);

    }

    public static void debugWithTag(String tag, String message) {

        if (enabled)
            Log.i(tag, message);

    }

    public static void infoWithTagAlt(String tag, String message) {
        if (enabled)
            Log.i(tag, message);
    }

    public static void infoWithTagAlt2(String tag, String message) {
        if (enabled)
            Log.i(tag, message);
    }


    public static void warnWithTag(String tag, String message) {

        if (enabled)
            Log.w(tag, message);

    }
}
