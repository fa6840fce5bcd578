/*
 * Answers a device identifier request synchronously with SysUtil.getChannelId(). The command text
 * is ignored, and the id is wrapped in a response whose code is always 0. That response is sent
 * with receiver code 0 under the Bundle key "data".
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.Response2;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 返回设备标识。
 */
public class DeviceIdCommandHandler implements TcmsCommandHandler<String> {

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
        getDeviceId(params, resultReceiver);
    }

    /**
     * The params argument is not read. No validation path exists, so unlike the TagParam handlers
     * this method never sends -1.
     */
    public void getDeviceId(String params, ResultReceiver resultReceiver) {
        String deviceId = SysUtil.getChannelId();

        Response2<Object> response = new Response2<Object>();
        response.a(0);
        response.a(deviceId);

        Bundle bundle = new Bundle();
        bundle.putString("data", response.toString());

        resultReceiver.send(0, bundle);
    }

    /**
     * This handler and the log level handler are the only ones that report false here.
     */
    @Override
    public boolean isAsync() {
        return false;
    }

}
