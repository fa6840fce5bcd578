package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.callback.CallbackListener;

/**
 * Downloads chat files to local storage.
 */
public abstract class BaseDownloader {

	/**
	 * Downloads url into targetFilePath/targetFileName.
	 */
	public abstract void downloadFile(String url, String targetFilePath, String targetFileName,
			CallbackListener callback);

	/**
	 * Downloads the file a message carries into targetFilePath/targetFileName and records the
	 * message's download state.
	 */
	public abstract void downloadMessageFile(YWMessage message, String targetFilePath,
			String targetFileName, CallbackListener callback);
}
