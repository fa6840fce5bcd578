/*
 * Static facade that forwards timer, push and heartbeat commands to the scheduler, push controller
 * and heart-frequency singletons. Scheduler and heartbeat calls are skipped when that singleton's
 * getInstance returns null, while push calls are made without a check. The application field is
 * set by setApplication and is not read in this file.
 */
package com.alibaba.tcms.delegate;

import android.app.Application;

import com.alibaba.tcms.PushController;
import com.alibaba.tcms.TcmsScheduler;
import com.alibaba.tcms.heartbeat.HeartFrequencyManager;
import com.alibaba.tcms.util.TcmsLog;

public final class TcmsDelegate {

    public static final String TAG = "TCMStaticDelegate";
    public static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void startTimers() {
        TcmsScheduler scheduler = TcmsScheduler.getInstance();
        if (scheduler != null) {
            scheduler.start();
        }
    }

    public static void stopTimers() {
        TcmsScheduler scheduler = TcmsScheduler.getInstance();
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    /**
     * Always 0 here, because PowerHelper.getStatus returns a constant.
     */
    public static int getStatus() {
        return PowerHelper.getInstance().getStatus();
    }

    public static void stopPush() {
        PushController.getInstance().stop();
    }

    public static void setPushMode(int mode) {
        PushController.getInstance().setMode(mode);
    }

    public static void resetRtcWakeup() {
        TcmsScheduler scheduler = TcmsScheduler.getInstance();
        if (scheduler != null) {
            scheduler.resetRtcWakeup();
            TcmsLog.info(TAG, "call resetRTCWakeup");
        }
    }

    /**
     * Resets the RTC wakeup the same way resetRtcWakeup does, then gives the alarm action and
     * duration to the heartbeat manager as its new interval. The heartbeat step still runs when no
     * scheduler exists.
     */
    public static void handleAlarm(String action, int duration) {
        TcmsScheduler scheduler = TcmsScheduler.getInstance();
        if (scheduler != null) {
            scheduler.resetRtcWakeup();
            TcmsLog.info(TAG, "call resetRTCWakeup");
        }
        if (HeartFrequencyManager.getInstance() != null) {
            HeartFrequencyManager.getInstance().setHeartInterval(action, duration);
        }
    }
}
