/*
 * Parses an integer argument and, when allowed, ends the process after calling
 * TcmsClient.a().e(context) and waiting 300 ms. No reply is ever sent through the receiver.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TcmsClient;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 退出进程，仅在可调试时生效。
 */
public class ExitProcessCommandHandler implements TcmsCommandHandler<Integer> {

    private Context context;

    @Override
    public Integer parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    public Integer parseArgument(String commandLine) {
        if (TextUtils.isEmpty(commandLine)) {
            return null;
        }
        // Non-numeric input such as "abc" throws NumberFormatException; empty input yields null,
        // which makes exitProcess return without acting.
        int code = Integer.parseInt(commandLine);
        return Integer.valueOf(code);
    }

    @Override
    public void handle(Integer params, ResultReceiver resultReceiver) {
        exitProcess(params, resultReceiver);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public void exitProcess(Integer code, ResultReceiver resultReceiver) {
        if (!SysUtil.isDebuggable()) {
            return;
        }

        if (code == null) {
            return;
        }

        TcmsClient.a().e(context);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignore) {
        }

        // The parsed code only decides whether to exit; the status passed is always 0, so "5"
        // still exits with 0.
        System.exit(0);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

}
