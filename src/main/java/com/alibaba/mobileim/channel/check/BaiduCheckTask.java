/*
 * Checks basic internet reachability in three stages: it resolves a public web host, sends a raw
 * HTTP/1.0 request over a socket, then fetches the root page with HttpURLConnection. Each outcome
 * is appended as a line to one text log. The log is written to baidu.txt in the output directory
 * and also copied into the result's tip. When the provider reports no network, the step deletes
 * the output directory and returns an aborting result instead.
 */
package com.alibaba.mobileim.channel.check;

import com.alibaba.mobileim.channel.monitor.NetworkInfoProvider;
import com.alibaba.mobileim.channel.socket.HttpSocketClient;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class BaiduCheckTask implements FlowStep {

    /**
     * May be null; then the availability check is skipped and the probes run anyway.
     */
    private NetworkInfoProvider networkChecker;
    private String outputDir;
    private static final String lineSeparator = "\r\n";
    private static final String fileName = "baidu.txt";

    public BaiduCheckTask(NetworkInfoProvider networkChecker,
                          String outputDir) {
        this.networkChecker = networkChecker;
        this.outputDir = outputDir;

    }

    @Override
    public String getName() {

        return "check baidu";
    }

    @Override
    public UploadResult execute() {

        UploadResult result = new UploadResult(200);

        // Code 201 with abort set ends the flow, and the whole output directory, including any
        // files already in it, is removed first.
        if(networkChecker != null && !networkChecker.isNetworkAvailable()){
            FileUtils.deleteRecursively(new File(outputDir));
            result.code = 201;
            result.message = "您的网络未接通";
            result.abort = true;
            return result;
        }

        TipInfo info = new TipInfo();
        result.tip = info;

        StringBuilder logInfo = new StringBuilder();
        String host = "www.baidu.com";
        InetAddress netAddr = null;
        // A lookup failure is only logged, and host keeps the name. The socket probe is then
        // skipped, and the URL below uses the name instead of an address.
        try {
            netAddr = InetAddress.getByName(host);
        } catch (Exception e) {
            logInfo.append("DNS fails for " + host);
            logInfo.append(lineSeparator);
        }
        if (netAddr != null) {
            host =  netAddr.getHostAddress();
            logInfo.append("DNS success " + host + " for:"+"www.baidu.com");
            logInfo.append(lineSeparator);

            String req = "GET / HTTP/1.0";
            HttpSocketClient client = new HttpSocketClient(host, 80, req);
            // The socket probe only adds a log line; it never changes result.success.
            client.sendAndReceive();
            if (client.isStatusOk()){
                logInfo.append("socket connect baidu success!");
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("socket connect baidu fails!");
                logInfo.append(lineSeparator);
            }
        }
        HttpURLConnection urlConn = null;

        try {
            URL url = new URL("http://" + host + "/");
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(1000 * 5);
            urlConn.setConnectTimeout(1000 * 5);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            int status = urlConn.getResponseCode();
            // A status of 200 or 301 counts as reachable. Any other status, or an exception such
            // as a timeout or refused connection, marks the step failed and logs the same failure
            // line.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_PERM) {
                logInfo.append("connect success http://" + host + "/");
                logInfo.append(lineSeparator);
                info.infoTitle = "连接百度成功";
                info.infoDetail = logInfo.toString();
                result.success = true;
            } else {
                logInfo.append("connect fails http://" + host + "/");
                logInfo.append(lineSeparator);
                info.infoTitle = "连接百度失败";
                info.infoDetail = logInfo.toString();
                result.success = false;
            }
        } catch (Exception e) {
            logInfo.append("connect fails http://" + host + "/");
            logInfo.append(lineSeparator);
            info.infoTitle = "连接百度失败";
            info.infoDetail = logInfo.toString();
            result.success = false;
        } finally {
            // Disconnect runs on every path once a connection object exists.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        // The file gets the same text as infoDetail, encoded with the platform default charset.
        FileUtils.writeBytes(outputDir, fileName, logInfo.toString().getBytes());
        return result;

    }

}
