/*
 * Implements LogSink by forwarding every record to the LogTracker singleton, once init has
 * prepared the shared tracking state. init must run first. It fills TrackingManager's config with
 * the package, version and communication type, and with the app id when the app-info fetch
 * succeeds, then initialises LogTracker. Immediate records go to LogTracker.writeLog with log type
 * 1. Normal and suffixed records use type 2, and async records use the caller's type. Property
 * records go to warnProperties and warning records to infoProperties.
 */
package com.alibaba.tcms.tracking;

import android.content.Context;

import com.alibaba.tcms.AppInfo;
import com.alibaba.tcms.Response2;
import com.alibaba.tcms.TcmsClient;
import com.alibaba.tcms.TcmsCore;
import com.alibaba.tcms.network.NetworkManager;

import java.util.Properties;

public class DefaultTracker implements LogSink{

    private LogFileScheduler session;

    @Override
    public void init(Context context) {
        TrackingManager.getInstance().loadAppInfo(context);
        TrackingManager.getInstance().setCommuType(NetworkManager.getInstance().getCommuType());
        TrackingManager.getInstance().setCommuType(TcmsCore.COMMU_TYPE);

        Response2<AppInfo> response = TcmsClient.getInstance().fetchAppInfo(context);
        // When the fetch fails, the app id stays unset, and LogTrackFileManager.zipLogFiles then
        // puts a random UUID into archive names.
        if (response.isSuccess()) {
            String appId = response.getData().appId;
            TrackingManager.getInstance().setAppId(appId);
        }

        LogTracker.getInstance().init(context);
        LogTracker.getInstance().setDebugEnabled(true);

        session = LogFileScheduler.getInstance(context);
    }

    @Override
    public void flush() {
        LogTracker.getInstance().shutdown();
    }

    @Override
    public void recordProperties(String identifier, Properties properties,
                                 boolean immediately) {
        LogTracker.getInstance().warnProperties(identifier, properties, immediately);
    }

    @Override
    public void recordProperties(String identifier, Properties properties) {
        // The two-argument form defaults immediately to false.
        recordProperties(identifier, properties, false);
    }

    @Override
    public void trackImmediate(String logger, String detail, String module,
                               String action, String args, Properties properties,
                               boolean useStandardParams, String url) {
        // Log type 1 marks immediate records; the suffix is null because only trackWithSuffix
        // supplies one.
        LogTracker.getInstance().writeLog(1,
                logger, detail, module, action, args, properties, null,
                useStandardParams, url);
    }

    @Override
    public void recordWarning(String warnId, Properties properties) {
        LogTracker.getInstance().infoProperties(warnId, properties);
    }

    @Override
    public void recordWarning(String warnId, Properties properties, boolean immediately) {
        LogTracker.getInstance().infoProperties(warnId, properties, immediately);
    }

    @Override
    public void trackNormal(String logger, String detail, String module,
                            String action, String args, Properties properties,
                            boolean useStandardParams) {
        // Normal records are type 2 with no URL, sharing trackAsync's path to writeLog.
        trackAsync(2, logger, detail, module, action,
                args, properties, useStandardParams, null);
    }

    @Override
    public void trackAsync(int logType, String logger, String detail,
                           String module, String action, String args,
                           Properties properties, boolean useStandardParams, String url) {
        LogTracker.getInstance().writeLog(logType,
                logger, detail, module, action, args, properties, null,
                useStandardParams, url);
    }

    @Override
    public void trackWithSuffix(String logger, String detail, String module,
                                String action, String args, Properties properties,
                                String suffix, boolean useStandardParams) {
        // This is the same type-2 write as trackNormal, but it passes the caller's suffix and
        // never a URL.
        LogTracker.getInstance().writeLog(2, logger,
                detail, module, action, args, properties, suffix,
                useStandardParams, null);
    }
}
