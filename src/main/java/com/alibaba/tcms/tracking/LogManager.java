/*
 * Holds one process-wide LogSink, created lazily. It is a ThreadedTracker when the current process
 * name equals the package process name, and a DefaultTracker otherwise.
 */
package com.alibaba.tcms.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.util.ProcessNameUtil;
import com.alibaba.wxlib.util.SysUtil;

public class LogManager {
    private static LogSink sink = null;
    private static boolean initialized = false;

    public static synchronized void init(Context context) {
        final String processName = ProcessNameUtil.getProcessName(context);
        final String packageName = ProcessNameUtil.getPackageProcessName(context);
        // An empty or unknown process name selects DefaultTracker.
        final boolean selected = !TextUtils.isEmpty(processName) && processName.equals(packageName);
        createSink(context, selected);
    }

    private static synchronized void createSink(Context context, boolean selected) {
        // Only the first call creates and initialises a sink; later init calls keep it, even if
        // the process check would now choose differently.
        if (sink == null) {
            if (selected) {
                sink = new ThreadedTracker();
            } else {
                sink = new DefaultTracker();
            }
            sink.init(context);
        }
    }

    public static void flush() {
        if (sink != null)
            sink.flush();
    }

    public static LogSink getSink() {
        // Falls back to SysUtil.appContext when init has not run first.
        if (sink == null)
            init(SysUtil.appContext);
        return sink;
    }
}
