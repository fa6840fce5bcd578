/*
 * Reads and writes string and boolean values in the app's default shared preferences. Every write
 * goes through edit().commit(), so the value is stored before the call returns. putString,
 * put(String), putValue and get, getValue, getPreference, getString are plain aliases of one
 * string write and one string read, with the caller's default returned when the key is absent.
 */
package dvr.vallator.com.ait_wifi_lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Camera and Wi-Fi state kept in the app's default shared preferences (wifi_ssid, wifi_gateway,
 * c_model, product_info, ...).
 */
public class Preferences {

    /**
     * Prefers the application context and falls back to the given context when
     * getApplicationContext() returns null.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously; its boolean result is ignored, so a failed write goes
        // unreported.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getValue(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String getPreference(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
