/*
 * Adapts the reply to a tribe nickname change for a caller's listener. An ImRspTribe with retcode
 * 0 passes on as success, while a non-zero retcode or a result of another shape becomes an error.
 * Errors and progress are forwarded unchanged, with debug logging only when ChannelConfig.debug is
 * set.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

/**
 * 修改群昵称回调类
 */
public class ModifyTribeNickCallback implements CallbackListener{

	/**
	 * May be null; every forward checks it, so a null listener just discards results.
	 */
	private CallbackListener callback;
	private static final String TAG = "ModifyTribeUserNickCallback";
	
	public ModifyTribeNickCallback(CallbackListener callback){
		this.callback = callback;
	}
	@Override
	public void onSuccess(Object... result) {
		if (result[0] != null && result[0] instanceof ImRspTribe) {
			if(((ImRspTribe) result[0]).getRetcode() == 0){
				if(callback != null){
					callback.onSuccess(result);
				}
			}else{
				if(callback != null){
					if(ChannelConfig.debug)
						DiagnosticLog.debug(TAG, "onSuccess()中返回码不是0!!! retcode:" + ((ImRspTribe) result[0]).getRetcode());
					// The retcode itself becomes the error code; for example, retcode 5 reaches
					// onError(5, ...).
					callback.onError(((ImRspTribe) result[0]).getRetcode(), "onSuccess()中返回码不是0!!!");
				}
			}
		}else{
			if(callback != null){
				if(ChannelConfig.debug)
					DiagnosticLog.debug(TAG, "返回信息格式不正确!!!");
				// A result that is not an ImRspTribe is reported as code 0.
				callback.onError(0, "返回信息格式不正确!!!");
			}
		}
	}

	@Override
	public void onError(int code, String info) {
		if(ChannelConfig.debug)
			DiagnosticLog.debug(TAG, "code: " + code + " info:" + info);
		if(callback != null){
			callback.onError(code, info);
		}
		return;		
	}

	@Override
	public void onProgress(int code) {
		if(callback != null){
			callback.onProgress(code);
		}
		
	}
}
