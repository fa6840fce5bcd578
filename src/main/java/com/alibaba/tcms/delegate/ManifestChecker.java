/*
 * Runs its checks only in debuggable builds. It first compares the library version with the
 * version the caller expects, and throws an Error on a mismatch. After that it checks the app's
 * manifest: the application icon, then the TCMSService and MonitorActivity entries read through
 * the PackageManager. Each required setting that is missing or different causes a RuntimeException
 * that names the attribute to fix. Because the version check comes first, a mismatch stops before
 * any manifest lookup.
 */
package com.alibaba.tcms.delegate;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.alibaba.tcms.service.MonitorActivity;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.util.SysUtil;

public final class ManifestChecker {

    public final static void checkLibraryVersion(String targetVersion) {

        // In non-debuggable builds this method returns without checking anything.
        if (SysUtil.isDebuggable()) {
            String libVersion = "1.9.5";

            // Throwing Error rather than an Exception subclass means catch (Exception) handlers do
            // not swallow the mismatch.
            if (!libVersion.equals(targetVersion)) {
                throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:"
                        + libVersion + ", 请获取目标版本:" + targetVersion);
            }

            // Relies on SysUtil.appContext already being set; a null context would fail at the
            // first call made on it.
            checkManifest(SysUtil.appContext);

        }
    }

    private static void checkManifest(Context context) {

        // An icon resource id of 0 means the application declares no icon.
        if (context.getApplicationInfo().icon == 0) {
            throw new RuntimeException("plesase set application icon!!!");
        }

        ComponentName comp = new ComponentName(context, TCMSService.class);
        try {
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(comp, PackageManager.GET_META_DATA);
            if (serviceInfo == null) {
                throw new RuntimeException("请在AndroidManifest.xml中增加TcmsService配置");
            }

            if (!serviceInfo.exported) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置TcmsService : android:exported=\"true\"");
            }

            // The process name is matched by substring, so any process whose name contains
            // ':TcmsService' passes, e.g. 'com.example.app:TcmsService'.
            if (!serviceInfo.processName.contains(":TcmsService")) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置TcmsService : android:process=\":TcmsService\"");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A component the PackageManager cannot find gets the same message as a null
            // ServiceInfo.
            throw new RuntimeException("请在AndroidManifest.xml中增加TcmsService配置");

        }

        ComponentName comMonitor = new ComponentName(context, MonitorActivity.class);
        try {
            ActivityInfo activityInfo = context.getPackageManager().
                    getActivityInfo(comMonitor, PackageManager.GET_META_DATA);
            if (activityInfo == null) {
                throw new RuntimeException("请在AndroidManifest.xml中增加MonitorActibity配置");
            }

            if (!activityInfo.exported) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:exported=\"true\"");
            }

            if (!activityInfo.processName.contains(":TcmsService")) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:process=\":TcmsService\"");
            }

            // The activity must be singleInstance and use the system Theme.Translucent; the theme
            // is compared by resource id, so a custom theme derived from it still fails.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:launchMode=\"singleInstance\"");
            }

            if (activityInfo.theme != android.R.style.Theme_Translucent) {
                throw new RuntimeException("请在AndroidManifest.xml中正确配置MonitorActivity : android:theme=\"@android:style/Theme.Translucent\"");
            }

        } catch (PackageManager.NameNotFoundException e) {
            String message = "packageName=" + context.getPackageName()
                    + " class=" + MonitorActivity.class.getName();
        }
    }
}
