/*
 * Checks the outcome of a tribe request before handing it on. A lone ImRspTribe with retcode 0
 * reaches the delegate's onSuccess, a nonzero retcode reaches onError with that code and the
 * response's message, and any other single value becomes error -1. Direct errors pass through
 * unchanged and progress updates are ignored.
 */
package com.alibaba.mobileim.channel.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;

public class TribeResponseHandler implements CallbackListener{
	
	private CallbackListener delegate;
	
	
	public TribeResponseHandler(CallbackListener delegate){
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(Object... result) {
		// Nothing is sent to the delegate when result is null or does not hold exactly one
		// element, so the caller hears neither success nor error.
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
