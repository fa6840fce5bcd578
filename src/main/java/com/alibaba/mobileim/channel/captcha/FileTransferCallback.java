/*
 * Wraps another CallbackListener. A file-transfer success arrives as a JSON string, which is
 * turned into a MessageItem holding the server address, session, size and file name before being
 * passed on. Errors and progress pass straight through. The id given to setFileId is the file name
 * used when the JSON has no dotted filename, so it should be set before a success arrives.
 */
package com.alibaba.mobileim.channel.captcha;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferCallback implements CallbackListener {
	private CallbackListener callback;
	private String fileId;
	private static final String LOG_TAG = "d";
	public FileTransferCallback(CallbackListener callback){
		this.callback = callback;
	}
	
	@Override
	public void onSuccess(Object... result) {
		if (result != null && result.length == 1 && result[0] != null){
			String clientJson = (String) result[0];
			DiagnosticLog.debug(LOG_TAG, clientJson);
			try{
				JSONObject json = new JSONObject(clientJson);
				
				MessageItem messageItem = new MessageItem();
				// ftsip, ftsport and ssession are required; if one is missing, a JSONException
				// ends in error 254.
				messageItem.setFtsIp(json.getString("ftsip"));
				messageItem.setFtsPort(json.getInt("ftsport"));
				messageItem.setSsession(json.getString("ssession"));
				if(json.has("filesize")){
					messageItem.setFileSize(json.getInt("filesize"));
				}
				messageItem.setFileName(fileId);
				
				if(json.has("filename")){
					String filename = json.optString("filename");
					if(filename != null){
						// The name is split at the first dot, so "a.b.jpg" gives name "a" and
						// extension "b.jpg"; a name without a dot keeps the file id.
						int index = filename.indexOf(".");
						if(index >= 0){
							try{
								messageItem.setFileName(filename.substring(0, index));
								messageItem.setFileExt(filename.substring(index+1));
							}catch(Exception e){
								DiagnosticLog.errorWithThrowable(
										"WxException", e.getMessage(), e);
							}
						}
					}
				}
				
				callback.onSuccess(messageItem);
				return;
				
			} catch (JSONException e) {
				DiagnosticLog.warnThrowable(LOG_TAG, e);
				DiagnosticLog.errorWithThrowable(
						"WxException", e.getMessage(), e);
			}
		}
		// A null, empty or multi-value result, or JSON that fails to parse, is reported as error
		// 254 with empty info.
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
	
	public void setFileId(String fileId){
		this.fileId = fileId;
	}

}
