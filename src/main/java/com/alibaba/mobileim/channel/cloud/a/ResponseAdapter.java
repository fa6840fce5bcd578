/*
 * Sits between the dispatcher and a request's listener, turning a single NameValuePacket reply
 * into its name string. Errors and progress pass straight through, and a malformed reply becomes
 * onError with code 0.
 */
package com.alibaba.mobileim.channel.cloud.a;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.NameValuePacket;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

/**
 * 把响应包转换为回调结果
 */
public class ResponseAdapter implements CallbackListener {

	private CallbackListener delegate;
	private static String TAG = "e";
	public ResponseAdapter(CallbackListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(Object... result) {
		// Only a one-element result holding a NameValuePacket is accepted; an empty name also
		// counts as failure.
		if (result != null && result.length == 1) {
			if(result[0] instanceof NameValuePacket){
				NameValuePacket rsp = (NameValuePacket) result[0];
				if(TextUtils.isEmpty(rsp.getName())){
					DiagnosticLog.error(TAG,"rsp getRsp is empty");
					if(delegate != null)
						delegate.onError(0,"rsp getRsp is empty");
					return;
				}
				// A nonzero packet code is only logged; the name is still delivered as a success.
				if(rsp.getCode() != 0){
					DiagnosticLog.error(TAG,"rsp retcode is " + rsp.getCode());
				}
				
				if(delegate != null){
					delegate.onSuccess(new Object[]{rsp.getName()});
				}
			}else{
				DiagnosticLog.error(TAG,"result type is err" );
				if(delegate != null)
					delegate.onError(0,"result type is err");
			}
		}else{
			DiagnosticLog.error(TAG,"result is err" );
			if(delegate != null)
				delegate.onError(0,"result error");
		}

	}

	@Override
	public void onError(int code, String info) {
		if (delegate != null) {
			delegate.onError(code, info);
		}
	}
    @Override
   public void onProgress(int code) {
        if (delegate != null) {
            delegate.onProgress(code);
        }
    }
}
