package com.alibaba.mobileim.kit.common;

/**
 * Told by AvatarLoader when heads it asked for have arrived, so the list showing them redraws.
 */
public interface HeadLoadCallback {

	/** Heads changed: redraw. */
	void refresh();

	/** The list goes away: drop what it holds. */
	void clear();
}
