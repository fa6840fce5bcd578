package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept as files in a folder, one per key (a URL or a local path), named by the key's
 * md5; one cache per folder.
 */
public class DiskImageCache {
	private static final String TAG = "DiskImageCache";
	private static final Map<String, DiskImageCache> caches = new HashMap<String, DiskImageCache>();
	private final File dir;

	private DiskImageCache(File dir) {
		this.dir = dir;
	}

	/** The cache of folder dir; null when the folder cannot be made. */
	public static synchronized DiskImageCache getInstance(Context context, String dir) {
		DiskImageCache cache = caches.get(dir);
		if (cache == null) {
			File folder = new File(dir);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				return null;
			}
			cache = new DiskImageCache(folder);
			caches.put(dir, cache);
		}
		return cache;
	}

	private File file(String key) {
		return new File(dir, ChannelUtil.md5FileName(key));
	}

	public Bitmap get(String key) {
		File f = file(key);
		return f.isFile() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void put(String key, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DiagnosticLog.warnThrowable(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DiagnosticLog.warnThrowable(TAG, e);
				}
			}
		}
	}

	public void remove(String key) {
		file(key).delete();
	}
}
