/*
 * Fetches a remote file as a byte array through ChannelClient and writes it to a target directory
 * and file name with FileUtils. downloadFile does this on the BackgroundExecutor for a bare URL.
 * downloadMessageFile runs on the caller's thread for a chat message: it copies progress into the
 * message, then records its download and read state and saves the message to the message table.
 * Both database writes read the session id from the presenter given to setPresenter, so that must
 * be called before downloadMessageFile completes a download.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.BaseDownloader;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.alibaba.wxlib.util.FileUtils;

public class FileDownloader extends BaseDownloader {
	private TribePresenter presenter;
	
	public void setPresenter(TribePresenter presenter){
		this.presenter = presenter;
	}
	
	@Override
	public void downloadFile(final String url, final String targetFilePath, final String targetFileName, final CallbackListener callback) {
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(targetFilePath) || TextUtils.isEmpty(targetFileName)){
			if(callback != null){
				callback.onError(6, "url 或者 targetFilePath 或者 taregetFileName 为空");
			}
			return;
		}
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				byte[] bytes = ChannelClient.getInstance().downloadBytes(url, callback);
				if(bytes != null){
					FileUtils.writeBytes(targetFilePath, targetFileName, bytes);
					if(callback != null){
						callback.onSuccess();
					}
				}else{
					if(callback != null){
						callback.onError(8, "下载文件失败");
					}
				}		
			}
		});
	}

	@Override
	public void downloadMessageFile(YWMessage message,
			String targetFilePath, String targetFileName, CallbackListener callback) {
		if(message == null || TextUtils.isEmpty(targetFilePath) || TextUtils.isEmpty(targetFileName)){
			if(callback != null){
				callback.onError(6, "message 或者 targetFilePath 或者 taregetFileName 为空");
			}
			return;
		}
	    // The cast requires the YWMessage to be a Message. Progress is reset before the URL check,
	    // so even a message with no URL is left at 0.
	    Message msg = (Message) message;
	    msg.setDownloadProgress(0);
	    String fileUrl;
		// Sub type 1 downloads from the image preview URL; every other sub type treats the message
		// content as the file URL.
		if (msg.getSubType() == 1) {
			fileUrl = msg.getImagePreUrl();
		} else {
			fileUrl = msg.getContent();
		}
		if(TextUtils.isEmpty(fileUrl)){
			if(callback != null){
				callback.onError(0, "文件地址为空");
			}
			return;
		}
		final Message msg1 = msg;
		// The wrapper stores each progress value in the message before passing it on, and reports
		// every channel error as code 1, replacing the channel's own code.
		byte[] bytes = ChannelClient.getInstance().downloadBytes(fileUrl, new CallbackListener() {
			
			@Override
			public void onSuccess(Object[] response) {
				if(callback != null){
					callback.onSuccess(response);
				}
			}
			
			@Override
			public void onProgress(int progress) {
				msg1.setDownloadProgress(progress);
				if(callback != null){
					callback.onProgress(progress);
				}
			}
			
			@Override
			public void onError(int code, String info) {
				if(callback != null){
					callback.onError(1, info);
				}
			}
		});
		if(bytes != null){
			FileUtils.writeBytes(targetFilePath, targetFileName, bytes);
			// State is set before getContentValues is read, so the row update below carries the
			// new download and read state; the where clause matches message id, author id and
			// conversation id.
			msg.setHasDownload(YWMessageType.DownloadState.success);
			// sub type 2 is not marked as read on download
			if (msg.getSubType() != 2) {
				msg.setHasRead(YWMessageType.ReadState.read);
			}
			DataBaseUtils.updateValue(ChannelConfig.getContext(),
					DatabaseTables.MessageContract.contentUri,
					presenter.getSessionId(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(msg.getMsgId()),
							msg.getAuthorId(), msg.getConversationId() },
					msg.getContentValues());
			msg.setDownloadProgress(100);
			if(callback != null){
				callback.onSuccess();
			}
		}else{
			// On failure the message is still written back, so the stored row records the fail
			// state, and progress is not moved to 100.
			msg.setHasDownload(YWMessageType.DownloadState.fail);
			DataBaseUtils.updateValue(ChannelConfig.getContext(),
					DatabaseTables.MessageContract.contentUri,
					presenter.getSessionId(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(msg.getMsgId()),
							msg.getAuthorId(), msg.getConversationId() },
					msg.getContentValues());
			if(callback != null){
				callback.onError(8, "下载文件失败");
			}
		}
	}

}
