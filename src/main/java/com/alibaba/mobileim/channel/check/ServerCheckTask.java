/*
 * Runs a network diagnostic step that probes fixed addresses and ports with raw socket checks,
 * resolves two hosts by DNS and tests HTTP to one of them, tries the last known server address,
 * then asks a dispatch host for a comma-separated server list and probes each entry until one
 * answers. Every probe appends a CRLF-terminated line to one StringBuilder. Once probing has
 * started, saveLog writes that text to allot.txt under outputDir before each return, and the same
 * text becomes the TipInfo detail. If the provider reports no network, the output directory is
 * deleted and the step aborts with code 201 before any probe.
 */
package com.alibaba.mobileim.channel.check;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.monitor.NetworkInfoProvider;
import com.alibaba.mobileim.channel.socket.HttpSocketClient;
import com.alibaba.mobileim.channel.socket.RawSocketClient;
import com.alibaba.wxlib.log.flow.FlowStep;
import com.alibaba.wxlib.log.flow.UploadResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * 服务器环境信息获取
 *
 */
public class ServerCheckTask implements FlowStep {

    /**
     * May be null; then the connectivity check is skipped and the request falls back to version
     * "2.5.9_ANDROID_WW" and SDK level 8.
     */
    private NetworkInfoProvider networkChecker;
    private String userId;
    private String outputDir;
    /**
     * Passed straight to isReachable, so it only counts as reachable when given in host:port form;
     * null or blank logs "lastIp is null".
     */
    private String lastIp;
    private static final String lineSeparator = "\r\n";
    private static final String allotFileName = "allot.txt";
    private static final String allotHost = "dispatch.example";
    private static final int allotPort = 80;
    /**
     * The three %s slots are filled in order with the URL-encoded userId, the SDK level and the
     * app version.
     */
    private static final String requestFormat = "GET /imlogingw/tcp60login?loginId=%s&ostype=android&osver=%s&ver=%s HTTP/1.0";

    public ServerCheckTask(NetworkInfoProvider networkChecker,
                           String userId,String lastIp, String outputDir) {
        this.networkChecker = networkChecker;
        this.userId = userId;
        this.outputDir = outputDir;
        this.lastIp = lastIp;

    }

    @Override
    public String getName() {

        return "服务器环境获取";
    }

