/*
 * Binds data to an app key on request and answers through a ResultReceiver. TagParam text is
 * parsed and handed to bind, which rejects missing fields before it makes any client call. When
 * the first client call returns 203 or 310, it fetches a client id for the same app key. If that
 * fetch succeeds, it broadcasts the id to TCMS receivers and repeats the bind exactly once. The
 * final code and a boolean success flag are serialized into the "data" entry of the reply Bundle.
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
 * 绑定 appKey 和数据，结果通过 resultReceiver 返回。
 */
public class BindCommandHandler implements TcmsCommandHandler<TagParam> {
    /**
     * Kept only for sendBroadcast during the client id refresh.
     */
    private Context context;

    @Override
    public TagParam parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    public BindCommandHandler(Context context) {
        this.context = context;
    }

    public TagParam parseArgument(String commandLine) {
        return TagParam.parse(commandLine);
    }

    @Override
    public void handle(TagParam params, ResultReceiver resultReceiver) {
        bind(params, resultReceiver);
    }

    @Override
    public void init(Context context) {
    }

    @SuppressWarnings("unchecked")
    public void bind(TagParam params, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();

        // check param
        if (TextUtils.isEmpty(params.appKey) || TextUtils.isEmpty(params.data)) {
            Response2<String> response = new Response2<String>(2, "参数非法或缺失");
            bundle.putString("data", response.toString());
            resultReceiver.send(-1, bundle);
            return;
        }

        int result = TcmsClient.a().a(params.appKey, params.data);

        // 返回 203 或 310 时，先获取 clientId 并广播，然后重试
        if (result == 203 || result == 310) {
            Response2<String> clientIdResponse = TcmsClient.a().a(params.appKey, (Map) null);
            // A nonzero code from the client id request skips both the broadcast and the retry, so
            // the original 203 or 310 is returned.
            if (clientIdResponse.a() == 0) {
                Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
                intent.putExtra("xpush_data", clientIdResponse.c());
                context.sendBroadcast(intent);

                result = TcmsClient.a().a(params.appKey, params.data);
            }
        }

        // Receiver code 0 means the request was processed, not that it succeeded. The boolean is
        // true only when the final result is 0; e.g. a retry returning 0 yields true.
        Response2<Boolean> response2 = new Response2<Boolean>();
        response2.a(result);
        response2.a(result == 0);
        bundle.putString("data", response2.toString());
        resultReceiver.send(0, bundle);
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
