/*
 * Collects device details into phoneInfo.txt: OS release, app version, model, available memory,
 * CPU ABI, the given login id and one snapshot of top output. Each item is a labeled line ending
 * in CRLF, and the top output follows a separator line unchanged. The step always reports success
 * and never aborts, since it does not check the network.
 */
package com.alibaba.mobileim.channel.check;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.diagnose.command.TopCommand;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.util.FileUtils;

import java.io.UnsupportedEncodingException;

/**
 * 手机基本信息获取
 *
 */
public class PhoneInfoTask implements FlowStep {

    private Context context;
    private String outputDir;
    private static final String lineSeparator = "\r\n";
    private static final String fileName = "phoneInfo.txt";

    /**
     * Written as given, so a null id appears in the file as "null".
     */
    private String loginId;
    public PhoneInfoTask(Context context, String outputDir, String loginId) {
        this.context = context;
        this.outputDir = outputDir;
        this.loginId = loginId;
    }
    @Override
    public String getName() {

        return "手机基本信息获取";
    }

    @Override
    public UploadResult execute() {

        UploadResult result = new UploadResult(200);
        StringBuilder phoneInfo = new StringBuilder();
        //log phone info
        phoneInfo.append("android version:");
        phoneInfo.append("Android " + android.os.Build.VERSION.RELEASE);
        phoneInfo.append(lineSeparator);
        phoneInfo.append("app version:");
        phoneInfo.append(getAppVersion());
        phoneInfo.append(lineSeparator);
        //phone type
        phoneInfo.append("phone type:");
        phoneInfo.append(android.os.Build.MODEL);
        phoneInfo.append(lineSeparator);

        // free memory
        phoneInfo.append("free memory:");
        String freeMemInfo = getFreeMemory();
        phoneInfo.append(freeMemInfo);
        phoneInfo.append(lineSeparator);

        // cpu ABI
        phoneInfo.append("cpu ABI:");
        phoneInfo.append(android.os.Build.CPU_ABI);
        phoneInfo.append(lineSeparator);
        // login id
        phoneInfo.append("login id:");
        phoneInfo.append(loginId);
        phoneInfo.append(lineSeparator);

        //top info
        phoneInfo.append("top info---------");
        phoneInfo.append(lineSeparator);
        TopCommand command = new TopCommand();
        // A null result from a failed or silent command is appended as "null".
        String str = command.get();
        phoneInfo.append(str);

        byte[] bytes;
        try {
            // The platform always supports UTF-8, so the default-charset fallback exists only to
            // satisfy the checked exception.
            bytes = phoneInfo.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = phoneInfo.toString().getBytes();
        }
        FileUtils.writeBytes(outputDir, fileName, bytes);
        result.success = true;
        return result;
    }


    /**
     * Reads the version from ChannelConfig, reads it once more if the first value is null or
     * blank, and returns whatever the last read gave.
     */
    public String getAppVersion() {
        String appKey = ChannelConfig.getVersion();
        if(appKey == null || appKey.trim().equals("")){
            appKey = ChannelConfig.getVersion();
        }

        return appKey;
    }

    /**
     * Asks ActivityManager for memory info and formats availMem, a byte count, as a human-readable
     * size string. Context must not be null.
     */
    private String getFreeMemory() {
        String memInfo = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);

        memInfo = android.text.format.Formatter.formatFileSize(context, info.availMem);
        return memInfo;
    }

}
