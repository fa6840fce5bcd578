package com.alibaba.wxlib.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers shared by the IM kit: writing downloaded bytes, copying, deleting trees and
 * printing sizes.
 */
public class FileUtils {

	/**
	 * Writes bytes to dir/fileName, creating dir when missing and replacing an existing file.
	 * Returns false when nothing could be written.
	 */
	public static boolean writeBytes(String dir, String fileName, byte[] bytes) {
		if (dir == null || fileName == null || bytes == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			out.write(bytes);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Deletes a file, or a folder with everything below it. Returns true when nothing is left.
	 */
	public static boolean deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Copies src over dest, creating dest's folder when missing. Returns false on any I/O failure.
	 */
	public static boolean copyFile(File src, File dest) {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies the content of folder src into folder dest, recursively. A missing src copies
	 * nothing. Returns false when any file failed to copy.
	 */
	public static boolean copyDirectory(File src, File dest) {
		File[] children = src.listFiles();
		if (children == null) {
			return false;
		}
		if (!dest.exists() && !dest.mkdirs()) {
			return false;
		}
		boolean ok = true;
		for (File child : children) {
			File target = new File(dest, child.getName());
			if (child.isDirectory()) {
				ok &= copyDirectory(child, target);
			} else {
				ok &= copyFile(child, target);
			}
		}
		return ok;
	}

	/**
	 * Opens the file at path for reading, or returns null when it does not exist.
	 */
	public static InputStream openFileStream(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Human-readable size: "512B", "1.50KB", "2.00MB", "1.00GB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		double size = bytes / 1024.0;
		if (size < 1024) {
			return String.format(Locale.US, "%.2fKB", size);
		}
		size = size / 1024.0;
		if (size < 1024) {
			return String.format(Locale.US, "%.2fMB", size);
		}
		return String.format(Locale.US, "%.2fGB", size / 1024.0);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
