package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley's image cache of the chat's pictures: bitmaps in memory (an eighth of the heap, by size)
 * over the pictures kept as files in the folder (DiskImageCache); one cache per folder.
 */
public class BitmapLruCache implements ImageLoader.ImageCache {
	private static final Map<String, BitmapLruCache> caches = new HashMap<String, BitmapLruCache>();
	private final LruCache<String, Bitmap> memory;
	private final DiskImageCache disk;

	private BitmapLruCache(Context context, String dir) {
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		disk = DiskImageCache.getInstance(context, dir);
	}

	public static synchronized BitmapLruCache getInstance(Context context, String dir) {
		BitmapLruCache cache = caches.get(dir);
		if (cache == null) {
			cache = new BitmapLruCache(context.getApplicationContext(), dir);
			caches.put(dir, cache);
		}
		return cache;
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = memory.get(key);
		if (bitmap == null && disk != null) {
			bitmap = disk.get(key);
			if (bitmap != null) {
				memory.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		memory.put(key, bitmap);
		if (disk != null) {
			disk.put(key, bitmap);
		}
	}
}
