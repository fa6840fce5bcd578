/*
 * Process-wide singleton handler for uncaught exceptions: install() records the previous default
 * handler and replaces it. Each crash's stack trace is logged through LogTracker, and control then
 * passes to that previous handler, or the process is killed if there was none.
 */
package com.alibaba.tcms.tracking;

import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    private UncaughtExceptionHandler defaultHandler;
    private boolean enabled = true;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Only install() checks this flag; turning it off afterwards leaves an installed handler
     * active.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = null;
        try {
            stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            String crashLog = stackTrace.toString();
            // Reaches LogTracker.writeLog with event key "1", "EVENT_CRASH" in the first argument
            // slot and the trace as extraInfo.
            LogTracker.getInstance().infoMessage("EVENT_CRASH", 1, crashLog);
        } catch (Exception e) {
            Log.e("crashHandler", e.getMessage());
        } finally {
            try {
                if (stackTrace != null)
                    stackTrace.close();
            } catch (IOException e) {
            }
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    public void install() {
        if( !enabled ) {
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
