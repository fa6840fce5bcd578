/*
 * Runs a file upload whose web token sits in the request parameters and is re-read from TokenCache
 * each time buildBody runs. The transfer itself happens inside buildBody, through a FileUploader
 * that reports back to this request. onError picks, by error code, whether to retry, rebuild the
 * body or pass the error to the base class.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.store.FileStore;
import com.alibaba.mobileim.channel.store.FileUploader;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.File;
import java.util.Map;

public class FileUploadRequest extends BaseTokenRequest {
	private static final String TAG6 = "j";

	private int reconnectCount;
	private FileStore uploader;
	private String uid;
	private File file;
	private Map<String, String> params;

	public FileUploadRequest(Account connection, String token, File file,
			Map<String, String> params, FileStore uploader, CallbackListener listener) {
		super(connection, WXType.WXAppTokenType.webToken, listener);

		this.uploader = uploader;
		this.uid = token;
		this.file = file;
		this.params = params;
		// params must be non-null and writable. The placeholder is the value that
		// TokenCheckHttpRequest.execute answers with a code 410 message instead of calling
		// super.execute.
		if (TextUtils.isEmpty(this.params.get("wx_web_token"))) {
			this.params.put("wx_web_token", "wrongWebToken");
		}

	}

	@Override
	public void onError(int applicationCode, String applicationError) {
		if (applicationCode == 410) {
			super.retryRequest();
			DiagnosticLog.debug(TAG6, "token expiress, start retry.");
		}
		else if(applicationCode==997 ){
			// The post-increment allows three rebuilds, at counts 0, 1 and 2, which are logged as
			// 1 to 3. The fourth 997 goes to super.onError.
			if(reconnectCount++<3){
				DiagnosticLog.warn(TAG6, "reconnect for "+reconnectCount);
				buildBody();
			}else{
				super.onError(applicationCode, applicationError);				
			}
		}
		else if(applicationCode==205){
			// Code 205 rebuilds with no cap, unlike 997.
			buildBody();
		}
		else {
			super.onError(applicationCode, applicationError);
		}
	}

	@Override
	protected byte[] buildBody() {
		if(connection!=null){
			// Each build overwrites the placeholder or an older token with the current cached one
			// when a connection exists.
			params.put("wx_web_token", TokenCache.getInstance().getWebToken(connection));
		}
		return new FileUploader(uid, file, params,
				uploader, this).upload();
	}

	@Override
	protected String getToken() {
		return this.uid;
	}
}
