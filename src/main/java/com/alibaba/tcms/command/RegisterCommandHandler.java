/*
 * Registers an app key on request and returns the outcome through a ResultReceiver. The command
 * text becomes a TagParam whose appKey and flag drive the register call, while its data field is
 * not read. A first result of 203 or 310 triggers a client id request. If that request succeeds,
 * the id is broadcast as a CLIENTID_UPDATE and the registration is attempted a second time. The
 * handler replies with the final code and a success flag.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.Response2;
import com.alibaba.tcms.TcmsClient;
import com.alibaba.tcms.command.param.TagParam;

import java.util.Map;

/**
 * 注册 appKey，结果通过 resultReceiver 返回。
 */
public class RegisterCommandHandler implements TcmsCommandHandler<TagParam> {
    /**
     * Needed only for the broadcast that precedes the second registration attempt.
     */
    private Context context;

    public RegisterCommandHandler(Context context) {
        this.context = context;
    }

    @Override
    public TagParam parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    public TagParam parseArgument(String commandLine) {
        return TagParam.parse(commandLine);
    }

    @Override
    public void handle(TagParam params, ResultReceiver resultReceiver) {
        register(params, resultReceiver);
    }

    @Override
    public void init(Context context) {
    }

    public void register(TagParam params, ResultReceiver resultReceiver) {
        String appKey = params.appKey;
        // The flag field of TagParam is passed to the client along with the app key.
        boolean autoNotification = params.flag;

        Bundle bundle = new Bundle();

        // Only appKey is required here, unlike the bind handlers, which also require data; a
        // missing key gives receiver code -1 and error code 2.
        if (TextUtils.isEmpty(appKey)) {
            Response2<String> response = new Response2<String>(2, "参数非法或缺失");
            bundle.putString("data", response.toString());
            resultReceiver.send(-1, bundle);
            return;
        }

        int result = TcmsClient.a().a(appKey, autoNotification);

        // 返回 203 或 310 时，先获取 clientId 并广播，然后重试
        if (result == 203 || result == 310) {
            Response2<String> clientIdResponse = TcmsClient.a().a(params.appKey, (Map) null);
            // The broadcast and retry depend on the client id request returning 0.
            if (clientIdResponse.a() == 0) {
                Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
                intent.putExtra("xpush_data", clientIdResponse.c());
                context.sendBroadcast(intent);

                result = TcmsClient.a().a(appKey, autoNotification);
            }
        }

        // The final code is copied into the response with a flag that is true only for 0. For
        // example, 203 followed by a successful retry returning 0 is reported as 0 with true.
        Response2<Boolean> response = new Response2<Boolean>();
        response.a(result);
        response.a(result == 0);
        bundle.putString("data", response.toString());
        resultReceiver.send(0, bundle);

    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
