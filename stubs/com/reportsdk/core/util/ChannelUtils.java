// Stand-in for the report SDK's (com.reportsdk) channel helper, called by com.report.helper.ReportHelper; no registry serves the SDK.
package com.reportsdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Plain: the app's distribution channel is its application meta-data REPORT_CHANNEL (null when none). */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("REPORT_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
