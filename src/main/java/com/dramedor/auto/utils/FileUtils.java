/*
 * Static helpers for the app's local file handling: deleting, creating and finding files,
 * measuring files and directory trees, formatting sizes and checking whether a URL answers, plus
 * one instance method that starts a download. Size queries share one path: getFileLength or the
 * recursive getDirectoryLength sums the bytes, then convertSize returns a rounded number in a
 * chosen unit or formatSize returns text with a unit suffix. Many methods catch and print
 * exceptions rather than throwing them.
 */
package com.dramedor.auto.utils;

import android.text.TextUtils;

import com.dramedor.auto.constant.AppConstants;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import okhttp3.Call;

/**
 * 文件的操作辅助类
 */
public class FileUtils {

	/**
	 * Unit selectors for getFileSizeInUnit; any other int makes convertSize return 0.
	 */
	public static final int UNIT_B = 1;
	public static final int UNIT_KB = 2;
	public static final int UNIT_MB = 3;
	public static final int UNIT_GB = 4;

	/**
	 * 删除文件 *
	 */
	public static void deleteFile(String path) {
		// A missing path is a no-op; the boolean from delete is ignored and exceptions are only
		// printed.
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果文件不存在，则创建文件夹 *
	 */
	public static void makeDirs(String dir) {
		// mkdirs also creates any missing parents; an existing path is left as it is, even if it
		// is a plain file.
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件
	 *
	 * @param isForce
	 *            文件已存在时是否删除后重新创建
	 */
	public static File createFile(String filePath, boolean isForce) {
		// Only an existing file with isForce true is deleted and recreated empty; otherwise
		// nothing on disk changes and the returned File just names the path. On IOException the
		// File object is still returned.
		File file = null;
		try {
			file = new File(filePath);
			if (file.exists() && isForce == true) {
				file.delete();
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 获取文件名称
	 */
	public static String getFileName(String path) {
		// With no '/' lastIndexOf gives -1, so the whole path is returned; a trailing '/' gives an
		// empty name.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 查找目录下的文件，不包含子目录
	 */
	public static String findFileInRootDir(String file) {
		// Matches names case-insensitively and returns the absolute path of the first match in
		// listing order, or null.
		File dir = new File(AppConstants.APP_ROOT_DIR);
		// listFiles returns null for a missing directory, which is treated as not found.
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		for (File f : files) {
			if (file.equalsIgnoreCase(f.getName())) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	public static boolean isExistingFile(String path) {
		// A null or empty path counts as absent without touching the file system.
		if (TextUtils.isEmpty(path))
			return false;
		File file = new File(path);
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * 查找目录下的文件，不包含子目录
	 */
	public static String findFileInDirectory(String file, String dirpath) {
		// Same case-insensitive first-match search as findFileInRootDir, but in dirpath instead of
		// the app root.
		File dir = new File(dirpath);
		File[] files = dir.listFiles();
		for (File f : files) {
			if (file.equalsIgnoreCase(f.getName())) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	public static void deleteApkFile() {
		// Removes the downloaded package under the root's apk folder; no error if it is absent.
		deleteFile(AppConstants.APP_ROOT_DIR + "/apk/TDRelease.apk");
	}

	/**
	 * 删除path路径下的文件或文件夹
	 *
	 * @param deleteSelf
	 *            是否同时删除path自己
	 */
	public static void deleteRecursively(String path, boolean deleteSelf) {
		// Children are always deleted, files first and then emptied subdirectories; path itself
		// goes only when deleteSelf is true. A directory is removed only once a fresh listing
		// shows it empty, so one undeletable file keeps all of its parent directories.
		if (!TextUtils.isEmpty(path)) {
			try {
				File f = new File(path);
				if (f.isDirectory()) {
					File[] list = f.listFiles();
					for (int i = 0; i < list.length; i++) {
						String filePath = list[i].getAbsolutePath();
						deleteRecursively(filePath, true);
					}
				}
				if (deleteSelf) {
					if (!f.isDirectory()) {
						f.delete();
					} else {
						if (f.listFiles().length == 0) {
							f.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** * 取得指定文件的大小（按指定单位） **/
	public static double getFileSizeInUnit(String filePath, int unit) {
		// A missing plain file is created empty by getFileLength and measures 0; an exception also
		// leaves size at 0 before conversion.
		File file = new File(filePath);
		long size = 0l;
		try {
			if (file.isDirectory()) {
				size = getDirectoryLength(file);
			} else {
				size = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertSize(size, unit);
	}

	/**
	 * Measures like getFileSizeInUnit but returns text from formatSize, e.g. 1536 bytes gives
	 * 1.50KB.
	 */
	public static String getFileSizeText(String filePath) {
		File file = new File(filePath);
		long size = 0l;
		try {
			if (file.isDirectory()) {
				size = getDirectoryLength(file);
			} else {
				size = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(size);
	}

	/**
	 * The length is the available count of a fresh FileInputStream; a path that does not exist is
	 * created as an empty file and 0 is returned.
	 */
	private static long getFileLength(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			file.createNewFile();
		}
		return size;
	}

	/**
	 * Sums file lengths over the whole tree by recursion; directories themselves add nothing.
	 */
	private static long getDirectoryLength(File dir) throws Exception {
		long size = 0;
		File[] list = dir.listFiles();
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) {
				size = size + getDirectoryLength(list[i]);
			} else {
				size = size + getFileLength(list[i]);
			}
		}
		return size;
	}

	/**
	 * Picks the largest binary unit not above the value: 1536 is at least 1024 and under 1048576,
	 * so 1536/1024 = 1.5 prints as 1.50KB. The pattern always shows two decimals with the default
	 * locale's separator, and 0 returns 0B directly.
	 */
	private static String formatSize(long value) {
		DecimalFormat df = new DecimalFormat("#.00");
		StringBuilder strBuf = new StringBuilder();
		if (value == 0) {
			return "0B";
		} else if (value < 1024) {
			strBuf.append(df.format((double) value)).append("B");
		} else if (value < 1024 * 1024) {
			strBuf.append(df.format((double) value / 1024)).append("KB");
		} else if (value < 1024 * 1024 * 1024) {
			strBuf.append(df.format((double) value / (1024 * 1024))).append("MB");
		} else {
			strBuf.append(df.format((double) value / (1024 * 1024 * 1024))).append("GB");
		}
		return strBuf.toString();
	}

	private static double convertSize(long value, int unit) {
		// Locale.US forces a '.' separator so Double.valueOf can parse the two-decimal text back;
		// e.g. 1536 with UNIT_KB formats 1.5 as 1.50 and returns 1.5.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double result = 0;
		switch (unit) {
		case UNIT_B:
			result = Double.valueOf(df.format((double) value));
			break;
		case UNIT_KB:
			result = Double.valueOf(df.format((double) value / 1024));
			break;
		case UNIT_MB:
			result = Double.valueOf(df.format((double) value / (1024 * 1024)));
			break;
		case UNIT_GB:
			result = Double.valueOf(df.format((double) value / (1024 * 1024 * 1024)));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String filePath) {
		boolean result = false;
		File file = new File(filePath);
		if (file.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String fileUrl, String filePath) {
		// Hands the URL to LocalFileProvider with a FileCallBack built from the URL and target
		// path; the progress, error and after hooks add nothing to the base class, and a response
		// is only checked for being a regular file.
		LocalFileProvider.getInstance().downloadUrl(fileUrl, new FileCallBack(fileUrl, filePath) {
			@Override
			public void inProgress(float progress, long total) {
			}

			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(Object response) {
				onFileReceived((File) response);
			}

			@Override
			public void onAfter() {
				super.onAfter();
			}

			public void onFileReceived(File file) {
				if (!file.isFile())
					return;
			}
		});
	}

	/**
	 * 判断url是否可以连接
	 */
	public static boolean isUrlReachable(String str) {
		// Reachable means an input stream could be opened from the URL's connection; any
		// IOException, including a malformed URL, yields false, and the stream is closed at once
		// since only the opening matters.
		boolean result = false;
		InputStream in = null;
		try {
			URL url = new URL(str);
			in = url.openConnection().getInputStream();
		} catch (IOException e) {
			return false;
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
			}
			result = true;
		}
		return result;
	}
}
