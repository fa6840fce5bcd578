/*
 * Replies to any command with the long from TcmsClient.a().e(), wrapped in a Response2 with result
 * 0; the argument is ignored.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.Response2;
import com.alibaba.tcms.TcmsClient;

/**
 * 返回服务器时间。
 */
public class ServerTimeCommandHandler implements TcmsCommandHandler<String> {

    @Override
    public void init(Context context) {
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
        getServerTime(params, resultReceiver);
    }

    public void getServerTime(String params, ResultReceiver resultReceiver) {
        // There is no validation: whatever value comes back is reported, always with send code 0.
        long serverTime = TcmsClient.a().e();

        Response2<Long> response = new Response2<Long>();
        response.a(0);
        response.a(serverTime);

        Bundle bundle = new Bundle();
        bundle.putString("data", response.toString());
        resultReceiver.send(0, bundle);
    }

    @Override
    public boolean isAsync() {
        // Marked async even though the reply is sent before handle returns.
        return true;
    }

}
