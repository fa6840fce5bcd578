/*
 * Wraps another CallbackListener. On success it reads the "data" object from a JSON string and
 * builds a MessageItem, with url as its content and thumbnail as its preview URL, then passes that
 * on. Errors and progress are forwarded unchanged.
 */
package com.alibaba.mobileim.channel.captcha;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaMessageCallback implements CallbackListener {

	private CallbackListener callback;
	private static final String LOG_TAG = "c";
	public MediaMessageCallback(CallbackListener callback){
		this.callback = callback;
	}
	
	@Override
	public void onSuccess(Object... result) {
		if (result != null && result.length == 1 && result[0] != null){
			String clientJson = (String) result[0];
			DiagnosticLog.debug(LOG_TAG, clientJson);
			try{
				JSONObject json = new JSONObject(clientJson);
				// The data object, its type and its url are required; if any is missing, the outer
				// catch reports error 254.
				json = json.getJSONObject("data");
				int type = json.getInt("type");
				String url = json.getString("url");
				
				String thumbUrl = "";
				// The thumbnail is optional: when it is missing the preview URL stays empty, and
				// the gap is logged only for type 1.
				try{
					thumbUrl = json.getString("thumbnail");
				} catch (JSONException e) {
					if (type == 1) {
						DiagnosticLog.warnThrowable(LOG_TAG, e);
					}
				}
				
				MessageItem messageItem = new MessageItem();
				messageItem.setContent(url);
				messageItem.setPreviewUrl(thumbUrl);
				callback.onSuccess(messageItem);
				return;
				
			} catch (JSONException e) {
				DiagnosticLog.warnThrowable(LOG_TAG, e);
				DiagnosticLog.errorWithThrowable(
						"WxException", e.getMessage(), e);
			}
		}
		// Reached after any parse failure or an unusable result array.
		callback.onError(254, "");
	}

	@Override
	public void onError(int errorCode, String info) {
		callback.onError(errorCode, info);
	}

	@Override
	public void onProgress(int errorCode) {
		callback.onProgress(errorCode);
	}

}
