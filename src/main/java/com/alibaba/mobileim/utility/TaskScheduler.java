package com.alibaba.mobileim.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs follow-up work of the list screens on the main thread, coalescing requests: a task
 * scheduled again before it ran runs once.
 */
public class TaskScheduler {
	private static final TaskScheduler instance = new TaskScheduler();
	private static final long DELAY_MS = 500;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static TaskScheduler getInstance() {
		return instance;
	}

	/** Runs task (of the given type, for the given keys) on the main thread shortly. */
	public void schedule(int type, Set<String> keys, Runnable task) {
		handler.removeCallbacks(task);
		handler.postDelayed(task, DELAY_MS);
	}

	/** The host app's own way of opening URLs of one type (4: an http(s) action URL). */
	public interface UrlHandler {
		/** What opens url (an Intent for type 4), or null to leave it to the caller. */
		Object handle(Context context, String url);
	}

	private final Map<Integer, UrlHandler> urlHandlers = new ConcurrentHashMap<Integer, UrlHandler>();

	/** Sets the handler of URLs of type; null removes it. */
	public void setUrlHandler(int type, UrlHandler urlHandler) {
		if (urlHandler == null) {
			urlHandlers.remove(type);
		} else {
			urlHandlers.put(type, urlHandler);
		}
	}

	/** What the handler of type makes of url; null when the host set none. */
	public Object handleUrl(int type, Context context, String url) {
		UrlHandler urlHandler = urlHandlers.get(type);
		return urlHandler == null ? null : urlHandler.handle(context, url);
	}
}
