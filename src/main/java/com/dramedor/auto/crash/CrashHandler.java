/*
 * Installs itself as the process-wide default uncaught-exception handler and writes one text
 * report per crash under filesDir/crash. It then passes the exception on to whatever handler was
 * installed before it. init must run first: it sets the context that reportDir and saveReport
 * dereference, and until then sendPreviousReports does nothing. The instance is a lazily created
 * singleton. Reports outlive the process and are consumed by a later call to sendPreviousReports,
 * which logs each one and deletes it.
 */
package com.dramedor.auto.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a report of an uncaught exception (device, app version, stack trace) to the app's files
 * folder before the default handler ends the process. There is no crash server, so on the next
 * start sendPreviousReports hands the saved reports to the log and removes them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String DIR_NAME = "crash";
    private static final String SUFFIX = ".log";

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that this handler, which lives as long as the
        // process, holds no activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while saving is caught, so the previously installed handler still gets the
        // exception.
        try {
            saveReport(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "saving the crash report failed", e);
        }
        // With no previous handler the method simply returns; nothing further is done here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private File reportDir() {
        return new File(context.getFilesDir(), DIR_NAME);
    }

    private void saveReport(Thread thread, Throwable ex) throws Exception {
        File dir = reportDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Milliseconds in the name keep two crashes in the same second from overwriting each
        // other; files are named crash_yyyyMMdd_HHmmss_SSS.log.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // When the package lookup fails, an empty version is written so that the report is still
        // saved.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        FileWriter writer = new FileWriter(new File(dir, "crash_" + time + SUFFIX));
        try {
            writer.write("time=" + time + "\n");
            writer.write("version=" + version + "\n");
            writer.write("model=" + Build.MANUFACTURER + " " + Build.MODEL + "\n");
            writer.write("sdk=" + Build.VERSION.SDK_INT + "\n");
            writer.write("thread=" + thread.getName() + "\n");
            writer.write(trace.toString());
        } finally {
            // close also flushes the buffered text; without it the file on disk could stay empty.
            writer.close();
        }
    }

    /**
     * Hands every report saved by an earlier run to the log, then deletes it.
     */
    public void sendPreviousReports() {
        if (context == null) {
            return;
        }
        // listFiles gives null when the folder does not exist, for example when no crash has been
        // saved yet.
        File[] files = reportDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only files ending in the report suffix are read or deleted; anything else in the
            // folder is left alone.
            if (!file.getName().endsWith(SUFFIX)) {
                continue;
            }
            StringBuilder report = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        report.append(line).append('\n');
                    }
                } finally {
                    reader.close();
                }
                Log.e(TAG, "crash report " + file.getName() + "\n" + report);
            } catch (Exception e) {
                Log.e(TAG, "reading " + file.getName() + " failed", e);
            }
            // The file is deleted even when reading it failed, so an unreadable report is not
            // retried on each later call.
            file.delete();
        }
    }
}
