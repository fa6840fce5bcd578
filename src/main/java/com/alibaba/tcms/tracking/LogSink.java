/*
 * Contract for the process-wide tracking back end, which LogManager creates once and initialises
 * with a Context. Its methods record events with properties, warnings, and tracked arguments with
 * optional immediate upload and extra info. flush() is what LogManager.flush forwards to.
 */
package com.alibaba.tcms.tracking;

import android.content.Context;

import java.util.Properties;

public interface LogSink {

    void init(Context context);

    void recordProperties(String eventID, Properties props);

    void recordProperties(String eventID, Properties props, boolean upload);

    void recordWarning(String eventID, Properties props);

    void recordWarning(String eventID, Properties props, boolean upload);

    void trackNormal(String eventID, String args1, String args2, String args3, String args4, Properties props, boolean upload);

    void trackImmediate(String eventID, String args1, String args2, String arg3, String arg4, Properties props, boolean upload, String extraInfo);

    void trackAsync(int level, String eventID, String args1, String args2, String args3, String args4, Properties props, boolean upload, String extraInfo);

    /**
     * The argument order differs here: extraInfo comes before upload, unlike trackImmediate and
     * trackAsync.
     */
    void trackWithSuffix(String eventID, String args1, String args2, String arg3, String arg4, Properties props, String extraInfo, boolean upload);

    void flush();
}
