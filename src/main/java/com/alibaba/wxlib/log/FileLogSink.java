/*
 * Stores log lines in one append-only text file and answers queries by rereading it through a
 * LogFilter. Each write opens the file, appends LogRecord.toString() plus a newline and closes it.
 * Each query opens the file, scans every line and closes it. append and readMatching are
 * synchronized on the sink, so within one instance a query never interleaves with a write. Nothing
 * is cached: the file path is worked out again on every call, so mounting or unmounting storage
 * takes effect at once.
 */
package com.alibaba.wxlib.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends formatted log lines to WXIM_CACHE/log/wxim.log on external storage (the folder
 * AndroidLogger uses for logcat captures). Nothing is written while disabled or while external
 * storage is not mounted. Queries read the file back.
 */
public class FileLogSink implements LogSink {
	private static final String LOG_FILE = "wxim.log";

	/**
	 * Starts false, so nothing is written until setEnabled(true); queries still read whatever the
	 * file already holds.
	 */
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void debug(String tag, String msg) {
		append(Log.DEBUG, tag, msg);
	}

	@Override
	public void log(int level, String tag, String msg) {
		append(level, tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		append(Log.INFO, tag, msg);
	}

	@Override
	public void warn(String tag, String m) {
		append(Log.WARN, tag, m);
	}

	@Override
	public void error(String tag, String m) {
		append(Log.ERROR, tag, m);
	}

	@Override
	public String getLogsByTag(String tag) {
		// Level 0 means any level in LogFilter, so this keeps the tag's lines at every level.
		return format(readMatching(new LogFilter(0, tag)));
	}

	@Override
	public String getAllLogs() {
		// ".*" finds a match in every line, empty ones included, so this returns the whole file.
		return getLogsMatching(".*");
	}

	@Override
	public String getLogsByLevel(int level, String tag) {
		return format(readMatching(new LogFilter(level, tag)));
	}

	@Override
	public String getLogsMatching(String pattern) {
		return format(readMatching(new LogFilter(pattern)));
	}

	/**
	 * The file keeps only text, so each record is rebuilt with level 0, the matched line as its
	 * message and no tag.
	 */
	@Override
	public List<LogRecord> queryLogs(String pattern) {
		List<LogRecord> records = new ArrayList<LogRecord>();
		for (String line : readMatching(new LogFilter(pattern))) {
			records.add(new LogRecord(0, null, line));
		}
		return records;
	}

	private static File logFile() {
		// Returns null rather than throwing when storage is unavailable; both callers treat null
		// as nothing to do.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "WXIM_CACHE/log");
		if (!folder.exists() && !folder.mkdirs()) {
			return null;
		}
		return new File(folder, LOG_FILE);
	}

	private synchronized void append(int level, String tag, String msg) {
		if (!enabled) {
			return;
		}
		File file = logFile();
		if (file == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// true opens the file in append mode, so earlier lines are kept; nothing in this class
			// ever shortens the file.
			writer = new FileWriter(file, true);
			writer.write(new LogRecord(level, tag, msg).toString());
			writer.write("\n");
		} catch (IOException e) {
			// A failed write is only reported to logcat and then dropped; the caller gets no
			// error.
			Log.w("FileLogSink", "append failed: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private synchronized List<String> readMatching(LogFilter filter) {
		List<String> lines = new ArrayList<String>();
		File file = logFile();
		// Missing storage or a file that was never written yields an empty list, which format
		// turns into "".
		if (file == null || !file.exists()) {
			return lines;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (filter.matches(line)) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			Log.w("FileLogSink", "read failed: " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return lines;
	}

	/**
	 * Each line gets a trailing newline, so a non-empty result always ends with "\n".
	 */
	private static String format(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
}
