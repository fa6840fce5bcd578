/*
 * Runs one diagnostic flow step: first it checks that the device has a network connection, then
 * whether a TCP connection to a fixed server address on port 80 can be opened. The outcome comes
 * back as an UploadResult with a code, a success flag and a TipInfo title and detail. The same
 * one-line detail is written to LOG_FILE_NAME under logDir. With no network it removes that file
 * and marks the result to abort instead of probing.
 */
package com.alibaba.mobileim.channel.check;

import com.alibaba.mobileim.channel.monitor.NetworkInfoProvider;
import com.alibaba.mobileim.channel.socket.RawSocketClient;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;

public class WeixinConnectivityCheck implements FlowStep {

    private static final String CRLF = "\r\n";
    private static final String LOG_FILE_NAME = "weixin.txt";
    private String logDir;
    private NetworkInfoProvider connectionChecker;

    public WeixinConnectivityCheck(String logDir, NetworkInfoProvider connectionChecker) {
        this.logDir = logDir;
        this.connectionChecker = connectionChecker;
    }

    @Override
    public UploadResult execute() {
        // The result starts at code 200, and only the no-network branch changes it, to 201.
        UploadResult result = new UploadResult(200);
        // 检查网络是否通
        if (connectionChecker != null && !connectionChecker.isNetworkAvailable()) {

            // When the network is down this step's log file is removed, so no stale log file
            // from an earlier run is left behind.
            new File(logDir, LOG_FILE_NAME).delete();

            result.code = 201;
            result.message = "您的网络未接通";
            result.abort = true;
            return result;
        } else {
            TipInfo tipInfo = new TipInfo();
            result.tip = tipInfo;
            // 检查能否用 socket 连上微信服务器
            StringBuilder logBuilder = new StringBuilder();
            // isReachable waits up to 2000 ms to connect, so this call can block for about two
            // seconds when the server gives no answer.
            boolean isReachable = new RawSocketClient("101.226.76.175", 80).isReachable();
            if (isReachable) {
                logBuilder.append("socket connect weixin service success!");
                logBuilder.append(CRLF);

                tipInfo.infoTitle = "连接微信服务成功";
                tipInfo.infoDetail = logBuilder.toString();

                result.success = true;
            } else {
                logBuilder.append("socket connect weixin service fails!");
                logBuilder.append(CRLF);

                tipInfo.infoTitle = "连接微信服务失败";
                tipInfo.infoDetail = logBuilder.toString();

                result.success = false;
            }

            // The log holds the same single CRLF-terminated line shown in the tip detail, encoded
            // with the platform default charset.
            FileUtils.writeBytes(logDir, LOG_FILE_NAME, logBuilder.toString().getBytes());

        }
        return result;
    }

    @Override
    public String getName() {
        return "check weixin";
    }
}
