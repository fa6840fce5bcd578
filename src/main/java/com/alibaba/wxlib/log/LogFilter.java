package com.alibaba.wxlib.log;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * Selects formatted log lines (LogRecord.toString) either by level and tag or by a regular
 * expression searched anywhere in the line.
 */
public class LogFilter {
	private final Pattern pattern;

	/**
	 * level 0 matches every level; a null tag matches every tag.
	 */
	public LogFilter(int level, String tag) {
		// A formatted line reads "time  L threadId tag message".
		String levelPart = level == 0 ? "[IDWEN]" : levelLetter(level);
		String tagPart = tag == null ? "\\S*" : Pattern.quote(tag);
		pattern = Pattern.compile(" " + levelPart + " \\d+ " + tagPart + " ");
	}

	public LogFilter(String regex) {
		pattern = Pattern.compile(regex);
	}

	public boolean matches(String line) {
		return line != null && pattern.matcher(line).find();
	}

	/**
	 * The same letters LogRecord prints for each level.
	 */
	private static String levelLetter(int level) {
		switch (level) {
			case Log.INFO:
				return "I";
			case Log.DEBUG:
				return "D";
			case Log.WARN:
				return "W";
			case Log.ERROR:
				return "E";
			default:
				return "N";
		}
	}
}
