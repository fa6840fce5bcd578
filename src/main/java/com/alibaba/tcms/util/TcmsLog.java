/*
 * Level-filtered logging front end. Most calls hand the message to LogDispatcher and print to
 * logcat only when the static level allows it; verbose goes to logcat alone. Errors are also sent
 * to LogTracker as EVENT_ERROR events, with the full stack trace for throwables. setLevel keeps
 * AndroidLogger and the native debug flag in step with the Java threshold. collectLogs starts a
 * logcat process that writes rotating timestamped files into a log folder. Before that, it deletes
 * the oldest files beyond ten.
 */
package com.alibaba.tcms.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.tracking.LogManager;
import com.alibaba.tcms.tracking.LogTracker;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.AndroidLogger;
import com.alibaba.wxlib.log.LogDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TcmsLog {

	public final static int LEVEL_MAX = 0xFF;
	public final static int LEVEL_DEBUG = 0x03;

    private static final int MAX_LOG_FILES = 10;

	/**
	 * Threshold compared with android.util.Log priorities, where VERBOSE is lowest and ERROR
	 * highest. A call prints when logLevel <= its priority, so setLevel(Log.DEBUG) lets debug,
	 * info, warn and error through but not verbose. The default prints only errors.
	 */
	private static int logLevel = Log.ERROR;
	
	public static void setLevel(int level) {
		logLevel = level;

        // Pushes the same threshold to AndroidLogger so both loggers filter alike.
        AndroidLogger.setLevel(logLevel);
        try {
            // Native debug output is on for DEBUG or lower and off otherwise; catching Throwable
            // also covers errors such as UnsatisfiedLinkError from the native call.
            if (logLevel <= Log.DEBUG) {
                CallJNI.setDebug(1);
            } else {
                CallJNI.setDebug(0);
            }
        } catch (Throwable t) {
			Log.w("PushLog", "TCMPush.setDebug error." ,t);
        }
    }

	public static int debug(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
		// Null or empty messages are never printed, but the dispatcher still receives them.
		if(logLevel <= Log.DEBUG && !TextUtils.isEmpty(msg)){
			return Log.d(tag, msg);
		}
		return 0;
	}

	public static int debugThrowable(String tag, String msg, Throwable t ) {
        // Appends the throwable's message, which reads 'null' when it has none; t itself must not
        // be null.
        LogDispatcher.debug(tag, msg + " " + t.getMessage(), false);
		if(logLevel <= Log.DEBUG && !TextUtils.isEmpty(msg)){
			return Log.d(tag, msg, t);
		}
		return 0;
	}

	public static int error(String tag, String msg) {
        // Reported to the tracker before any level check, so errors are tracked even when logcat
        // output is suppressed.
        LogTracker.getInstance().infoMessage("EVENT_ERROR", 2, msg);
        LogDispatcher.debug(tag, msg, false);
		if(logLevel <= Log.ERROR && !TextUtils.isEmpty(msg)){
			return Log.e(tag, msg);
		}
		return 0;
	}

	public static int errorException(String tag, Throwable t) {
        // Passes an empty message, so the stack trace is tracked but nothing is printed, because
        // printing needs a non-empty message.
        return errorWithStack(tag, "", t);
	}

	public static int errorWithStack(String tag, String msg, Throwable t) {
        LogDispatcher.debug(tag, msg + " " + t.getMessage(), false);

        StringWriter writer = null;
        try {
            writer = new StringWriter();
            // The tracked text is the optional message and a space, followed by the full printed
            // stack trace.
            if (!TextUtils.isEmpty(msg)) {
                writer.write(msg + " ");
            }
            t.printStackTrace(new PrintWriter(writer));
            String info = writer.toString();

            LogTracker.getInstance().infoMessage("EVENT_ERROR", 2, info);
        } catch (Exception e2) {
            // A tracking failure is logged here and does not stop the logcat output below.
            Log.e("crashHandler", e2.getMessage());
        } finally{
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e3) {
            }
        }

		if(logLevel <= Log.ERROR && !TextUtils.isEmpty(msg)){
			return Log.e(tag, msg, t);
		}
		return 0;
	}

	public static int info(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
		if(logLevel <= Log.INFO && !TextUtils.isEmpty(msg)){
			return Log.i(tag, msg);
		}
		return 0;
	}

	public static int verbose(String tag, String msg) {
		// Verbose skips LogDispatcher entirely, so these messages reach only logcat.
		if(logLevel <= Log.VERBOSE && !TextUtils.isEmpty(msg)){
			return Log.v(tag, msg);
		}
		return 0;
	}

	public static int warnWithThrowable(String tag, String msg, Throwable t) {
        LogDispatcher.debug(tag, msg + " " + t.getMessage(), false);
		if(logLevel <= Log.WARN && !TextUtils.isEmpty(msg)){
			return Log.w(tag, msg, t);
		}
		return 0;
	}

	public static int warn(String tag, String msg) {
        LogDispatcher.debug(tag, msg, false);
		if(logLevel <= Log.WARN && !TextUtils.isEmpty(msg)){
			return Log.w(tag, msg);
		}
		return 0;
	}

    public static int warnException(String tag, Throwable t) {
        LogDispatcher.debug(tag, t.getMessage(), false);

        // With no message to check, this prints whenever warnings are enabled, unlike the other
        // printing methods.
        if(logLevel <= Log.WARN){
            return Log.w(tag, t);
        }
        return 0;
    }

    /**
     * Starts a shell logcat writing into a timestamped file. Returns the folder path and the
     * timestamp, or null if the process cannot start or the wait is interrupted.
     */
    private static String[] runLogcat(Context context,boolean isTopLogcat) {
        String storageState = null;
        File storageDir = null;
        String storagePath = null;

        storageState = Environment.getExternalStorageState();

        // Prefers ALIPUSH_CACHE/logcat on mounted external storage, otherwise a logcat folder
        // under the app's files directory.
        if (storageState != null && storageState.equals(Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ALIPUSH_CACHE";
            storageDir = new File(storagePath);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }

            storagePath = storageDir.getAbsolutePath() + File.separator + "logcat";
            storageDir = new File(storagePath);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } else {
            storagePath = context.getFilesDir().getAbsolutePath() + File.separator + "logcat";

            storageDir = new File(storagePath);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
        }
        // Non-top runs add -t 10000, so logcat dumps the last 10000 lines and exits, and the
        // caller waits for it. Top runs omit -t, keep streaming and are not waited on.
        String max_line_str = " -t 10000 ";
        if (isTopLogcat) {
            max_line_str = " ";
        }

        StringBuilder logRecBuilder = new StringBuilder();
        final List<String> command = new ArrayList();
        command.add("sh");
        command.add("-c");

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = format.format(curDate);

        if (storageDir != null) {
            // keep only the newest log files
            File[] logs = storageDir.listFiles();
            // With more than ten files, the oldest are deleted down to ten; e.g. 13 files gives k
            // = 3, removing the first three entries after sorting.
            if (logs != null && logs.length > MAX_LOG_FILES) {
                sortFilesByTime(logs);
                int k = logs.length - MAX_LOG_FILES;
                for (int i = 0; i < k; i++) {
                    if (logs[i] != null) {
                        logs[i].delete();
                    }
                }
            }

            logRecBuilder.append("logcat");
            logRecBuilder.append(max_line_str);
            logRecBuilder.append("-f ");
            logRecBuilder.append(storageDir.getPath() + System.getProperty("file.separator"));
            // %s becomes the yyyyMMdd_HHmmss stamp, giving each run a new file name; -r 2048 and
            // -n 10 make logcat rotate at 2048 KB and keep ten rotated files.
            logRecBuilder.append("%s -v threadtime  -s *:* -n 10 -r 2048");
            command.add(String.format(logRecBuilder.toString(), date));
        }

        try {
            // Runs through sh -c so the shell parses the whole logcat line as one string.
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();

            if (!isTopLogcat) {
                process.waitFor();
            }
        } catch (IOException ex) {
            Log.e("DEBUG", ex.getMessage());
            LogManager.getSink().trackImmediate("21", null, "runLogcatError", ex.getMessage(), null, null, true, null);
            return null;
        } catch (InterruptedException ex) {
            Log.e("DEBUG", ex.getMessage());
            LogManager.getSink().trackImmediate("21", null, "runLogcatError", ex.getMessage(), null, null, true, null);
            return null;
        }

        String[] result = new String[2];
        result[0] = storageDir.getPath();
        result[1] = date;
        return result;
    }

    public static void collectLogs(Context context) {
        // Fire-and-forget: the streaming run is not waited on, and the returned path and date are
        // discarded.
        runLogcat(context, true);
    }

    // oldest files first
    private static void sortFilesByTime(File[] files) {
        // In-place bubble sort by lastModified that moves older files toward index 0; a pair is
        // compared only when both entries are non-null.
        for (int i = 0; i < files.length; i++) {
            for (int m = files.length - 1; m > i; m--) {
                if (files[m] == null) {
                    continue;
                }

                if (files[m - 1] != null && files[m].lastModified() < files[m - 1].lastModified()) {
                    File tmp = files[m];
                    files[m] = files[m - 1];
                    files[m - 1] = tmp;
                }
            }
        }
    }

}
