package com.alibaba.mobileim.conversation;

/**
 * Body of a message whose content is a file that has to be downloaded.
 */
public interface YWFileMessageBody extends YWMessageBody {

	YWMessageType.DownloadState getDownloadState();

	void setHasDownload(YWMessageType.DownloadState state);

	/**
	 * Download progress in percent.
	 */
	int getDownloadProgress();
}
