/*
 * Drives periodic log maintenance with AlarmManager broadcasts caught by two dynamically
 * registered receivers. getInstance creates the singleton once and registers both receivers.
 * schedule() then sets a repeating zip alarm and a repeating upload alarm, and each broadcast
 * posts its work onto the ServiceManager handler. The zip work compresses the LogFileManager log
 * directory for both levels, and the upload work asks LogTracker to upload pending files. cancel()
 * stops both alarms, while unregister() detaches the receivers and clears alarmManager, so cancel
 * must come first.
 */
package com.alibaba.tcms.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.alibaba.tcms.service.ServiceManager;
import com.alibaba.tcms.tracking.upload.LogFileManager;
import com.alibaba.tcms.util.TcmsLog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LogFileScheduler {
    private static final String TAG = "e";
    private static final String UPLOAD_ACTION = "com.alibaba.tcms.LOG_FILE_UPLOAD_ALARM";
    private static final String ZIP_ACTION = "com.alibaba.tcms.LOG_FILE_ZIP_ALARM";
    private PendingIntent uploadAlarm;
    private PendingIntent zipAlarm;
    private AlarmManager alarmManager;
    private UploadReceiver uploadReceiver = new UploadReceiver();
    private ZipReceiver zipReceiver = new ZipReceiver();
    private Context context;
    private static LogFileScheduler instance;

    private LogFileScheduler() {

    }

    /**
     * The Context from the first call is kept for the singleton's lifetime; later calls ignore
     * their argument.
     */
    public synchronized static LogFileScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new LogFileScheduler();
            instance.init(context);
        }
        return instance;
    }

    private void init(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter uploadFilter = new IntentFilter();
        uploadFilter.addAction(UPLOAD_ACTION);
        // instance is already assigned when getInstance calls init, so instance.uploadReceiver is
        // this object's own receiver.
        context.registerReceiver(instance.uploadReceiver, uploadFilter);
        IntentFilter zipFilter = new IntentFilter();
        zipFilter.addAction(ZIP_ACTION);
        context.registerReceiver(instance.zipReceiver, zipFilter);
        LogFileManager.getInstance().init(context);
    }

    public void unregister() {
        if (instance != null) {
            instance.context.getApplicationContext().unregisterReceiver(instance.uploadReceiver);
            instance.context.getApplicationContext().unregisterReceiver(instance.zipReceiver);
            instance.uploadReceiver = null;
            instance.zipReceiver = null;
            instance.alarmManager = null;
        }
    }

    public void schedule() {
        //处理压缩任务
        zipAlarm = PendingIntent.getBroadcast(this.context, 0, new Intent(ZIP_ACTION), 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The start time is yesterday at 00:05:00.000; for example, a call at 14:30 on the 10th
        // gives 00:05 on the 9th. Because that time has already passed, the alarm fires right away
        // and then repeats every 7000000 ms. RTC alarms don't wake a sleeping device.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 7000000, zipAlarm);
        //处理日志上传
        uploadAlarm = PendingIntent.getBroadcast(this.context, 0, new Intent(UPLOAD_ACTION), 0);
        // The first upload broadcast is due now, then every 2 * 60 * 60 * 1000 = 7,200,000 ms,
        // which is two hours.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2 * 60 * 60 * 1000, uploadAlarm);
    }

    public void cancel() {
        // Both the alarm and its PendingIntent are cancelled; an alarm that was never scheduled is
        // skipped.
        if (uploadAlarm != null) {
            alarmManager.cancel(uploadAlarm);
            uploadAlarm.cancel();
        }
        if (zipAlarm != null) {
            alarmManager.cancel(zipAlarm);
            zipAlarm.cancel();
        }
    }

    class ZipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Handler handler = ServiceManager.getInstance().getHandler();
            // With no ServiceManager handler the broadcast is dropped and nothing is zipped.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        TcmsLog.debug(TAG, "----begin to zip log file");
                        File logDir = LogFileManager.getInstance().getLogDir();
                        // 1 and 2 are the same values LogTracker passes to appendLog as levels;
                        // false here differs from zipAndUpload, which passes true.
                        LogFileManager.getInstance().zipLogs(logDir, 1, false);
                        LogFileManager.getInstance().zipLogs(logDir, 2, false);
                    }
                });
            }
        }
    }

    class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            Handler handler = ServiceManager.getInstance().getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TcmsLog.debug(TAG, "----begin to upload log file");
                        // The boolean result is ignored.
                        LogTracker.getInstance().hasPendingUpload();
                    }
                });
            }
        }
    }

}
