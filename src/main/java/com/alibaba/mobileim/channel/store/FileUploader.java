package com.alibaba.mobileim.channel.store;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.io.File;
import java.util.Map;

/**
 * One upload of a file to the file server: a POST of the file's bytes to
 * ChannelClient.getFileServerUrl() + "upload?" with uid and params (wx_web_token among them) as the
 * query. The listener gets onProgress (percent sent), onSuccess(the reply text) or onError.
 */
public class FileUploader {

	private final String uid;
	private final File file;
	private final Map<String, String> params;
	private final CallbackListener listener;

	/** store keeps resumable parts of big uploads; a whole-file upload does not use it. */
	public FileUploader(String uid, File file, Map<String, String> params, FileStore store,
			CallbackListener listener) {
		this.uid = uid;
		this.file = file;
		this.params = params;
		this.listener = listener;
	}

	/** Uploads the file; the reply body, or null when it failed. */
	public byte[] upload() {
		return ChannelClient.getInstance().uploadFile(uid, file, params, listener);
	}
}
