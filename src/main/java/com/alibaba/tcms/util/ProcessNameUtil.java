/*
 * Finds process names for the calling app. One method defers to SysUtil. The other uses the
 * process declared for the package's ACTION_MAIN activity, and falls back to the package name when
 * that gives nothing usable.
 */
package com.alibaba.tcms.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wxlib.util.SysUtil;

public class ProcessNameUtil {
    private static final String TAG = "ProcessUtil";

    public static String getProcessName(Context context) {
        return SysUtil.getProcessName(context);
    }

    public static String getPackageProcessName(Context context) {
        String curProcessName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String packageName = context.getPackageName();
        Log.i(TAG, "current context packageName:" + packageName);
        intent.setPackage(packageName);
        PackageManager pm = context.getPackageManager();
        // The intent is limited to this package, so only one of its own activities can resolve;
        // GET_RESOLVED_FILTER asks for the matching filter along with the activity.
        ResolveInfo info = pm
                .resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
        if (info != null && info.activityInfo != null) {
            curProcessName = info.activityInfo.processName;
        }
        // A null or empty name, or one containing 'system', falls back to the package name, e.g. a
        // resolved 'android.system' becomes 'com.example.app'.
        if (TextUtils.isEmpty(curProcessName)
                || curProcessName.contains("system"))
            curProcessName = context.getPackageName();
        return curProcessName;
    }

}
