/*
 * Holds one log entry with its creation time and creating thread id, and renders it as the single
 * line that the memory sink's filters match against.
 */
package com.alibaba.wxlib.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogRecord {
    private int level;
    private String tag;
    private String message;
    private long threadId;
    public long timestamp;

    /**
     * The time and thread id are taken here, so they describe when and on which thread the record
     * was built, not when it was printed.
     */
    public LogRecord(int level, String tag, String message) {
        this.timestamp = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.threadId = Thread.currentThread().getId();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");

    @Override
    public String toString() {
        String time = timeFormat.format(new Date(timestamp));
        StringBuffer formatStr = new StringBuffer();
        formatStr.append(time).append(" ");
        // Levels other than the four listed, VERBOSE included, print as N. A DEBUG record from
        // thread 1 with tag im@login and message ok renders as the time followed by "  D 1
        // im@login ok".
        switch (level) {
            case Log.INFO:
                formatStr.append(" I ");
                break;
            case Log.DEBUG:
                formatStr.append(" D ");
                break;
            case Log.WARN:
                formatStr.append(" W ");
                break;
            case Log.ERROR:
                formatStr.append(" E ");
                break;
            default:
                formatStr.append(" N ");
        }

        formatStr.append(threadId + " ").append(tag).append(" ").append(message);

        return formatStr.toString();
    }
}
