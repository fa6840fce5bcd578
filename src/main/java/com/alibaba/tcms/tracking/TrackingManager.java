/*
 * Holds the single LogConfig that tracking code reads, created eagerly in a static field. The
 * setters and loadAppInfo only write its fields, and getConfig returns the live object, not a
 * copy.
 */
package com.alibaba.tcms.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.tcms.network.CommuType;

public class TrackingManager {
    private LogConfig config = new LogConfig();

    private TrackingManager() {
    }

    private static TrackingManager instance = new TrackingManager();

    public static TrackingManager getInstance() {
        return instance;
    }

    public LogConfig getConfig() {
        return config;
    }

    public void setChannel(String channel) {
        config.channel = channel;
    }

    public void setAppId(String appId) {
        config.appId = appId;
    }

    public void loadAppInfo(Context context) {
        config.packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo package_info = null;
        try {
            // A missing package is ignored and leaves versionName as it was, while packageName is
            // already set.
            package_info = pm.getPackageInfo(config.packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        if (package_info != null) {
            config.versionName = package_info.versionName;
        }
    }

    public void setUserId(String userId) {
        config.userId = userId;
    }

    public void setCommuType(CommuType commuType) {
        // Stores the value of getType rather than the CommuType itself; a null argument throws
        // NullPointerException.
        config.commuType = commuType.getType();
    }

}
