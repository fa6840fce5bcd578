package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files of the kit's image cache: prepare the file a bitmap goes to, save a bitmap as JPEG,
 * load one back.
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/** Makes the parent directories of path; a file already there is replaced by the next save. */
	public static void prepareFile(String path) {
		if (path == null) {
			return;
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/** Saves bitmap to path as JPEG of quality (0..100); false when it cannot be written. */
	public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
		if (path == null || bitmap == null) {
			return false;
		}
		return save(path, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}

	/** Saves bitmap as dir/name in format ("PNG", else JPEG); false when it cannot be written. */
	public static boolean saveBitmap(String dir, String name, Bitmap bitmap, String format) {
		if (dir == null || name == null || bitmap == null) {
			return false;
		}
		return save(dir + File.separator + name, bitmap,
				"PNG".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
	}

	private static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		prepareFile(path);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DiagnosticLog.warn(TAG, "cannot save " + path + ": " + e);
			return false;
		}
	}

	/** The bitmap of the file at path, or null when there is none or it does not decode. */
	public static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
