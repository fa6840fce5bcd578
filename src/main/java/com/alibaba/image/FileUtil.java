/*
 * Writes a byte array to a named file, replacing any existing file of that name and creating
 * missing parent directories first. Write errors are logged and swallowed, so callers get no
 * result and no exception.
 */
package com.alibaba.image;

import android.os.Environment;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	private static String LOG_TAG = "a";

	/**
	 * Resolved once, at class load, from the external storage root as it is then.
	 */
	public static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alibaba/WXOPENIM/file";
	
	public static void writeBytesToFile(String filePath, String fileName, byte[] data) {
		// Null or empty data returns before anything is touched, so no directory or file is
		// created.
		if (data == null || data.length <= 0) {
			return;
		}
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(filePath, fileName);
		// The old file is deleted rather than truncated. If the later open fails, the old contents
		// are already gone.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (FileNotFoundException e) {
			DiagnosticLog.warnThrowable(LOG_TAG, e);
			e.printStackTrace();
		} catch (IOException e) {
			DiagnosticLog.warnThrowable(LOG_TAG, e);
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
