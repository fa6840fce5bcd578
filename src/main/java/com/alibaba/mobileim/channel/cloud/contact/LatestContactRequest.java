/*
 * Fetches the recent-contact list from the cloud and converts it into ContactItem objects for the
 * listener. performRequest fills LatestContactParams and starts a SyncCommand timer. It then sends
 * over TCP when isEnabled() is true, or otherwise to the recent endpoint by synchronous or
 * asynchronous HTTP. Replies from the synchronous post or from onSuccess go through
 * dispatchResponse, which first adds timing to counters shared by all instances and then picks a
 * parser by the same isEnabled() check. The TCP parser also collects at-messages per contact and
 * passes three values to the listener; the HTTP parser passes two and handles token retries.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.LatestContactParams;
import com.alibaba.mobileim.channel.cloud.sync.AtMessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最近联系人
 */
public class LatestContactRequest extends BaseCloudRequest {
    private final static String TAG = "d";
    private int limit;
    private boolean autoMode;
    private long timestamp;
    /**
     * May be null, in which case uids is sent as an empty string.
     */
    private String[] contactIds;

    /**
     * Static, so cost and count accumulate across every LatestContactRequest in the process; only
     * recordCost updates them.
     */
    private static long totalCost = 0;
    private static long callCount = 0;

    public LatestContactRequest(Account account, int limit, boolean autoMode, long timestamp, int requestType, String[] contactIds, CallbackListener listener) {
        super(account, requestType, listener);
        this.limit = limit;
        this.autoMode = autoMode;
        this.timestamp = timestamp;
        this.contactIds = contactIds;
    }

    @Override
    protected void performRequest(boolean tryMix) {
        LatestContactParams request = new LatestContactParams();
        String id = newRequestId();
        String contactIdString = "";
        if (contactIds != null) {
            // Ids are comma-joined without cloud-id conversion or encoding, e.g. {"a","b"} becomes
            // "a,b".
            contactIdString = TextUtils.join(",", contactIds);
        }
        try {
            // Token setup failures are only logged; the request is still built and sent.
            request.setAccessToken(tokenStore.getCloudToken(), channel.getServerTime() / 1000l, id);
            request.setUniqKey(tokenStore.getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }

        request.setRequestId(id);// 当前请求的唯一编号
        request.setClientTime(channel.getServerTime() / 1000l);// 客户端时间&UTC时间
        request.setUids(contactIdString);// 用户id列表
        request.setLimit(limit);// 返回的联系人数目
        // TCP carries the mode as a number (1 for auto, 0 for manual) and HTTP carries it as a
        // string, so the two branches must change together.
        if (autoMode) {
            if (isEnabled()) {
                request.setModeCode(1);
            } else {
                request.setMode("auto");// 访问模式,auto自动模式，manual手动模式
            }
        } else {
            if (isEnabled()) {
                request.setModeCode(0);
            } else {
                request.setMode("manual");
            }
        }
        request.setTimestamp(timestamp);

        // The timer must exist before sending, because recordCost stops it on each reply that
        // reaches dispatchResponse.
        timer = new SyncCommand("getLatestContact", isEnabled());
        timer.start();
        if (isEnabled()) {
            sendRequest(request.buildTcpRequest());
        } else {
            if (tryMix) {
                byte[] result = ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/recent", request.buildHttpParams());
                // Synchronous replies skip onSuccess and are handled on this thread.
                dispatchResponse(result);
            } else {
                ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/recent", request.buildHttpParams(), this);
            }
        }
    }

    @Override
    public void onSuccess(Object... resp){
        // Anything other than one non-null String goes to onError with code 11.
        if (resp != null && resp.length == 1) {
            String response = (String) resp[0];
            if (response != null) {
                dispatchResponse(response.getBytes());
                return;
            }
        }
        onError(11, "");
    }

    /**
     * recordCost runs before parsing, so timing is counted even for replies that later fail to
     * parse.
     */
    private void dispatchResponse(byte[] bytes){
        recordCost();
        if(isEnabled()){
            parseTcpResponse(bytes);
        }else {
            parseHttpResponse(bytes);
        }
    }

    /**
     * Code 0 yields the contact list, the timestamp and the at-message map; any other code or any
     * exception, including a missing field, ends in onError(254), with no token retry on this
     * path.
     */
    private void parseTcpResponse(byte[] bytes) {
        try {
            // Unlike the HTTP parser, the bytes are used without decryptResponse.
            String response = new String(bytes);
            if (ChannelConfig.debug){
                DiagnosticLog.verbose(TAG, "LatestContactCallback:" + response);
            }
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            if (code == 0) {
                List<ContactItem> contactItems = new ArrayList<ContactItem>();
                JSONObject result = json.getJSONObject("result");
                JSONArray items = result.getJSONArray("cnts");
                // A missing timestamp leaves 0 as the value reported to the listener.
                long lastTime = 0;
                if (result.has("timestamp")) {
                    lastTime = result.getLong("timestamp");
                }
                // The actor is decoded and, if it is a cloud id, converted back before being
                // passed to AtMessageParser.
                String actorUserId=WxStringUtil.decode(result.getString("actor"));
                if (ImUtils.isCloudId(actorUserId)) {
                    actorUserId = ImUtils.fromCloudId(actorUserId);
                }
                Map<String, Object> atMessage = new HashMap<String, Object>();
                if (items != null) {
                    int size = items.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = items.optJSONObject(i);
                        long time = item.getLong("time");
                        String contactUserID=WxStringUtil.decode(item.getString("uid"));
                        if (ImUtils.isCloudId(contactUserID)) {
                            contactUserID = ImUtils.fromCloudId(contactUserID);
                        }
                        DiagnosticLog.info(TAG,"cloudContact---------"+contactUserID);
                        ContactItem contactItem = new ContactItem();
                        contactItem.setTime(time);
                        contactItem.setUserId(contactUserID);
                        contactItems.add(contactItem);

                        // Only the last element of each contact's parsed list is kept; if a uid
                        // repeats in cnts, the later entry replaces the earlier one in the map,
                        // while both ContactItems stay in the list.
                        List<?> atMsg=AtMessageParser.parseMessageList(item, actorUserId, contactUserID);
                        if(!atMsg.isEmpty()){
                            atMessage.put(contactUserID, atMsg.get(atMsg.size()-1));
                        }
                    }
                }
                // The TCP path passes three arguments (items, timestamp, at-message map) and the
                // HTTP path only two, so listeners must accept both shapes.
                if (listener != null)
                    listener.onSuccess(contactItems, Long.valueOf(lastTime), atMessage);
                return;
            } else {
                DiagnosticLog.debug(TAG, "LatestContactCallback retcoparseHttpResult retcode=" + code);
            }
        } catch (Exception e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
        }
        onError(254, "");
    }

