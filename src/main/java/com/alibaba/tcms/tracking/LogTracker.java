/*
 * Singleton that turns tracking events into text records and appends them to log files on one
 * background thread, optionally pushing a record to the server at once. init must run first: it
 * creates the single-thread executor, takes the config from TrackingManager and initializes
 * LogFileManager; before init, or after shutdown, writeLog drops events. The info and warn methods
 * convert their arguments and funnel into writeLog with level 2 or 1. zipAndUpload later
 * compresses the files of both levels and hands them to LogFileManager for upload.
 */
package com.alibaba.tcms.tracking;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.tcms.TcmsClient;
import com.alibaba.tcms.client.ClientUtil;
import com.alibaba.tcms.tracking.upload.LogFileManager;
import com.alibaba.tcms.util.DeviceInfo2;
import com.alibaba.wxlib.log.AndroidLogger;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LogTracker {
    private static final String TAG = "g";
    /**
     * Created lazily by getInstance; the synchronized modifier keeps two threads from each
     * creating one.
     */
    private static LogTracker INSTANCE;
    private LogConfig config;
    private Context context;
    private ExecutorService executor;
    /**
     * When true, every record is also echoed through AndroidLogger.debug on the worker thread.
     */
    private boolean debugEnabled;

    public static synchronized LogTracker getInstance() {
        if (INSTANCE == null)
            INSTANCE = new LogTracker();
        return INSTANCE;
    }

    private LogTracker() {

    }

    public void init(Context context) {
        this.context = context;
        // A single worker thread means records are formatted and appended one at a time, in the
        // order they were submitted.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "log_track");
            }
        });
        config = TrackingManager.getInstance().getConfig();
        LogFileManager.getInstance().init(context);
    }

    public void shutdown() {
        if (executor != null)
            executor.shutdown();
        // After shutdown, events are dropped; pending tasks still run with the config they captured.
        config = null;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void infoWithArgs(String moduleName, int moduleId, Object args1, Object args2, Object args3) {
        // Null arguments stay null instead of becoming the string "null".
        String p1 = args1 == null ? null : args1.toString();
        String p2 = args2 == null ? null : args2.toString();
        String p3 = args3 == null ? null : args3.toString();

        // moduleId becomes the event key as a decimal string (42 gives "42"), moduleName fills the
        // first argument slot and args1 to args3 shift into slots two to four; level 2 marks info
        // records.
        writeLog(2, "" + moduleId, moduleName, p1, p2, p3, null, null, false, null);
    }

    public void infoProperties(String eventKey, Properties props) {
        writeLog(2, eventKey, null, null, null, null, props, null, false, null);
    }

    public void infoProperties(String eventKey, Properties props, boolean upload) {
        writeLog(2, eventKey, null, null, null, null, props, null, upload, null);
    }

    public void infoMessage(String moduleName, int moduleId, String message) {
        writeLog(2, "" + moduleId, moduleName, null, null, null, null, message, false, null);
    }

    public void warnWithArgs(String moduleName, int moduleId, Object args1, Object args2, Object args3) {
        String p1 = args1 == null ? null : args1.toString();
        String p2 = args2 == null ? null : args2.toString();
        String p3 = args3 == null ? null : args3.toString();
        // Level 1 marks warning records.
        writeLog(1, "" + moduleId, moduleName, p1, p2, p3, null, null, false, null);
    }

    public void warnMessage(String moduleName, int moduleId, String message) {
        writeLog(1, "" + moduleId, moduleName, null, null, null, null, message, false, null);
    }

    public void warnProperties(String eventKey, Properties props) {
        // Defaults to no immediate upload.
        warnProperties(eventKey, props, false);
    }

    public void warnProperties(String eventKey, Properties props, boolean upload) {
        writeLog(1, eventKey, null, null, null, null, props, null, upload, null);
    }

    /**
     * 写入日志
     */
    public void writeLog(final int level, final String eventKey, final String args1, final String args2, final String args3, final String args4,
                         Properties props, String extraInfo, final boolean upLoad, final String userNick) {
        // Thread and process ids are read on the caller's thread before the hand-off, so they
        // identify the caller, not the log_track thread.
        long threadId = Thread.currentThread().getId();
        long pid = Process.myPid();
        // A Properties passed in is changed in place: the tid, pid and model keys are added,
        // replacing any existing values under those keys.
        final Properties extras = props == null ? new Properties() : props;
        extras.put("tid", "" + threadId);
        extras.put("pid", "" + pid);
        String device = DeviceInfo2.getBrand() + " " + DeviceInfo2.getModel();
        extras.put("model", device);

        //异步写入日志
        boolean shutdown = executor == null || executor.isShutdown();
        boolean terminated = executor == null || executor.isTerminated();
        // A null executor means init has not run; either way the event is dropped without being
        // queued.
        if (shutdown || terminated) {
            return;
        }
        // Snapshot taken on the calling thread so the task does not read the field later.
        final LogConfig loggedConfig = config;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // config is read when the event was logged, not when the task runs.
                LogRecord record = new LogRecord(loggedConfig, eventKey, args1, args2, args3, args4, extras, extraInfo, userNick);
                final String logText = record.toString();
                if (debugEnabled) {
                    AndroidLogger.debug(TAG, logText);
                }
                // The level is passed through unchanged; zipAndUpload later zips levels 1 and 2
                // separately.
                LogFileManager.getInstance().appendLog(logText, level);
                //立即上报
                if (upLoad) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String clientId = ClientUtil.getClientId(context, context.getPackageName());
                            // Without a client id the record is kept only in the file.
                            if (TextUtils.isEmpty(clientId)) {
                                return;
                            }
                            TcmsClient.getInstance().uploadLog(clientId, logText);
                        }
                    })).start();
                }
            }
        });
    }

    public void zipAndUpload() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                File logDir = LogFileManager.getInstance().getLogDir();
                LogFileManager.getInstance().zipLogs(logDir, 1, true);
                LogFileManager.getInstance().zipLogs(logDir, 2, true);
                hasPendingUpload();
            }
        })).start();
    }

    public boolean hasPendingUpload() {
        // Each call runs LogFileManager.uploadLogs and returns its boolean result.
        return LogFileManager.getInstance().uploadLogs();
    }

}
