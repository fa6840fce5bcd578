package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.util.ChannelUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps kept as files in a folder, one per key (a URL or a local path), named by the key's
 * md5; one cache per folder.
 */
public class DiskImageCache {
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
		return BitmapUtil.loadBitmap(file(key).getPath());
	}

	public void put(String key, Bitmap bitmap) {
		BitmapUtil.saveBitmap(dir.getPath(), ChannelUtil.md5FileName(key), bitmap, "PNG");
	}

	public void remove(String key) {
		file(key).delete();
	}
}
