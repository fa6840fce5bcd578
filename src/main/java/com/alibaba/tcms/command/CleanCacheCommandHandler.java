/*
 * Starts a background thread that collects, packages and uploads logs, and answers the receiver
 * right away. The context is set only by init, so init must run before handle or the thread gets a
 * null context.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.alibaba.tcms.Response2;
import com.alibaba.tcms.tracking.upload.LogTrackFileManager;
import com.alibaba.tcms.util.TcmsLog;

import java.io.File;

/**
 * 在后台线程中收集日志 30 秒，然后打包日志文件并处理，最后恢复日志级别。
 */
public class CleanCacheCommandHandler implements TcmsCommandHandler<String> {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    public String parseArgument(String commandLine) {
        return commandLine;
    }

    @Override
    public void handle(String params, ResultReceiver resultReceiver) {
        cleanCache(params, resultReceiver);
    }

    public void cleanCache(String params, ResultReceiver resultReceiver) {
        // The reply below is sent without waiting, so it always reports result 0 and true, even if
        // zipping or upload fails later.
        new Thread(new Runnable() {

            @Override
            public void run() {

                TcmsLog.setLevel(Log.DEBUG);
                TcmsLog.collectLogs(context);

                try {
                    // Collection runs at DEBUG level for 30 * 1000 = 30,000 ms; an interrupt ends
                    // the wait early, and packaging still goes ahead.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                }

                File logDir = LogTrackFileManager.getInstance().getLogDir();
                LogTrackFileManager.getInstance().zipLogFiles(logDir, 3, false);
                LogTrackFileManager.getInstance().uploadPendingLogs();

                TcmsLog.setLevel(255);
            }

        }).start();

        Response2<Boolean> response = new Response2<Boolean>();
        response.a(0);
        response.a(true);

        Bundle bundle = new Bundle();
        bundle.putString("data", response.toString());
        resultReceiver.send(0, bundle);
    }

    @Override
    public boolean isAsync() {
        // Returns false even though work continues on its own thread after handle returns.
        return false;
    }

}
