/*
 * Static logging facade: each leveled call except verbose first hands the message to LogDispatcher
 * with forward=false, so it reaches the in-memory sink and the listener but never the file sink.
 * The message goes to logcat only when the static threshold allows it and the message is
 * non-empty. The error paths also report to LogTracker under "EVENT_ERROR" whatever the threshold.
 * setLevel also switches native debug output through CallJNI. captureLogcat separately starts a
 * shell logcat process that writes rotating files into a "logcat" folder and prunes old files
 * beyond ten.
 */
package com.alibaba.wxlib.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.tcms.tracking.LogTracker;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AndroidLogger {

    /**
     * Same value as Log.DEBUG; setLevel turns native debug on at this level or any lower one.
     */
    public static final int DEBUG_LEVEL = 3;
    /**
     * Higher than every android.util.Log priority, so passing it to setLevel suppresses all logcat
     * output from this class.
     */
    public static final int MAX_LEVEL = 255;

    private static final int MAX_LOG_FILES = 10;

    /**
     * Threshold compared as logLevel <= priority, so lower values are more verbose; the default of
     * Log.ERROR (6) lets only the error methods reach logcat.
     */
    private static int logLevel = Log.ERROR;

    /**
     * Example: setLevel(Log.DEBUG) stores 3 and calls setDebug(1); setLevel(Log.INFO) stores 4 and
     * calls setDebug(0).
     */
    public static void setLevel(int level) {
        logLevel = level;
        //修改level，控制底层log显示
        if (logLevel <= DEBUG_LEVEL) {
            CallJNI.setDebug(1);
        } else {
            CallJNI.setDebug(0);
        }
    }
    /**
     * The dispatcher gets the message even when logcat filtering drops it; the return value is
     * Log.d's result, or 0 when suppressed.
     */
    public static int debug(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
        if (logLevel <= Log.DEBUG && !TextUtils.isEmpty(msg)) {
            return Log.d(tag, msg);
        } else {
            return 0;
        }
    }

    public static int debug(String tag, String msg, Throwable t) {
        // t must be non-null; the dispatcher gets the combined text, while logcat gets the
        // original msg plus the stack trace, and emptiness is checked on msg alone.
        String m = msg + " " + t.getMessage();
        LogDispatcher.debug(tag, m, false);
        if (logLevel <= Log.DEBUG && !TextUtils.isEmpty(msg)) {
            return Log.d(tag, msg, t);
        } else {
            return 0;
        }
    }

    public static int error(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
        // The tracker receives every error message regardless of logLevel.
        LogTracker.getInstance().infoMessage("EVENT_ERROR", 2, msg);
        if (logLevel <= Log.ERROR && !TextUtils.isEmpty(msg)) {
            return Log.e(tag, msg);
        } else {
            return 0;
        }
    }

    public static int error(String tag, Throwable t) {
        // The "" + prefix turns a null message into the text "null" so the dispatcher does not
        // drop it; because errorWithStack then sees an empty msg, this overload never writes to
        // logcat and only the tracker gets the stack.
        LogDispatcher.debug(tag, "" + t.getMessage(), false);
        return errorWithStack(tag, "", t);
    }

    /**
     * Builds "msg " followed by the full printed stack trace (for example "load
     * java.io.IOException: x" and then the frames) and sends that text to the tracker.
     */
    public static int errorWithStack(String tag, String msg, Throwable t) {
        String m = msg + " " + t.getMessage();
        LogDispatcher.debug(tag, m, false);

        String stackStr = null;
        StringWriter sw = null;
        PrintWriter pw;

        try {
            sw = new StringWriter();

            if (!TextUtils.isEmpty(msg)) {
                sw.write(msg + " ");
            }

            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            stackStr = sw.toString();
            LogTracker.getInstance().infoMessage("EVENT_ERROR", 2, stackStr);
        } catch (Exception e) {
            Log.e("crashHandler", e.getMessage());
        } finally {
            try {
                sw.close();
            } catch (IOException e) {
            }
        }

        // An empty msg skips logcat even though the stack was already reported to the tracker.
        if (logLevel <= Log.ERROR && !TextUtils.isEmpty(msg)) {
            return Log.e(tag, msg, t);
        } else {
            return 0;
        }
    }

    public static int info(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
        if (logLevel <= Log.INFO && !TextUtils.isEmpty(msg)) {
            return Log.i(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * Verbose messages bypass LogDispatcher entirely and only ever go to logcat.
     */
    public static int verbose(String tag, String msg) {
        if (logLevel <= Log.VERBOSE && !TextUtils.isEmpty(msg)) {
            return Log.v(tag, msg);
        } else {
            return 0;
        }
    }

    public static int warn(String tag, String msg, Throwable t) {
        LogDispatcher.debug(tag, msg, false);
        if (logLevel <= Log.WARN && !TextUtils.isEmpty(msg)) {
            return Log.w(tag, msg, t);
        } else {
            return 0;
        }
    }

    public static int warn(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
        if (logLevel <= Log.WARN && !TextUtils.isEmpty(msg)) {
            return Log.w(tag, msg);
        } else {
            return 0;
        }
    }

    public static int warn(String tag, Throwable t) {
        // If the throwable has no message, the dispatcher drops the entry, but logcat still logs
        // the throwable because no emptiness check applies here.
        LogDispatcher.debug(tag, t.getMessage(), false);
        if (logLevel <= Log.WARN) {
            return Log.w(tag, t);
        } else {
            return 0;
        }
    }

    /**
     * 收集logcat输出到外部存储的WXIM_CACHE/logcat目录下，无外部存储时写到应用files/logcat目录下
     */
    private static String[] captureLogcat(Context context, boolean fullMode) {
        // Uses WXIM_CACHE/logcat on mounted external storage, otherwise the app's files/logcat
        // directory.
        File folder = null;
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            File sdPath = Environment.getExternalStorageDirectory();
            String cache = sdPath.getAbsolutePath() + "/WXIM_CACHE";
            File cacheFolder = new File(cache);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdir();
            }
            String path = cacheFolder.getAbsolutePath() + File.separator + "logcat";
            folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            String logs = context.getFilesDir().getAbsolutePath() + File.separator + "logcat";
            folder = new File(logs);
            if (!folder.exists()) {
                folder.mkdir();
            }
        }

        String lineLimitOption = " ";
        if (!fullMode) {
            // Without full mode, -t 10000 makes logcat dump only the last 10000 lines and exit, so
            // the process can be waited for.
            lineLimitOption = " -t 10000 ";
        }


            // Running through sh -c lets the single command string below be split by the shell.
            List<String> progs = new ArrayList<String>();
            progs.add("sh");
            progs.add("-c");

        // Second-resolution timestamp used as the output file name.
        SimpleDateFormat nameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileSuffix = nameDateFormat.format(new Date(System.currentTimeMillis()));
        if (folder != null) {
            File[] oldLogs = folder.listFiles();
            if (oldLogs != null) {
                // Pruning runs only above ten files: after sorting oldest first, the first
                // length-10 entries are deleted, so 13 existing files lose their 3 oldest.
                if (oldLogs.length > MAX_LOG_FILES) {
                    sortFilesByTime(oldLogs);
                    for (int i = 0; i < oldLogs.length - MAX_LOG_FILES; i++) {
                        if (oldLogs[i] != null) {
                            oldLogs[i].delete();
                        }
                    }
                }
            }
            // -f writes to the timestamped file, -s *:* selects all tags, and -r 2048 with -n 10
            // rotates at 2048 KB and keeps up to 10 rotated files.
            progs.add(String.format("logcat " + lineLimitOption + "-f " + folder.getPath() + System.getProperty("file.separator") + "%s"
                    + " -v threadtime  -s *:*" + " -n 10 -r 2048", fileSuffix));
        }



        try {
            Process logcatProc = new ProcessBuilder(progs).start();
            // In full mode the process is left running, so it keeps streaming logcat into the file
            // in the background.
            if (!fullMode){
                logcatProc.waitFor();
            }
        } catch (IOException e) {
            Log.e("DEBUG", e.getMessage());
            return null;
        } catch (InterruptedException e) {
            Log.e("DEBUG", e.getMessage());
            return null;
        }
        // Returns the folder path and file name, or null if starting or waiting on the process
        // failed.
        return new String[]{folder.getPath(), fileSuffix};
    }

    public static void captureFullLogcat(Context context) {
        // The result is discarded; the full-mode logcat process keeps running after this returns.
        captureLogcat(context, true);
    }

    /**
     * Bubble sort into ascending lastModified order; pairs containing a null are left as they are.
     */
    private static void sortFilesByTime(File[] files) {
        for (int i = 0; i < files.length; i++) {
            for (int j = files.length - 1; j > i; j--) {
                if (files[j] == null || files[j - 1] == null) {
                    continue;
                }
                if (isBefore(files[j], files[j - 1])) {
                    File temp = files[j];
                    files[j] = files[j - 1];
                    files[j - 1] = temp;
                }
            }
        }
    }

    /**
     * Strictly earlier only, so files with equal timestamps are never swapped.
     */
    private static boolean isBefore(File former, File latter) {
        if (former.lastModified() < latter.lastModified()) {
            return true;
        } else {
            return false;
        }
    }
}