    /**
     * The HTTP reply is decrypted first and uses retCode instead of code, plus separate send and
     * receive times per contact.
     */
    private void parseHttpResponse(byte[] bytes) {
        try {
            String response = decryptResponse(bytes);
            if (ChannelConfig.debug){
                DiagnosticLog.verbose(TAG, "LatestContactCallback:" + response);
            }
            JSONObject json = new JSONObject(response);
            int code = json.getInt("retCode");
            if (code == 0) {
                List<ContactItem> contactItems = new ArrayList<ContactItem>();
                JSONObject result = json.getJSONObject("result");
                JSONArray items = result.getJSONArray("cnts");
                long lastTime = 0;
                if (result.has("timestamp")) {
                    lastTime = result.getLong("timestamp");
                }
                if (items != null) {
                    int size = items.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject item = items.optJSONObject(i);
                        // Entries that are not objects or lack cntId are skipped instead of
                        // failing the whole reply.
                        if (item != null && item.has("cntId")) {
                            // The contact time is the larger of cntSnd and cntRcv, or 0 when both
                            // are absent; e.g. cntSnd 100 and cntRcv 250 give 250, and cntSnd 100
                            // alone gives 100.
                            long time1 = 0;
                            String contactUserID = WxStringUtil.decode(item.getString("cntId"));
                            if (item.has("cntSnd")) {
                                time1 = item.getLong("cntSnd");
                            }
                            if (item.has("cntRcv")) {
                                long tmpTime = item.getLong("cntRcv");
                                if (time1 < tmpTime) {
                                    time1 = tmpTime;
                                }
                            }

                            if (ImUtils.isCloudId(contactUserID)) {
                                contactUserID = ImUtils.fromCloudId(contactUserID);
                            }
                            ContactItem contactItem = new ContactItem();
                            contactItem.setTime(time1);
                            contactItem.setUserId(contactUserID);
                            contactItems.add(contactItem);

                        }
                    }
                }
                if (listener != null)
                    listener.onSuccess(contactItems, Long.valueOf(lastTime));
                return;
            } else if (code == 51001
                    || code == 51003) {// retCode为51001或51003时重新请求，至多请求3次
                // attempts persists on this object across retries; this path returns without a
                // callback and leaves the retried request to produce one.
                attempts++;
                if (attempts < MAX_RETRIES) {
                    requestToken();
                    return;
                } else {
                    DiagnosticLog.error(TAG, "循环次数过多");
                }
            }
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        // Reached for non-zero codes, exhausted retries and JSON errors.
        onError(254, "");
    }

    /**
     * Adds this call's elapsed time to the static totals and logs the running average for the
     * current transport. callCount is incremented before dividing, so the divisor is at least 1;
     * e.g. 450 over 4 calls logs 112 by integer division.
     */
    private synchronized void recordCost(){
        totalCost += timer.stop();
        callCount++;
        if(isEnabled()){
            DiagnosticLog.info("CloudPref", "getlatestcontact use tcp avg cost:" + (totalCost/callCount) + " count=" + callCount);
        }else{
            DiagnosticLog.info("CloudPref", "getlatestcontact use http avg cost:" + (totalCost/callCount) + " count=" + callCount);
        }
    }

    @Override
    protected int getCommand() {
        return 4100;
    }

}
