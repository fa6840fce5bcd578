/*
 * Unwraps a single ImRspTribe result for a delegate listener. Retcode 0 passes the response to
 * onSuccess, any other retcode goes to onError with the response's code and message, and a result
 * of any other type becomes error -1. Errors are forwarded unchanged and progress is dropped.
 */
package com.alibaba.mobileim.channel.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;

public class TribeResponseForwarder implements CallbackListener{
	
	private CallbackListener delegate;
	
	
	public TribeResponseForwarder(CallbackListener delegate){
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(Object... result) {
		// A null result, or one without exactly one element, is dropped without calling the
		// delegate.
		if(result==null || result.length !=1) {
			return;
		}
		
		if(result[0] instanceof ImRspTribe) {
			ImRspTribe response = (ImRspTribe)result[0];
			
			//返回正确
			if(response.getRetcode()==0){
				if(delegate!=null) {
					delegate.onSuccess(response);
				}
			}else{
				if(delegate!=null) {
					delegate.onError(response.getRetcode(), response.getErrorMessage());
				}
			}
			
		}else{
			if(delegate!=null) {
				delegate.onError(-1, "服务端返回结果解析错误!");
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorString) {
		if(delegate!=null) {
			delegate.onError(errorCode, errorString);
		}
		
	}

	@Override
	public void onProgress(int progress) {
		
	}

}
