/*
 * Packages log data into zip files and uploads them through UploadProcessor. executeMonitor writes
 * the monitor text into a new millisecond-stamped folder under the storage directory, then zips
 * and uploads that folder. On failure it deletes both the zip and the folder, and it records the
 * zip name for getLastZipName. uploadZip zips the whole storage directory into the app cache
 * directory. dumpLogsToFile appends DumpCenter output and then all in-memory logs to a file.
 */
package com.alibaba.wxlib.log;

import android.content.Context;

import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.log.flow.processor.UploadProcessor;
import com.alibaba.wxlib.util.FileUtils;
import com.alibaba.wxlib.util.PreferenceUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUploader {
	private static final String	TAG			= "LogUpload";
	/**
	 * Set only by executeMonitor, so it stays null until that runs; it is shared static state with
	 * no synchronization.
	 */
	private static String LASTZIPFILE = null;

	/**
	 * Returns null only for a null context, which is used for nothing else; monitor must be
	 * non-null for getBytes.
	 */
	public static UploadResult executeMonitor(String monitor, Context ctx) {
		if (ctx == null) {
			AndroidLogger.error(TAG, "executeMonitor method context:" + ctx);
			return null;
		}
		// Millisecond precision keeps folders from calls within the same second apart.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
		String date = dateFormatter.format(new Date());

		// The timestamp is appended to the storage directory string with no separator added here.
		String logPath = SysUtil.getStorageDir() + date;
		File logDir = new File(SysUtil.getStorageDir());
		if (!logDir.exists()) {
			logDir.mkdir();
		}

		// Name pattern: timestamp, then the stored last user id, then "_openim_monitor.zip".
		LASTZIPFILE = date + "_" + PreferenceUtil.getString("last_user_id_for_log")
				+ "_openim_monitor.zip";
		StringBuilder zipName = new StringBuilder(SysUtil.getStorageDir());
		zipName.append(LASTZIPFILE);
		AndroidLogger.info(TAG, zipName.toString());

		FileUtils.writeBytes(logPath, "log_monitor.log", monitor.getBytes());

		UploadProcessor up = new UploadProcessor(zipName.toString(), logPath);
		UploadResult result = up.execute();
		// execute() is assumed to return a result here, since it is dereferenced without a null
		// check.
		if (!result.success) {
			FileUtils.deleteRecursively(new File(zipName.toString()));
			FileUtils.deleteRecursively(new File(logPath));
		}
		return result;
	}

	public static UploadResult uploadZip(String filename) {
		// The zip goes into the app cache directory, but its source is the entire storage
		// directory.
		String zipName = SysUtil.appContext.getCacheDir() + "/" + filename + ".zip";
		AndroidLogger.info(TAG, zipName);

		String logPath = SysUtil.getStorageDir();
		UploadProcessor up = new UploadProcessor(zipName, logPath);
		UploadResult result = up.execute();
		// On failure only the zip is deleted; the stored logs stay.
		if (!result.success) {
			FileUtils.deleteRecursively(new File(zipName));
		}
		return result;
	}
	
	/**
	 * Wraps uploadZip as a boolean; a null result counts as failure.
	 */
	public static boolean uploadLog(String logFile) {
		UploadResult result = uploadZip(logFile);
		if (result != null && result.success) {
			AndroidLogger.debug(TAG, "uploadLog successfully:" + logFile);
			return true;
		} else {
			AndroidLogger.debug(TAG, "uploadLog failed:" + logFile);
			return false;
		}
	}

	public static void dumpLogsToFile(String fileName) {
		File logFile = null;
		PrintWriter pw = null;
		try {
			logFile = new File(fileName);
			// Opened in append mode, so repeated dumps to the same file accumulate.
			pw = new PrintWriter(new FileWriter(logFile, true));
			// 输出dump center内容
			writeDumpCenter(pw);
			// 输出全部日志
			writeAllLogs(pw);

			pw.flush();
			pw.close();
		} catch (FileNotFoundException e) {
			// Failures are only printed; the method returns normally either way.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String buildFileName(String suffix) {
		SimpleDateFormat formatter =  new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		String date = formatter.format(new Date());
		return date + "_" + suffix;
	}

	private static void writeAllLogs(PrintWriter pw) {
		// Writes the memory sink's full contents.
		pw.write(LogDispatcher.getAllLogs());
	}

	private static void writeDumpCenter(PrintWriter pw) {
		DumpCenter.dumpToFile(pw);
	}

	public static String getLastZipName() {
		return LASTZIPFILE;
	}
}
