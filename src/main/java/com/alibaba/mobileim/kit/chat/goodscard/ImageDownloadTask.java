package com.alibaba.mobileim.kit.chat.goodscard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.MemoryUtil;

/**
 * Fetches a picture (a goods card's, by the URL given to execute) into the memory cache under its
 * URL and redraws the list; the listener, when given, gets the picture (null on failure).
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private final MemoryUtil cache;
	private final ChatAdapter adapter;
	private final Listener listener;

	public interface Listener {
		void onImageLoaded(String url, Bitmap bitmap);
	}

	public ImageDownloadTask(MemoryUtil cache, ChatAdapter adapter, Listener listener) {
		this.cache = cache;
		this.adapter = adapter;
		this.listener = listener;
	}

	/** True when the picture at url is in the memory cache. */
	public static boolean isCached(String url) {
		return MemoryUtil.getInstance(2).getBitmap(url) != null;
	}

	private String url;

	@Override
	protected Bitmap doInBackground(String... urls) {
		url = urls[0];
		byte[] bytes = ChannelClient.getInstance().downloadBytes(url, null);
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			cache.putBitmap(url, bitmap);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (listener != null) {
			listener.onImageLoaded(url, bitmap);
		}
	}
}
