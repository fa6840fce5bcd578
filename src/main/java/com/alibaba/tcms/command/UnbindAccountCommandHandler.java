/*
 * Removes an account binding from an app key on request and reports the outcome through a
 * ResultReceiver. The command text is parsed to a TagParam, then goes through handle to
 * unbindAccount, which requires both appKey and data. It follows the same recovery path as the
 * bind handlers: on 203 or 310 it fetches a client id, broadcasts a CLIENTID_UPDATE intent, and
 * repeats the unbind once. The reply Bundle always holds the serialized response under "data".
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

public class UnbindAccountCommandHandler implements TcmsCommandHandler<TagParam> {
    /**
     * Used solely to broadcast the refreshed client id.
     */
    private Context context;

    public UnbindAccountCommandHandler(Context context) {
        this.context = context;
    }

    @Override
    public void init(Context context) {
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
        unbindAccount(params, resultReceiver);
    }

    @SuppressWarnings("unchecked")
    public void unbindAccount(TagParam params, ResultReceiver resultReceiver) {
        String appKey = params.appKey;
        String data = params.data;

        Bundle bundle = new Bundle();
        // Missing appKey or data stops here with receiver code -1 and error code 2, before any
        // client call.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(data)) {
            Response2<String> response = new Response2<String>(2, "参数非法或缺失");
            bundle.putString("data", response.toString());
            resultReceiver.send(-1, bundle);
            return;
        }

        int result = TcmsClient.a().d(appKey, data);

        // 返回 203 或 310 时，先获取 clientId 并广播，然后重试
        if (result == 203 || result == 310) {
            Response2<String> clientIdResponse = TcmsClient.a().a(params.appKey, (Map) null);
            // If the client id request does not return 0, nothing is broadcast and the first
            // unbind result stands.
            if (clientIdResponse.a() == 0) {
                Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
                intent.putExtra("xpush_data", clientIdResponse.c());
                context.sendBroadcast(intent);

                result = TcmsClient.a().d(appKey, data);
            }
        }

        // The response holds the final code and a flag equal to result == 0. For example, 203 from
        // both attempts is reported as 203 with false, still under receiver code 0.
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