    @Override
    public UploadResult execute() {

        // Starts as code 200; later branches overwrite code, message and tip depending on which
        // check stops the run.
        UploadResult result = new UploadResult(200);

        if(networkChecker != null && !networkChecker.isNetworkAvailable()){
            // On this path the tip is a plain string rather than a TipInfo, and no log file is
            // written.
            FileUtils.deleteRecursively(new File(outputDir));
            result.code = 201;
            result.message = "您的网络未接通";
            result.tip = "您的网络未接通";
            result.abort = true;
            return result;
        }

        StringBuilder logInfo = new StringBuilder();
        //check host default http port. 203.0.113.1:80
        if(isReachable("203.0.113.1:80")){
            logInfo.append("connect success 203.0.113.1:80");
            logInfo.append(lineSeparator);
        }else{
            logInfo.append("connect fails 203.0.113.1:80");
            logInfo.append(lineSeparator);
        }
        //check host default https port. 203.0.113.1:443
        if(isReachable("203.0.113.1:443")){
            logInfo.append("connect success 203.0.113.1:443");
            logInfo.append(lineSeparator);
        }else{
            logInfo.append("connect fails 203.0.113.1:443");
            logInfo.append(lineSeparator);
        }

        //check host sdk allot port. 203.0.113.1:16000
        if(isReachable("203.0.113.1:16000")){
            logInfo.append("connect success 203.0.113.1:16000");
            logInfo.append(lineSeparator);
        }else{
            logInfo.append("connect fails 203.0.113.1:16000");
            logInfo.append(lineSeparator);
        }


        //check static host default http port: 80
        String host = "gateway.example";
        // A DNS failure leaves netAddr null, so every port check for this host is skipped.
        InetAddress netAddr = null;
        try{
            netAddr = InetAddress.getByName(host);
        }catch (Exception e) {
            logInfo.append("DNS fails for " + host);
            logInfo.append(lineSeparator);
        }
        if (netAddr != null) {
            // Port 80 is probed by the resolved IP, while 443 and 16000 are probed by hostname,
            // yet every line reports the IP.
            host =  netAddr.getHostAddress();
            if(isReachable(host + ":80")){
                logInfo.append("connect success gateway.example:80 for ip:"+ host);
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("connect fails gateway.example:80 for ip:"+ host);
                logInfo.append(lineSeparator);
            }
            //check static host default https port: 443
            if(isReachable("gateway.example" + ":443")){
                logInfo.append("connect success gateway.example:443 for ip:"+ host);
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("connect fails gateway.example:443 for ip:"+ host);
                logInfo.append(lineSeparator);
            }
            //check static host sdk allot port: 16000
            if(isReachable("gateway.example" + ":16000")){
                logInfo.append("connect success gateway.example:16000 for ip:"+ host);
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("connect fails gateway.example:16000 for ip:"+ host);
                logInfo.append(lineSeparator);
            }
        }

        //check dns and http
        String taobaoHost = "shop.example";
        // host keeps the name if DNS fails, so the later URL check then uses the unresolved
        // hostname.
        host = taobaoHost;
        netAddr = null;
        try {
            netAddr = InetAddress.getByName(taobaoHost);
        } catch (Exception e) {
            logInfo.append("DNS fails for " + taobaoHost);
            logInfo.append(lineSeparator);
        }
        if (netAddr != null) {
            host =  netAddr.getHostAddress();
            logInfo.append("DNS success " + host + " for:"+taobaoHost);
            logInfo.append(lineSeparator);

            String req = "GET / HTTP/1.0";
            // Sends the bare request line over a socket to port 80, and isStatusOk decides the
            // logged outcome.
            HttpSocketClient client = new HttpSocketClient(host, 80, req);
            client.sendAndReceive();
            if (client.isStatusOk()){
                logInfo.append("socket connect shop success!");
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("socket connect shop fails!");
                logInfo.append(lineSeparator);
            }
        }

        HttpURLConnection urlConn = null;

        try {
            // host here is either the resolved address or the unresolved name; a 200 or 301 answer
            // within the 5-second timeouts counts as success.
            URL url = new URL("http://" + host + "/");
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(1000 * 5);
            urlConn.setConnectTimeout(1000 * 5);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            // getResponseCode performs the connection, so timeouts and unknown-host errors land in
            // the catch and are logged as failures.
            int status = urlConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_PERM) {
                logInfo.append("connect success http://" + host + "/");
                logInfo.append(lineSeparator);
            } else {
                logInfo.append("connect fails http://" + host + "/");
                logInfo.append(lineSeparator);
            }
        } catch (Exception e) {
            logInfo.append("connect fails http://" + host + "/");
            logInfo.append(lineSeparator);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        //check last allocate ip
        if(lastIp != null && !lastIp.trim().equals("")){
            if(isReachable(lastIp)){
                logInfo.append("connect success lastIp:");
                logInfo.append(lastIp);
                logInfo.append(lineSeparator);
            }else{
                logInfo.append("connect fails lastIp:");
                logInfo.append(lastIp);
                logInfo.append(lineSeparator);
            }
        }else{
            logInfo.append("lastIp is null");
            logInfo.append(lineSeparator);
        }

        //check allot server from allot
        String userIdInfo = URLEncoder.encode(userId);
        String version = "2.5.9_ANDROID_WW";
        if(networkChecker != null){
            // The app's version fills the ver parameter, replacing the default version string.
            version = ChannelConfig.getVersion();
        }
        int sdkVersion = 8;
        if(networkChecker != null){
            sdkVersion = networkChecker.getSdkVersion();
        }
        // With no networkChecker and userId "a b" this gives "GET
        // /imlogingw/tcp60login?loginId=a+b&ostype=android&osver=8&ver=2.5.9_ANDROID_WW HTTP/1.0".
        String req = String.format(requestFormat, userIdInfo, sdkVersion, version);
        HttpSocketClient client = new HttpSocketClient(allotHost, allotPort, req);
        List<String> ips = null;
        // A null or blank reply ends the step with code 203 and success false.
        String response = (String)client.sendAndReceive();
        if(response == null || response.trim().equals("")){
            logInfo.append(req+" 无法获取服务器列表.");
            saveLog(logInfo);
            result.code = 203;
            result.message = "旺信服务器列表无法获取";
            result.success = false;

            TipInfo info = new TipInfo();
            info.infoTitle = "服务器检测失败";
            info.infoDetail = logInfo.toString();
            result.tip = info;

            return result;
        }else{
            logInfo.append("get allot list success ");
            logInfo.append(lineSeparator);
            ips = Arrays.asList(response.split(","));
            if(ips != null && ips.size() > 0){
                for(String ip : ips){
                    logInfo.append(ip);
                    logInfo.append(lineSeparator);
                }
            }else{
                saveLog(logInfo);
                result.code = 205;
                result.message = "服务器状态检测失败";

                TipInfo info = new TipInfo();
                info.infoTitle = "服务器状态检测失败";
                info.infoDetail = logInfo.toString();
                result.tip = info;

                return result;
            }
        }

        //check ips
        for(String ip : ips){
            // The first reachable entry ends the step with success true, and the remaining entries
            // are not probed.
            if(isReachable(ip)){
                logInfo.append("connect success ");
                logInfo.append(ip);
                logInfo.append(lineSeparator);
                saveLog(logInfo);
                TipInfo info = new TipInfo();
                info.infoTitle = "服务器状态检测成功";
                info.infoDetail = logInfo.toString();
                result.success = true;
                result.tip = info;
                return result;
            }else{
                logInfo.append("connect fails ");
                logInfo.append(ip);
                logInfo.append(lineSeparator);
            }
        }
        // Reached only when every listed entry failed.
        saveLog(logInfo);
        result.code = 205;
        result.message = "服务器状态检测失败";

        // 增加提示信息
        TipInfo info = new TipInfo();
        info.infoTitle = "服务器状态检测失败";
        info.infoDetail = logInfo.toString();
        result.tip = info;
        return result;
    }


    private boolean isReachable(String ipPort){
        int idx = ipPort.indexOf(":");
        if(idx > 0){
            String realIp = ipPort.substring(0, idx);
            String port = ipPort.substring(idx + 1 , ipPort.length());
            int realPort = Integer.valueOf(port);
            RawSocketClient rawClient = new RawSocketClient(realIp, realPort);
            return rawClient.isReachable();
        }else{
            return false;
        }
    }

    /**
     * Writes the whole accumulated text, encoded with the platform default charset, each time it
     * is called.
     */
    private void saveLog(StringBuilder logInfo){
        FileUtils.writeBytes(outputDir, allotFileName, logInfo.toString().getBytes());
    }

}
