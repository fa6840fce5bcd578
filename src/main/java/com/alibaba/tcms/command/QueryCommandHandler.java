/*
 * Forwards an appKey to TcmsClient.a().a(appKey, null) and returns that Response2's string form
 * unchanged under key "data". An empty appKey gets code -1 and an error response instead.
 */
package com.alibaba.tcms.command;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.Response2;
import com.alibaba.tcms.TcmsClient;
import com.alibaba.tcms.command.param.TagParam;

import java.util.Map;

/**
 * Holds no context; init does nothing, and nothing here sends a broadcast.
 */
public class QueryCommandHandler implements TcmsCommandHandler<TagParam> {

    @Override
    public TagParam parse(String paramsStr) {
        return parseArgument(paramsStr);
    }

    public TagParam parseArgument(String commandLine) {
        return TagParam.parse(commandLine);
    }

    @Override
    public void handle(TagParam params, ResultReceiver resultReceiver) {
        query(params, resultReceiver);
    }

    @Override
    public void init(Context context) {
    }

    public void query(TagParam params, ResultReceiver resultReceiver) {
        if (TextUtils.isEmpty(params.appKey)) {
            Bundle bundle = new Bundle();
            Response2<String> response = new Response2<String>(2, "参数非法或缺失");
            bundle.putString("data", response.toString());
            resultReceiver.send(-1, bundle);
            return;
        }

        Response2<String> queryDataResponse = TcmsClient.a().a(params.appKey, (Map) null);

        Bundle bundle = new Bundle();
        bundle.putString("data", queryDataResponse.toString());

        // Code 0 only means the query ran; any failure inside the response is left for the
        // receiver to read from the string.
        resultReceiver.send(0, bundle);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

}
