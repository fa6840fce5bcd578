/*
 * Keeps recent records in a bounded evicting queue. It answers every query by formatting each
 * record with LogRecord.toString and testing that line against a LogFilter. The level methods only
 * pick an android.util.Log constant before append. Writes and reads both synchronize on the sink,
 * so a query works on a consistent snapshot.
 */
package com.alibaba.wxlib.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放日志的对象，最多保留5000条记录，超出时淘汰最早的记录
 */
public class MemoryLogSink implements LogSink {
	private EvictingQueue<LogRecord> buffer;
	private static final int NO_LEVEL = 0;
	/**
	 * Also sizes the snapshot arrays in query and formatMatching.
	 */
	private static final int MAX_ENTRIES = 5000;

	public MemoryLogSink() {
		buffer = EvictingQueue.create(MAX_ENTRIES);
	}

	@Override
	public void debug(String tag, String msg) {
		append(Log.DEBUG, tag, msg);
	}

    @Override
    public void log(int level, String tag, String msg) {
        append(level, tag,  msg);
    }

	@Override
	public void info(String tag, String msg) {
		append(Log.INFO, tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		append(Log.WARN, tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		append(Log.ERROR, tag, msg);
	}

	/**
	 * 根据tag查询log
	 *
	 * @param tag
	 * @return
	 */
	@Override
	public String getLogsByTag(String tag) {
		LogFilter filter = new LogFilter(NO_LEVEL, tag);
		return formatMatching(filter);
	}

	/**
	 * 返回所有的log记录.
	 *
	 * @return
	 */
	@Override
	public String getAllLogs() {
		// Uses the match-everything pattern, so the output holds every record still in the queue.
		return getLogsMatching(".*");
	}

	/**
	 * 查询指定tag，level的log日志。
	 *
	 * @param level
	 * @param tag
	 * @return
	 */
	@Override
	public String getLogsByLevel(int level, String tag) {
		LogFilter filter = new LogFilter(level, tag);
		return formatMatching(filter);
	}

	/**
	 * 查询文本匹配记录的log日志，patternText支持正则表达式．
	 * 
	 * <pre>
	 * getLogsMatching(".*") -- 所有所有日志
	 * getLogsMatching("[DD/]") -- 所有error和debug日志记录
	 * getLogsMatching("password") -- 所有关于密码的日志 
	 * </pre> 
	 * 
	 * @param pattern 
	 */
	@Override
	public String getLogsMatching(String pattern) {
		LogFilter filter = new LogFilter(pattern);
		return formatMatching(filter);
	}

	/**
	 * query("docs") -- 所有TAG包含有docs的日志 <br>
	 * query("[DD/]") -- 所有error和debug日志记录<br>
	 * query("password") -- 所有关于密码的日志<br>
	 *
	 * @param pattern
	 * @return
	 */
	@Override
	public List<LogRecord> queryLogs(String pattern) {
		LogFilter filter = new LogFilter(pattern);
		return query(filter);
	}


	public synchronized List<LogRecord> query(LogFilter filter) {
		List<LogRecord> matchingLogs = new ArrayList<LogRecord>();
        LogRecord array[] = new LogRecord[MAX_ENTRIES];
        // The array already has room for the whole queue, so unused trailing slots stay null and
        // are skipped below.
        LogRecord[] logRecords = buffer.toArray(array);
        for (LogRecord log : logRecords) {
            if (log != null) {
                // The filter sees the whole formatted line, so a pattern can hit the time, level
                // letter, thread id, tag or message.
                if (filter.matches(log.toString())) {
                    matchingLogs.add(log);
                }
            }
        }
		return matchingLogs;
	}

	public synchronized String formatMatching(LogFilter filter) {
        StringBuffer sb = new StringBuffer();
        List<String> matchingLogs = new ArrayList<String>();
        LogRecord array[] = new LogRecord[MAX_ENTRIES];
        LogRecord[] logRecords = buffer.toArray(array);
        for (LogRecord log : logRecords) {
            if (log != null) {
                if (filter.matches(log.toString())) {
                    matchingLogs.add(log.toString());
                }
            }
        }

        // Each match ends with a newline, and no matches gives an empty string.
        for (String log : matchingLogs) {
            sb.append(log).append("\n");
        }

        return sb.toString();
	}

	private synchronized void append(int level, String tag, String msg) {
		LogRecord record = new LogRecord(level, tag, msg);
		buffer.offer(record);
	}
}
