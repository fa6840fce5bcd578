/*
 * Holds the package name, version name and key pair, and writes them with the OS release and
 * device model into a JSON header. collectDeviceInfo and setAppKeyAndSecret must run before
 * writeHeader, or those keys go missing, since JSONObject.put with a null value removes the key.
 */
package com.umeng.openim.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.umeng.openim.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The device and app description sent as the header of each statistics request. */
public class DeviceInfoCollector {

    private String packageName;
    private String appVersion;
    private String appKey;
    private String appSecret;

    /** Collects the app's package and version (the extra names are not used). */
    public void collectDeviceInfo(Context context, String[] extra) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info the version stays null, so writeHeader leaves app_version out.
            appVersion = null;
        }
    }

    public void setAppKeyAndSecret(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void writeHeader(JSONObject header) throws JSONException {
        header.put("appkey", appKey);
        // The secret goes out only when it is non-null and non-empty; appkey is written whatever
        // its value.
        if (!StringUtils.isEmpty(appSecret)) {
            header.put("app_secret", appSecret);
        }
        header.put("package_name", packageName);
        header.put("app_version", appVersion);
        header.put("os", "Android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("device_model", Build.MODEL);
    }
}
