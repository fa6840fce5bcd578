// Stand-in for the report SDK's (com.reportsdk) client, called by com.report.helper.ReportHelper; no registry serves the SDK.
package com.reportsdk.core.client;

import android.content.Context;

import com.report.helper.UploadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain: a report (uid, kind, channel) is kept in memory and sent nowhere; the answer is the
 * report's number. uploadAsync answers the callback on its own thread.
 */
public class ReportClient {

    private static ReportClient instance;
    private final Context context;
    private final List<String[]> reports = new ArrayList<String[]>();

    private ReportClient(Context context) {
        this.context = context;
    }

    public static synchronized ReportClient getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one client per application (a new application, e.g. in a new test, gets a new client)
        if (instance == null || instance.context != app) {
            instance = new ReportClient(app);
        }
        return instance;
    }

    public synchronized String upload(String uid, String kind, String channel) {
        reports.add(new String[] { uid, kind, channel });
        return String.valueOf(reports.size());
    }

    public void uploadAsync(final String uid, final String kind, final String channel, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = upload(uid, kind, channel);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }).start();
    }
}
