package com.dramedor.auto.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id, storage state, app version and object names for uploads.
 */
public class SystemUtils {

    /**
     * The phone's IMEI; where the system does not give it out, the Android id, and else an id made
     * once and kept in the settings.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId2(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = (String) PreferenceUtils.getValue(context, "device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.putValue(context, "device_id", id);
            }
        }
        return id;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space of the external storage in MB, 0 when it is not mounted.
     */
    public static long getAvailableStorageMb() {
        if (!isSdCardMounted()) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes() / (1024L * 1024L);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Compares dotted version strings field by field as integers; missing fields count as 0, so
     * 1.10 ranks above 1.9. A non-numeric field throws NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); ++i) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * An object name unique per upload: userId_time_random[_tag].ext
     */
    public static String buildFileName(String userId, String tag, String ext) {
        StringBuilder sb = new StringBuilder();
        sb.append(userId).append('_').append(System.currentTimeMillis()).append('_')
                .append(UUID.randomUUID().toString().substring(0, 8));
        if (!TextUtils.isEmpty(tag)) {
            sb.append('_').append(tag);
        }
        return sb.append('.').append(ext).toString();
    }
}
