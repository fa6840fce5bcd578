/*
 * Wraps another listener and turns a raw reply string into a user id. The text between the first
 * pair of single quotes is trimmed and converted with convertTaobaoId. An empty result, a reply
 * with no quote, or the value cntaobaounknown is passed on as an error.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.ImUtils;

public class UserIdParseCallback implements CallbackListener {
	
	private CallbackListener callback;
	
	public UserIdParseCallback(CallbackListener callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object... result) {
		
		if(callback == null) {
			return;
		}
		
		// A missing or empty result gives error 1, while an unparsable reply gives error 255 with
		// the raw text as the message.
		if(result == null || result.length ==0){
			onError(1,"");
			return;
		}
		
		String uid = (String) result[0];//uid位于返回值的单引号之间
		// For a reply x='abc', the split gives [x=, abc], and abc is trimmed and converted.
		String[] id = uid.split("'");
		
		if(id.length>1 ) {
			uid = id[1].trim();
			if(!uid.equals("cntaobaounknown")){//未知用户当出错处理
				callback.onSuccess(ImUtils.convertTaobaoId(uid));
				return;
			}
		}

		//parse uid error
		onError(255,(String)result[0]);
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onError(int errorCode, String errorString) {
		if(callback != null){
			callback.onError(errorCode, errorString);	
		}
	}

}
