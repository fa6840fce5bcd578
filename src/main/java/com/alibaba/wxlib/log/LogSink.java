package com.alibaba.wxlib.log;

import java.util.List;

/**
 * Destination for log lines. The query methods return formatted text, one record per line.
 */
public interface LogSink {

    public void debug(String tag, String msg);
    public void log(int level, String tag, String msg);

    public void info(String tag, String msg);

    public void warn(String tag, String m);

    public void error(String tag, String m);
    /**
     * 根据tag查询log
     *
     * @param tag
     * @return
     */
    public String getLogsByTag(String tag);

    /**
     * 返回所有的log记录.
     *
     * @return
     */
    public String getAllLogs();

    /**
     * 查询指定tag，level的log日志。
     *
     * @param level
     * @param tag
     * @return
     */
    public String getLogsByLevel(int level, String tag);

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
     * @return
     */
    public String getLogsMatching(String pattern);

    /**
     * * 查询文本匹配记录的log日志，patternText支持正则表达式．
     * <pre>
     * query(".*") -- 所有所有日志
     * query("[DD/]") -- 所有error和debug日志记录
     * query("password") -- 所有关于密码的日志
     * </pre>
     *
     * @param pattern
     * @return
     */
    List<LogRecord> queryLogs(String pattern);

}
