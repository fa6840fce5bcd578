/*
 * Sets the client log level from a numeric command string. The text is parsed to an Integer and
 * passed straight to TcmsClient. Nothing is written back to the receiver.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TcmsClient;

/**
 * 设置日志级别。
 */
public class SetLogLevelCommandHandler implements TcmsCommandHandler<Integer> {

    @Override
    public Integer parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    /**
     * Empty text yields null. Non-numeric text such as "abc" makes Integer.parseInt throw a
     * NumberFormatException.
     */
    public Integer parseArgument(String commandLine) {
        if (TextUtils.isEmpty(commandLine)) {
            return null;
        }
        return Integer.parseInt(commandLine);
    }

    @Override
    public void handle(Integer params, ResultReceiver resultReceiver) {
        setLogLevel(params, resultReceiver);
    }

    @Override
    public void init(Context context) {
    }

    /**
     * The value is unboxed before it is passed to the static client call.
     */
    public void setLogLevel(Integer level, ResultReceiver resultReceiver) {
        TcmsClient.a(level.intValue());
    }

    @Override
    public boolean isAsync() {
        return false;
    }

}
