/*
 * Base callback for settings requests whose reply body must be parsed. onSuccess expects a
 * UserInfoPacket as the first result and parses its signature as JSON. When the code is 0, it
 * passes the signature text to the subclass's onResponseBody. A nonzero code goes to the
 * listener's onError with the reply's message, and a non-packet result or unparsable JSON gives
 * onError(0, ""). Errors and progress are forwarded unchanged.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.UserInfoPacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置请求的回调基类：返回码为 0 时交由子类解析响应内容
 */
public abstract class SettingsResponseHandler implements CallbackListener {
	/**
	 * Package-visible so subclasses can report their parsed results directly. It may be null, so
	 * uses check it first.
	 */
	CallbackListener delegate;
	public SettingsResponseHandler(CallbackListener listner){
		delegate = listner;
	}
	
	@Override
	public void onError(int errorCode, String info){
		if(delegate !=null)
			delegate.onError(errorCode, info);
	}
	
	@Override
	public void onProgress(int progress){
		if(delegate !=null)
			delegate.onProgress(progress);
	}

	@Override
	public void onSuccess(Object... results){
		if(results!=null && results[0] instanceof UserInfoPacket){
			UserInfoPacket packet = (UserInfoPacket)results[0];
			JSONObject json;
			try {
				json = new JSONObject(packet.getSignature());
				// A reply without a code key produces no callback at all.
				if(json.has("code")){
					int code = json.getInt("code");
					String message = json.getString("message");
					if(code==0){
						onResponseBody(packet.getSignature());
					}
					else{
						if(delegate !=null)
							delegate.onError(code, message);
					}
				}
			} catch (JSONException e) {
				if(delegate !=null)
					delegate.onError(0, "");
			}
			
			
		}
		else {
			if(delegate !=null)
				delegate.onError(0, "");
		}
	}
	
	public abstract void onResponseBody(String responseBody);
	public abstract void parseBody(String responseBody);
}
