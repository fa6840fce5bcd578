/*
 * Gathers Android logs by copying the ANR trace directory into the output directory, then having
 * logcat write its buffer to logcat.txt there. The result is always marked successful, because
 * neither step's outcome is checked.
 */
package com.alibaba.mobileim.channel.check;

import com.alibaba.mobileim.channel.diagnose.command.LogcatCommand;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;

/**
 * 日志拷贝任务
 *
 */
public class LogcatCopyTask implements FlowStep {

    private String outputDir;

    private static final String logcatFileName = "logcat.txt";
    private static final String anrDir = "/data/anr";

    public LogcatCopyTask(String outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public String getName() {
        return "日志处理";
    }

    @Override
    public UploadResult execute() {

        UploadResult result = new UploadResult(200);
        File srcFile = new File(anrDir);
        File destDir = new File(outputDir);
        FileUtils.copyDirectory(srcFile, destDir);
        // logcat writes the file itself through -f, keeping only the last 10000 lines in the
        // thread-and-time format. get() is called just to run the process, and its return value is
        // not used.
        LogcatCommand command = new LogcatCommand(outputDir + File.separator + logcatFileName);
        command.get();
        TipInfo info = new TipInfo();
        result.tip = info;
        info.infoTitle = "日志处理";
        info.infoDetail = "log copy success";
        result.success = true;
        return result;

    }
}
