/*
 * Keeps decoded bitmaps in one process-wide in-memory LRU cache keyed by string, and serves as
 * Volley's ImageLoader cache, with the request URL used directly as the key.
 */
package com.alibaba.tcms.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache
{

	private static final BitmapCache INSTANCE = new BitmapCache();

	private BitmapCache() {};
	
	public static BitmapCache getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * LruCache's default sizeOf counts each entry as one, so this holds at most 40 bitmaps
	 * whatever their pixel size.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40); 
	
	
	public void put(String key,Bitmap bitmap)
	{
		cache.put(key, bitmap);
	}
	
	public void remove(String key)
	{
		cache.remove(key);
	}
	
	public Bitmap get(String key)
	{
		return cache.get(key);
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		put(url, bitmap);
	}
	
	public int size()
	{
		return cache.size();
	}
	
	public void clear()
	{
		cache.evictAll();
	}
}
