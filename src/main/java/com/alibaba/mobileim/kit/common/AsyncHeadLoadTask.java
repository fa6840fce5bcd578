package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.contact.ContactBase;
import com.alibaba.mobileim.utility.BitmapUtils;
import com.alibaba.mobileim.utility.MemoryUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads one head picture (the URL is the task's parameter), scales it to the image size,
 * keeps it in the memory cache under its URL (and a grey copy under URL + "_offline" for an
 * offline contact), and shows it in the views bound to it. Views binding the same URL while it
 * loads join the running task (attachToRunningTask) instead of starting another download.
 * The mode and the advice given change nothing in how it loads.
 */
public class AsyncHeadLoadTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "AsyncHeadLoadTask";
	private static final Map<String, AsyncHeadLoadTask> running = new HashMap<String, AsyncHeadLoadTask>();

	private final MemoryUtil cache;
	private final List<ImageView> views = new ArrayList<ImageView>();
	private final List<Boolean> colours = new ArrayList<Boolean>();
	private boolean networkAllowed = true;
	private int timeout = 10000;
	private int imageSize = 100;
	private String url;

	public AsyncHeadLoadTask(MemoryUtil cache, ImageView view, int mode) {
		this(cache, view, null, true, mode);
	}

	public AsyncHeadLoadTask(MemoryUtil cache, ImageView view, ContactBase contact, int mode) {
		this(cache, view, contact, contact == null || contact.getOnlineStatus() == 0, mode);
	}

	/** colour false: the view gets the grey copy (an offline contact). */
	public AsyncHeadLoadTask(MemoryUtil cache, ImageView view, ContactBase contact, boolean colour, int mode) {
		this.cache = cache;
		if (view != null) {
			views.add(view);
			colours.add(colour);
		}
	}

	public AsyncHeadLoadTask setNetworkAllowed(boolean allowed) {
		this.networkAllowed = allowed;
		return this;
	}

	public AsyncHeadLoadTask setTimeout(int millis) {
		this.timeout = millis;
		return this;
	}

	public AsyncHeadLoadTask setImageSize(int size) {
		this.imageSize = size;
		return this;
	}

	public AsyncHeadLoadTask setAdvice(Plugin advice) {
		return this;
	}

	/** Joins the task loading url, if one runs: true when view will get its picture from it. */
	public static boolean attachToRunningTask(String url, boolean colour, ImageView view) {
		synchronized (running) {
			AsyncHeadLoadTask task = running.get(url);
			if (task == null) {
				return false;
			}
			if (view != null) {
				task.views.add(view);
				task.colours.add(colour);
			}
			return true;
		}
	}

	/** A grey copy of bitmap. */
	public static Bitmap toGrayBitmap(Bitmap bitmap) {
		return BitmapUtils.toGrayscale(bitmap);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		synchronized (running) {
			running.put(url, this);
		}
		if (!networkAllowed || url == null || !url.startsWith("http")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && imageSize > 0 && (bitmap.getWidth() > imageSize || bitmap.getHeight() > imageSize)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
			}
			return bitmap;
		} catch (Exception e) {
			DiagnosticLog.warn(TAG, "head " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		synchronized (running) {
			running.remove(url);
		}
		if (bitmap == null) {
			return;
		}
		cache.putBitmap(url, bitmap);
		Bitmap grey = null;
		for (int i = 0; i < views.size(); i++) {
			if (colours.get(i)) {
				views.get(i).setImageBitmap(bitmap);
			} else {
				if (grey == null) {
					grey = toGrayBitmap(bitmap);
					cache.putBitmap(url + "_offline", grey);
				}
				views.get(i).setImageBitmap(grey);
			}
		}
	}
}
