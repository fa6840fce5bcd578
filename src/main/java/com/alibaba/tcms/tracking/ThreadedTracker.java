package com.alibaba.tcms.tracking;

import android.content.Context;

import com.alibaba.tcms.TcmsCore;

import java.util.Properties;

/**
 * Sink that forwards every record to TcmsCore on a fresh thread per call; init, flush and
 * trackWithSuffix do nothing.
 */
public class ThreadedTracker implements LogSink {

    @Override
    public void init(Context context) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void recordProperties(String identifier, Properties properties,
                                 boolean immediately) {
        // Properties go out as immediate records (type 1) and the immediately flag is passed as
        // useStandardParams.
        trackImmediate(identifier, null, null, null, null, properties,
                immediately, null);
    }

    @Override
    public void recordProperties(String identifier, Properties properties) {
        recordProperties(identifier, properties, false);
    }

    @Override
    public void recordWarning(String warnId, Properties properties, boolean immediately) {
        // Warnings go out as normal records (type 2), again with immediately passed as
        // useStandardParams.
        trackNormal(warnId, null, null, null, null, properties, immediately);
    }

    @Override
    public void recordWarning(String warnId, Properties properties) {
        recordWarning(warnId, properties, false);
    }

    @Override
    public void trackNormal(String logger, String detail, String module,
                            String action, String args, Properties properties,
                            boolean useStandardParams) {
        trackAsync(2, logger, detail, module, action, args,
                properties, useStandardParams, null);
    }

    @Override
    public void trackImmediate(String logger, String detail, String module,
                               String action, String args, Properties properties,
                               boolean useStandardParams, String url) {
        trackAsync(1, logger, detail, module, action,
                args, properties, useStandardParams, url);
    }

    /**
     * trackAsync hands the record to the core on a background thread.
     *
     * @param logType           log type (1 for immediate, 2 for normal records)
     * @param logger            logger
     * @param detail            log detail
     * @param module            module name
     * @param action            action
     * @param args              args
     * @param properties        properties to be tracked
     * @param useStandardParams flag passed on to the core
     * @param url               url passed on to the core
     */
    @Override
    public void trackAsync(final int logType, final String logger,
                           final String detail, final String module, final String action,
                           final String args, final Properties properties,
                           final boolean useStandardParams, final String url) {
        // One new thread per record with no pooling or ordering, so records may reach the core out
        // of order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TcmsCore.getInstance().trackAsync(logType, logger, detail,
                        module, action, args, properties, useStandardParams,
                        url);
            }
        }).start();
    }

    /**
     * Suffixed records are dropped by this sink.
     */
    @Override
    public void trackWithSuffix(String identifier, String detail,
                                String module, String action, String args, Properties properties,
                                String suffix, boolean useStandardParams) {
    }

}
