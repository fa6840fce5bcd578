/*
 * Handles a tag-setting command. parse turns the raw parameter string into a TagParam, and handle
 * passes it to queryClientId, which calls setTag on the TcmsClient singleton and reports the
 * outcome on the ResultReceiver. When setTag returns 203 or 310, the client id is refreshed, a
 * CLIENTID_UPDATE broadcast goes out through the stored Context, and setTag is retried once.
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

public class ClientIdHandler implements TcmsCommandHandler {
    @Override
    public Object parse(String params) {
        return parseTagParam(params);
    }
    @Override
	public void handle(Object param, ResultReceiver receiver) {
		// The cast expects the object returned by parse; any other type throws ClassCastException.
		queryClientId((TagParam) param, receiver);
	}
	private Context context;

	public ClientIdHandler(Context context) {
		this.context = context;
	}

	public void queryClientId(TagParam tagParam, ResultReceiver receiver) {
		Bundle resultData = new Bundle();
		// Empty appKey or data is answered with code 2 and result code -1, without calling setTag.
		if (TextUtils.isEmpty(tagParam.appKey) || TextUtils.isEmpty(tagParam.data)) {
			Response2<String> response2 = new Response2<String>(2, "参数非法或缺失");
			resultData.putString("data", response2.toString());
        	receiver.send(-1, resultData);
			return;
		}
		int code = TcmsClient.getInstance().setTag(tagParam.appKey, tagParam.data);
		if (code == 203 || code == 310) {
			Response2<String> response2 = TcmsClient.getInstance().updateClientId(tagParam.appKey, (Map) null);
			// If updateClientId returns a nonzero code, nothing is broadcast or retried, and the
			// first setTag code is reported.
			if(response2.getCode() == 0) {
				Intent agoo = new Intent("com.alibaba.tcms.TCMSRECEIVER");
				agoo.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
				agoo.putExtra("xpush_data", response2.getData());
				context.sendBroadcast(agoo);
				//clientId更新后重试
				code = TcmsClient.getInstance().setTag(tagParam.appKey, tagParam.data);
			}
		}
		Response2<Boolean> response2 = new Response2<Boolean>();
		response2.setCode(code);
		// Data is true only for code 0. For example, a retry returning 0 after a 310 reports code
		// 0 and true, and the result code stays 0 either way.
		response2.setData(code == 0);
		resultData.putString("data", response2.toString());
		receiver.send(0, resultData);
	}

	@Override
	public void init(Context context) {

	}

	@Override
	public boolean isAsync() {
		return true;
	}

	public TagParam parseTagParam(String data) {
		return TagParam.parse(data);
	}
}
