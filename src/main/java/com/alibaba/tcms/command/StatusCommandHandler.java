/*
 * Treats the whole parameter string as an app key, passes it to TcmsClient.a().a(appKey), and
 * reports the int status along with whether it equals 0.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.Response;
import com.alibaba.tcms.Response2;
import com.alibaba.tcms.TcmsClient;

/**
 * 查询 appKey 的状态。
 */
public class StatusCommandHandler implements TcmsCommandHandler<String> {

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
        getStatus(params, resultReceiver);
    }

    public void getStatus(String params, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        // Empty input gets a reply with code -1, built with the plain Response type rather than
        // Response2.
        if (TextUtils.isEmpty(params)) {
            Response response = new Response(2, "参数非法或缺失");
            bundle.putString("data", response.toString());
            resultReceiver.send(-1, bundle);
            return;
        }

        String realAppKey = params;

        int status = TcmsClient.a().a(realAppKey);

        // For example, status 0 gives true and any nonzero status gives false, yet the send code
        // stays 0.
        Response2<Boolean> response = new Response2<Boolean>();
        response.a(status);
        response.a(status == 0);

        bundle.putString("data", response.toString());
        resultReceiver.send(0, bundle);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

}
