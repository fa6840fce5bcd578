/*
 * Formats one tracking event as a single pipe-delimited line built from LogConfig values, event
 * fields and extra properties. LogTracker builds one record per log call and appends its
 * toString() to the log file.
 */
package com.alibaba.tcms.tracking;

import android.text.TextUtils;

import com.alibaba.tcms.TcmsClient;

import java.util.Properties;
import java.util.Set;

public class LogRecord {
    private static final String SEPARATOR = "|";
    private static final int FORMAT_VERSION = 1;
    private LogConfig config;
    private String eventName;
    private String eventValue;
    private String eventArg1;
    private String eventArg2;
    private String eventArg3;
    private String userNick;
    private String extraInfo;
    private Properties extras = new Properties();

    /**
     * The arguments shift by one: args1 becomes eventValue, and args2 to args4 become eventArg1 to
     * eventArg3.
     */
    public LogRecord(LogConfig config, String eventID, String args1, String args2, String args3, String args4,
                     Properties extras, String extraInfo, String userNick) {
        this.config = config;
        this.eventName = eventID;
        this.eventValue = args1;
        this.eventArg1 = args2;
        this.eventArg2 = args3;
        this.eventArg3 = args4;
        this.extras = extras;
        this.userNick = userNick;
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(SEPARATOR);
        // Twenty fields plus the leading separator give 21 pipes, e.g. "|1|14544871|...|", where
        // an empty field leaves "||". The server time is integer-divided by 1000. The first user
        // field falls back to config.userNick when empty, and config.userNick is always written
        // next to it. config must be non-null.
        String[] logs = new String[]{
                FORMAT_VERSION + "",
                "14544871",
                "" + TcmsClient.getInstance().getServerTime() / 1000,
                config.clientId,
                config.deviceId,
                config.appKey,
                config.appVersion,
                config.sdkVersion,
                TextUtils.isEmpty(userNick) ? config.userNick : userNick,
                config.userNick,
                config.osVersion,
                config.networkType,
                config.channel,
                eventName,
                eventValue,
                eventArg1,
                eventArg2,
                eventArg3,
                propertiesToString(),
                extraInfo
        };

        // empty fields still get their separator
        for (String log : logs) {
            if (!TextUtils.isEmpty(log))
                buffer.append(log);
            buffer.append(SEPARATOR);
        }

        return buffer.toString();
    }

    /**
     * Yields "key:value" pairs joined by commas. For example, a=1 and b=2 give "a:1,b:2" or
     * "b:2,a:1", because Properties is a Hashtable and its order isn't fixed. Null or empty extras
     * give "". Every key must be a String, or the cast fails.
     */
    private String propertiesToString() {
        StringBuilder buffer = new StringBuilder();
        if (extras == null || extras.isEmpty())
            return buffer.toString();
        Set<Object> keys = extras.keySet();
        int size = keys.size();

        int index = 0;
        for (String key : (Set<String>) (Set) keys) {
            String item = extras.getProperty(key);
            buffer.append(key);
            buffer.append(":");
            buffer.append(item);
            index++;
            if (index < size)
                buffer.append(",");
        }
        return buffer.toString();
    }

}
