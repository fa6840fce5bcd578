/*
 * Holds one shared string key constant for tracking code.
 */
package com.alibaba.wxlib.tracking;

public class ChattingActivityKeys {
    public final static String OPEN_CHATTING_ACTIVITY = "openChattingActivity";
}
