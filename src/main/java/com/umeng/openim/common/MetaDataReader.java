/*
 * Looks up values in the manifest's application meta-data by name, three of them under fixed
 * names. It also makes a random device id on the first call, which later calls read back from a
 * private preferences file.
 */
package com.umeng.openim.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/** Reads the keys from the manifest's application meta-data, and the device's id. */
public class MetaDataReader {

    /** The application meta-data value of the name, or null. */
    public static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing bundle or name gives null rather than the text "null" that String.valueOf
            // would produce.
            if (metaData == null || metaData.get(name) == null) {
                return null;
            }
            // Values that are not strings are turned to text and whitespace is trimmed: a
            // meta-data integer 12345 comes back as "12345".
            return String.valueOf(metaData.get(name)).trim();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String readUmengKey(Context context) {
        return readMetaData(context, "UMENG_APPKEY");
    }

    public static String readAppKey(Context context) {
        return readMetaData(context, "OPENIM_APPKEY");
    }

    public static String readAppSecret(Context context) {
        return readMetaData(context, "OPENIM_APPSECRET");
    }

    /** The device's unique id: made once and kept in the app's preferences. */
    public static synchronized String getUtdid(Context context) {
        // The method is synchronized so two threads can't each make and store a different id on
        // first use.
        SharedPreferences prefs = context.getSharedPreferences("umeng_openim_device", Context.MODE_PRIVATE);
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            // A random UUID with its dashes removed, so 32 hex characters.
            utdid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString("utdid", utdid).commit();
        }
        return utdid;
    }
}
