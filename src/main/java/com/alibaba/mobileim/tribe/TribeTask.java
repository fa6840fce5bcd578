/*
 * Base callback for settings-changing requests whose reply carries no data to parse. When the JSON
 * code in the UserInfoPacket signature is 0, it runs the subclass's apply and then calls the
 * listener's onSuccess with no arguments, so local state is updated before the listener hears of
 * it. Other codes go to onError with the reply's message; bad JSON and non-packet results give
 * onError(0, "").
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.UserInfoPacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置请求的回调基类：返回码为 0 时执行 apply() 并通知回调
 */
public abstract class TribeTask implements CallbackListener {
	private CallbackListener delegate;
	public TribeTask(CallbackListener listener){
		delegate = listener;
	}
	@Override
	public void onError(int errorCode, String info){
		if(delegate!=null)
			delegate.onError(errorCode, info);
	}
	
	@Override
	public void onProgress(int progress){
		if(delegate!=null)
			delegate.onProgress(progress);
	}

	@Override
	public void onSuccess(Object... results){
		if(results!=null && results[0] instanceof UserInfoPacket){
			UserInfoPacket packet = (UserInfoPacket)results[0];
			JSONObject json;
			try {
				json = new JSONObject(packet.getSignature());
				// A reply without a code key triggers neither apply nor any listener call.
				if(json.has("code")){
					int code = json.getInt("code");				
					String message = json.getString("message");
					if(code==0){
						apply();
						if(delegate!=null){
							delegate.onSuccess();
						}
						
					}
					else{
						if(delegate!=null)
							delegate.onError(code, message);
					}
				}
			} catch (JSONException e) {
				if(delegate!=null)
					delegate.onError(0, "");
			}
			
		}else{
			if(delegate!=null)
				delegate.onError(0, "");
		}
	}
	
	public abstract void apply();
}
