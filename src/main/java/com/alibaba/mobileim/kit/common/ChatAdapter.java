package com.alibaba.mobileim.kit.common;

import android.widget.BaseAdapter;

/**
 * Base of the kit's list adapters: a BaseAdapter that redraws when its heads are loaded.
 * Subclasses start their image and other asynchronous loads in loadAsyncTask/loadImages and
 * re-read their data in reload.
 */
public abstract class ChatAdapter extends BaseAdapter implements HeadLoadCallback {

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
	}

	/** Re-reads the adapter's data; by default a redraw. */
	public void reload() {
		notifyDataSetChanged();
	}

	/** Starts the loads the visible rows need. */
	public void loadAsyncTask() {
	}

	/** Starts the image loads the visible rows need. */
	public void loadImages() {
	}

	/** The messages are in: start the loads their rows need. */
	public void onMessagesLoaded() {
		loadAsyncTask();
	}
}
