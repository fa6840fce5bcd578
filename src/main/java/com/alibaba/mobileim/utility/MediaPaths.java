package com.alibaba.mobileim.utility;

import android.os.Environment;

/**
 * Folders on external storage where the IM kit keeps downloaded and cached media. Built once when
 * the class loads, from the external storage path at that moment.
 */
public class MediaPaths {

	/** Root folder of the kit's files; FILE_DIR matches com.alibaba.image.FileUtil.FILE_DIR. */
	public static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/alibaba/WXOPENIM";

	/** Received files and played audio, named by ChannelUtil.md5FileName. */
	public static final String FILE_DIR = basePath + "/file";

	/** Images the user sends (compressed copies). */
	public static final String IMAGE_DIR = basePath + "/image";

	/** Disk cache of downloaded chat images, named by ChannelUtil.toCacheFileName. */
	public static final String IMAGE_CACHE_DIR = basePath + "/imagecache";

	/** Disk cache of template-message images. */
	public static final String IMAGE_CACHE_PATH = basePath + "/imagecache/template";

	/** Downloaded audio messages, named by ChannelUtil.getFileKey. */
	public static final String AUDIO_DIR = basePath + "/audio";

	/** Rendered goods cards and other generated bitmaps. */
	public static final String cacheDir = basePath + "/cache";

	/** Media downloaded by the file downloader (gif and audio of template messages). */
	public static final String downloadDir = basePath + "/download";

	/** Resources pushed by the server config, such as the splash image. */
	public static final String dir = basePath + "/res";
}
