package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.mobileim.fundamental.callback.ClickCallback;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.ui.chat.common.ChatConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat's emotions and decoded animated images. Emotions: the i-th text item (e.g. "/:^_^")
 * shows the i-th drawable of intItems; the app sets both tables (ChatConfigHelper), none are built
 * in. Animated images: decoded frames by URL, the most recent ones kept (at least the visible
 * count).
 */
public class ImageCache {
	private static ImageCache instance;
	public int[] intItems = new int[0];
	private final List<String> stringItems = new ArrayList<String>();
	private IMLRUMap<String, List<GifFrame>> frames = new IMLRUMap<String, List<GifFrame>>(10);

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public synchronized void addStringItems(String[] items) {
		stringItems.addAll(Arrays.asList(items));
		configChanged();
	}

	public synchronized void setIntItems(int[] items) {
		intItems = items;
		configChanged();
	}

	// ---- the chat's menu configuration (ChatConfigHelper) ----
	private final List<String> hiddenItems = new ArrayList<String>();
	private final List<ChatConfigHelper.ChatConfigListener> changeListeners = new ArrayList<ChatConfigHelper.ChatConfigListener>();
	private final List<ClickCallback> callbacks = new ArrayList<ClickCallback>();

	public synchronized String[] getStringItems() {
		return stringItems.toArray(new String[stringItems.size()]);
	}

	public synchronized String[] getHiddenItems() {
		return hiddenItems.toArray(new String[hiddenItems.size()]);
	}

	public synchronized void addHiddenItems(String[] items) {
		hiddenItems.addAll(Arrays.asList(items));
		configChanged();
	}

	public synchronized void addChangeListener(ChatConfigHelper.ChatConfigListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public synchronized void addCallback(ClickCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	/** Tells the listeners that the items changed. */
	private void configChanged() {
		for (ChatConfigHelper.ChatConfigListener listener : new ArrayList<ChatConfigHelper.ChatConfigListener>(changeListeners)) {
			listener.onConfigChanged();
		}
	}

	/** The drawable of emotion text str; 0 when str is none. */
	public synchronized int getEmotionResId(String str) {
		int i = str == null ? -1 : stringItems.indexOf(str);
		return i >= 0 && i < intItems.length ? intItems[i] : 0;
	}

	public boolean isEmotion(String str) {
		return getEmotionResId(str) != 0;
	}

	/**
	 * The text with each emotion item drawn as its picture, size by size (px); the text itself when
	 * it holds none, null for no text.
	 */
	public synchronized CharSequence getSmilySpan(Context context, String text, int size, boolean scale) {
		if (text == null || stringItems.isEmpty()) {
			return text;
		}
		SpannableStringBuilder builder = null;
		for (int i = 0; i < stringItems.size() && i < intItems.length; i++) {
			String item = stringItems.get(i);
			for (int at = text.indexOf(item); at >= 0; at = text.indexOf(item, at + item.length())) {
				if (builder == null) {
					builder = new SpannableStringBuilder(text);
				}
				Drawable d = context.getResources().getDrawable(intItems[i]);
				int w = scale || d.getIntrinsicWidth() <= 0 ? size : d.getIntrinsicWidth();
				int h = scale || d.getIntrinsicHeight() <= 0 ? size : d.getIntrinsicHeight();
				d.setBounds(0, 0, w, h);
				builder.setSpan(new ImageSpan(d), at, at + item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder != null ? builder : text;
	}

	public synchronized boolean contains(String url) {
		return frames.containsKey(url);
	}

	public synchronized void put(String url, List<GifFrame> v) {
		frames.put(url, v);
	}

	public synchronized List<GifFrame> getGifFrames(String url) {
		return url == null ? null : frames.get(url);
	}

	/** Keeps the frames of at least count images. */
	public synchronized void setVisibleCount(int count) {
		if (count > 10) {
			IMLRUMap<String, List<GifFrame>> bigger = new IMLRUMap<String, List<GifFrame>>(count);
			bigger.putAll(frames);
			frames = bigger;
		}
	}

	/** Drops the decoded frames. */
	public synchronized void recycle() {
		frames.clear();
	}
}
