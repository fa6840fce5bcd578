package com.alibaba.mobileim.utility;

import java.io.File;

/**
 * Image file helpers of the chat.
 */
public class ImageUtil {

	/**
	 * Deletes an image the kit made in its own folders for a send (a scaled or rotated copy);
	 * pictures elsewhere (the user's own) are kept.
	 */
	public static void clearTempImage(String path) {
		if (path != null && path.startsWith(MediaPaths.basePath)) {
			new File(path).delete();
		}
	}
}
