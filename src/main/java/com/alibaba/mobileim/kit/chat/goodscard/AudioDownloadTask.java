package com.alibaba.mobileim.kit.chat.goodscard;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.wxlib.util.FileUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches a voice clip (the URL given to execute) into MediaPaths.FILE_DIR under md5FileName(url),
 * where the list plays it from, marks the message downloaded (or failed) and redraws the list.
 * One download per URL at a time.
 */
public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {
	private static final Set<String> downloading = new HashSet<String>();
	private final BaseAdapter adapter;
	private final Message message;
	private String url;

	public AudioDownloadTask(BaseAdapter adapter, Message message) {
		this.adapter = adapter;
		this.message = message;
	}

	/** True when the clip at url is being fetched already. */
	public static synchronized boolean isDownloading(String url) {
		return downloading.contains(url);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		url = urls[0];
		synchronized (AudioDownloadTask.class) {
			if (!downloading.add(url)) {
				return null;
			}
		}
		try {
			byte[] bytes = ChannelClient.getInstance().downloadBytes(url, null);
			return FileUtils.writeBytes(MediaPaths.FILE_DIR, ChannelUtil.md5FileName(url), bytes);
		} finally {
			synchronized (AudioDownloadTask.class) {
				downloading.remove(url);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok == null) {
			return;
		}
		if (message != null) {
			message.setHasDownload(ok ? YWMessageType.DownloadState.success : YWMessageType.DownloadState.fail);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
