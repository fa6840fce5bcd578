/*
 * Fans each log entry out to an always-present in-memory sink, then to an optional file sink, then
 * to one optional listener, in that order. The file sink is used only when forward is true and
 * enableFileSink(true) has been called. The overloads without a flag forward, while AndroidLogger
 * passes false. Entries with a null tag or message are dropped before any sink sees them. All
 * query methods read only from the memory sink.
 */
package com.alibaba.wxlib.log;

import java.util.List;

/**
 * The log dispatcher to process the log.
 */
public class LogDispatcher {
    /**
     * Created at class load and never replaced, so queries always have a sink to read from.
     */
    private static LogSink memorySink = new MemoryLogSink();
    /**
     * Null until enableFileSink(true); calling it with false leaves an existing file sink in
     * place.
     */
    private static LogSink secondarySink;//fileSink
    /**
     * Holds a single listener; setListener replaces the previous one, and null stops
     * notifications.
     */
    private static LogListener listener;

    public static void setListener(LogListener listener) {
        LogDispatcher.listener = listener;
    }

    /**
     * Each enabling call builds a new FileLogSink and replaces any earlier one.
     */
    public static void enableFileSink(boolean enable) {
        if (enable) {
            FileLogSink fileSink = new FileLogSink();
            fileSink.setEnabled(true);
            secondarySink = fileSink;
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, true);
    }

    /**
     * The forward flag gates only the file sink; memory and listener always receive the entry.
     */
    public static void info(String tag, String msg, boolean forward) {
        if (msg == null || tag == null) {
            return;
        }
        memorySink.info(tag, msg);
        if (forward && secondarySink != null) {
            secondarySink.info(tag, msg);
        }
        if (listener != null) {
            listener.onLog(android.util.Log.INFO, tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, true);
    }

    /**
     * Used by AndroidLogger with forward=false for debug, info, warn and error messages alike, so
     * all of them are stored at DEBUG level.
     */
    public static void debug(String tag, String msg, boolean forward) {
        if (msg == null || tag == null) {
            return;
        }
        memorySink.debug(tag, msg);
        if (forward && secondarySink != null) {
            secondarySink.debug(tag, msg);
        }
        if (listener != null) {
            listener.onLog(android.util.Log.DEBUG, tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, true);
    }

    public static void verbose(String tag, String msg, boolean forward) {
        if (msg == null || tag == null) {
            return;
        }
        // Verbose entries are stored at VERBOSE level in the sinks but reported to the listener as
        // DEBUG.
        memorySink.log(android.util.Log.VERBOSE, tag, msg);
        if (forward && secondarySink != null) {
            secondarySink.log(android.util.Log.VERBOSE, tag, msg);
        }
        if (listener != null) {
            listener.onLog(android.util.Log.DEBUG, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, true);
    }

    /**
     * Warnings are stored at WARN level in the sinks but reported to the listener as DEBUG.
     */
    public static void warn(String tag, String msg, boolean forward) {
        if (msg == null || tag == null) {
            return;
        }
        memorySink.warn(tag, msg);
        if (forward && secondarySink != null) {
            secondarySink.warn(tag, msg);
        }
        if (listener != null) {
            listener.onLog(android.util.Log.DEBUG, tag, msg);
        }
    }

    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, true);
    }

    /**
     * Unlike the level-specific methods, the given level is passed unchanged to both sinks and the
     * listener.
     */
    public static void log(int level, String tag, String msg, boolean forward) {
        if (msg == null || tag == null) {
            return;
        }
        memorySink.log(level, tag, msg);
        if (forward && secondarySink != null) {
            secondarySink.log(level, tag, msg);
        }
        if (listener != null) {
            listener.onLog(level, tag, msg);
        }
    }

    /**
     * Filtering is delegated to the memory sink; the file sink is never queried.
     */
    public static String getLogsByLevel(int level, String tag) {
        return memorySink.getLogsByLevel(level, tag);
    }

    public static String getLogsByTag(String tag) {
        return memorySink.getLogsByTag(tag);
    }

    public static String getLogsMatching(String patternText) {
        return memorySink.getLogsMatching(patternText);
    }

    public static String getAllLogs() {
        return memorySink.getAllLogs();
    }

    public static List<LogRecord> queryLogs(String pattern) {
        return memorySink.queryLogs(pattern);
    }

    /**
     * The log listener to watch any log event like debug, info, error, warn, etc.
     */
    public static interface LogListener {
        void onLog(int level, String tag, String msg);
    }
}
