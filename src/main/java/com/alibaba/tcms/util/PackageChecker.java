/*
 * Answers two questions about another package through the PackageManager. The first is whether the
 * package is installed at all. The second is whether it declares a service whose class name equals
 * this library's TCMSService. A package that is not installed gives false rather than an
 * exception.
 */
package com.alibaba.tcms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alibaba.tcms.service.TCMSService;

import java.util.List;

public class PackageChecker {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean hasTcmsService(Context context, String packageName) {
        boolean result = false;

        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent();
            // Combines the other package's name with this library's service class name, so the
            // check matches only apps that declare the same class path.
            final ComponentName componentName = new ComponentName(packageName,
                    TCMSService.class.getName());
            intent.setComponent(componentName);
            List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
            // An empty or null result means no matching service is declared; a non-null first
            // entry is enough to report true.
            if (list == null || list.isEmpty()) {
                return false;
            }
            ResolveInfo resolveInfo = list.get(0);
            if (resolveInfo != null) {
                return true;
            }
        } catch (Exception ex) {
            // Any exception during the query counts as no service.
            result = false;
        }

        return result;
    }

}
