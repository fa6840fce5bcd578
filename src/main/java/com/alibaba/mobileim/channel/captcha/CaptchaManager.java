/*
 * Gets a click captcha from CaptchaSDK and checks a user's tap on it, with each SDK call run on a
 * BackgroundExecutor thread and every outcome reported through the caller's CallbackListener.
 * requestCaptcha passes back the image URL, image id and up to two hint strings. verifyCaptcha
 * sends the tap point and image size to the SDK. When the SDK answers with a check code,
 * verifyAuthCode hands that code to ChannelDispatcher.checkAuthCode, and the result of that server
 * check reaches the same callback.
 */
package com.alibaba.mobileim.channel.captcha;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.taobao.omeo.CaptchaSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaManager {
	private static final String LOG_TAG = "a";
	private static final String CLICK_BIZ = "wangxin_click";
	private static final String CLICK_SCENE = "wangxin_click";
	private CaptchaManager(){
		// Environment values 1, 3 and 5 select SDK environment 1, and every other value selects 0.
		if(ChannelConfig.getEnvironment(ChannelConfig.getEnvConfig()).getValue() != 1
				&& ChannelConfig.getEnvironment(ChannelConfig.getEnvConfig()).getValue() != 3
				&& ChannelConfig.getEnvironment(ChannelConfig.getEnvConfig()).getValue() != 5){
			CaptchaSDK.getInstance().setEnvironment(0);
		}else{
			CaptchaSDK.getInstance().setEnvironment(1);
		}
	}
	

	public static void requestCaptcha(final String bizCode, final CallbackListener callback){
		BackgroundExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				JSONObject data = CaptchaSDK.getInstance().getCaptcha(bizCode, CLICK_BIZ, CLICK_SCENE, null);
				// A null response, or one missing imgurl or imgid, makes no callback at all.
				if(data != null && data.has("imgurl") && data.has("imgid")){
					String imgUrl = data.optString("imgurl");
					String imgId = data.optString("imgid");
					String hint1 = "";
					String hint2 = "";
					if(data.has("tag")){
						try {
							JSONArray hintlist = data.getJSONArray("tag");
							// Only a tag array of one or two entries fills the hints, so an array
							// of three leaves both hints as empty strings.
							if(hintlist.length() == 1){
								hint1 = hintlist.optString(0);
							}else if(hintlist.length() == 2){
								hint1 = hintlist.optString(0);
								hint2 = hintlist.optString(1);
							}
						} catch (JSONException e) {
							DiagnosticLog.warn("CheckCodeActivity", e.getMessage());
						}
					}
					callback.onSuccess(imgUrl, imgId, hint1, hint2);
				}
			}
		});
		// Runs on the calling thread right after the task is queued, so it is logged before the
		// captcha request happens.
		DiagnosticLog.info(LOG_TAG, "getAuthCaptcha");
	}
	
	public static void verifyCaptcha(final Account account, final String bizCode, final String imgId, float x, float y, float width, float height, final CallbackListener callback){
		BackgroundExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				try{
					JSONObject ret = CaptchaSDK.getInstance().checkCaptcha(bizCode, CLICK_BIZ, imgId, x, y, width, height,null);
					if(ret != null && ret.has("message")){
						String result = ret.optString("message");
						DiagnosticLog.debug("check2 captch", "captch result:"+result);
						// A SUCCESS with neither checkcode nor index makes no callback.
						if(result.equalsIgnoreCase("SUCCESS.")){
							if(ret.has("checkcode")){
								String checkcode = ret.optString("checkcode");
								verifyAuthCode(account, bizCode, checkcode, callback);
							}else if(ret.has("index")){
								int index = ret.getInt("index");
								callback.onSuccess(new Object[]{index});
							}
						}
						
						// Any message other than SUCCESS. or ERROR. also makes no callback.
						if(result.equalsIgnoreCase("ERROR.")){
							callback.onError(5, "");
						}
					}else{
						callback.onError(0, "");
					}
				}catch(Exception e){
					callback.onError(5, "");
					DiagnosticLog.warnThrowable(LOG_TAG, e);
				}
			}
		});
	}
	
	/**
	 * Wraps the caller's callback so the raw MiscRspGetRequest reply is turned into a plain
	 * success or an error.
	 */
	private static void verifyAuthCode(final Account account, final String bizCode, 
			final String checkcode, final CallbackListener callback){
		CallbackListener onAuthCode = new CallbackListener() {
			@Override
			public void onSuccess(Object... result) {
				// Works only when the reply carries exactly one MiscRspGetRequest.
				if (result != null && result.length == 1 && result[0] instanceof MiscRspGetRequest) {
					MiscRspGetRequest miscRspGetRequest = (MiscRspGetRequest) result[0];
					if (miscRspGetRequest.getRetcode() == 0) {
						DiagnosticLog.debug(LOG_TAG, "验证码验证成功");
						callback.onSuccess();
						return ;
					} else {
						AuthCodeRsp authCodeRsp = new AuthCodeRsp();
						// On a nonzero retcode, an unpack that returns 0 with a non-null auth URL
						// passes that URL as the error info.
						if (0 == authCodeRsp.unpackData(miscRspGetRequest.getRspData())) {
							String imgUrl = authCodeRsp.getAuthUrl();
							if (imgUrl != null){
								callback.onError(5, imgUrl);
								return ;
							}
						}
					}
				}
				// Every other reply ends here as error 5 with empty info.
				onError(5, "");
			}

			@Override
			public void onError(int flag, String userinfo) {
				callback.onError(flag, userinfo);
			}

			@Override
			public void onProgress(int errorCode) {
				
			}
		};
		
		ChannelDispatcher.getInstance().checkAuthCode(account, onAuthCode, 
				bizCode, checkcode, 10);
	}
	
}
