package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.SparseArray;

import com.alibaba.mobileim.AppContext;

/**
 * In-memory bitmap caches by URL, one per id (the avatar loader uses 4, the chat list 2), each
 * bounded to an eighth of the heap shared among them, plus the placeholder heads.
 */
public class MemoryUtil {
	private static final SparseArray<MemoryUtil> instances = new SparseArray<MemoryUtil>();
	private static Bitmap userHead;
	private static Bitmap tribeHead;

	private final LruCache<String, Bitmap> cache;

	private MemoryUtil() {
		int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		cache = new LruCache<String, Bitmap>(kb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized MemoryUtil getInstance(int id) {
		MemoryUtil m = instances.get(id);
		if (m == null) {
			m = new MemoryUtil();
			instances.put(id, m);
		}
		return m;
	}

	/** Empties every cache (when memory runs out). */
	public static synchronized void release() {
		for (int i = 0; i < instances.size(); i++) {
			instances.valueAt(i).cache.evictAll();
		}
	}

	public Bitmap getBitmap(String url) {
		return url == null ? null : cache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	/** The default head of a user (the same whatever the online flag). */
	public Bitmap getUserHead(boolean online) {
		if (userHead == null) {
			userHead = drawableBitmap("aliwx_head_default");
		}
		return userHead;
	}

	/** The default head of a tribe. */
	public Bitmap getTribeHead(boolean chatting) {
		if (tribeHead == null) {
			tribeHead = drawableBitmap("aliwx_tribe_head_default");
		}
		return tribeHead;
	}

	/** The default head of a room (a tribe that is not a chatting tribe). */
	public Bitmap getRoomHead() {
		return getTribeHead(false);
	}

	private static Bitmap drawableBitmap(String name) {
		Context context = AppContext.getContext();
		Drawable d = context.getResources().getDrawable(ResourceUtil.getIdentifier(context, "drawable", name));
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 96;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}
}
