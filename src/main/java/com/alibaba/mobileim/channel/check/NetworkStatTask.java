/*
 * Records network status. After confirming the network is up, it writes the network type and the
 * raw netstat output to network.txt in the output directory and reports success. Without a network
 * it deletes the output directory and returns an aborting result with code 201.
 */
package com.alibaba.mobileim.channel.check;

import com.alibaba.mobileim.channel.monitor.NetworkInfoProvider;
import com.alibaba.mobileim.channel.diagnose.command.NetstatCommand;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;

/**
 * 网络状态采集
 *
 */
public class NetworkStatTask implements FlowStep {

    private NetworkInfoProvider networkChecker;
    private String outputDir;
    private static final String lineSeparator = "\r\n";
    private static final String fileName = "network.txt";

    public NetworkStatTask(NetworkInfoProvider networkChecker, String outputDir) {
        this.networkChecker = networkChecker;
        this.outputDir = outputDir;
    }
    @Override
    public String getName() {

        return "网络状态获取";
    }

    @Override
    public UploadResult execute() {

        UploadResult result = new UploadResult(200);
        // With a null provider, both this check and the network-type line below are skipped.
        if(networkChecker != null && !networkChecker.isNetworkAvailable()){
            FileUtils.deleteRecursively(new File(outputDir));
            result.code = 201;
            result.message = "您的网络未接通";
            result.abort = true;
            return result;
        }


        StringBuilder logInfo = new StringBuilder();
        //log network collect
        logInfo.append("network collect");
        logInfo.append(lineSeparator);
        //log network type
        if(networkChecker != null) {
            logInfo.append("network type:");
            logInfo.append(networkChecker.getNetworkType());
            logInfo.append(lineSeparator);
        }

        //log net stat
        NetstatCommand command = new NetstatCommand();
        // get() returns null when the command fails or prints nothing, and append then writes the
        // text "null" into the log.
        String str = command.get();
        logInfo.append("net stat info:").append(lineSeparator).append(str).append(lineSeparator);

        FileUtils.writeBytes(outputDir, fileName, logInfo.toString().getBytes());

        // Success is set regardless of what netstat returned.
        result.success = true;
        return result;
    }
}
