/*
 * Converts between a JSON object text and a map of keys to ClientInfo, and is reached through the
 * JsonCodec serialize/deserialize methods or the shared instance. Decoding treats each member
 * value as a nested JSON string and drops entries that are empty or fail to parse. Encoding writes
 * each value's toString() as a string member. Errors are logged rather than thrown.
 */
package com.alibaba.tcms.codec;

import android.text.TextUtils;

import com.alibaba.tcms.client.ClientInfo;
import com.alibaba.tcms.util.TcmsLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientMapCodec implements JsonCodec {
    private static final String TAG = "a";
    private static final ClientMapCodec INSTANCE = new ClientMapCodec();

    @Override
    public String serialize(Object data) {
        return  encode((Map<String, ClientInfo>) data);
    }

    @Override
    public Object deserialize(String text) {
        return decode(text);
    }

    public static ClientMapCodec getInstance() {
        return INSTANCE;
    }

    /**
     * Any parse error ends the loop but keeps the entries already added. Text that can't be
     * parsed, or "{}" (where names() returns null), yields an empty map rather than null.
     */
    public Map<String, ClientInfo> decode(String text) {
        Map<String, ClientInfo> datas = new HashMap<String, ClientInfo>();
        try {
            JSONObject json = new JSONObject(text);
            if (json != null) {
                JSONArray keys = json.names();
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    // Each member value is itself JSON text, e.g.
                    // {"k":"{\"disable\":false,\"clientPriority\":3,\"regTime\":1}"}.
                    String value = json.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        ClientInfo item = parseClientInfo(value);
                        if (item != null) {
                            datas.put(key, item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return datas;
    }

    /**
     * disable, clientPriority and regTime are required; if one is missing or of the wrong type,
     * the error is logged and null is returned, so decode skips the entry. servicePriority and
     * appKey keep the ClientInfo defaults when absent.
     */
    private ClientInfo parseClientInfo(String text) {
        ClientInfo clientInfo = null;
        try {
            JSONObject json = new JSONObject(text);
            clientInfo = new ClientInfo();
            boolean disable = json.getBoolean("disable");
            int clientPriority = json.getInt("clientPriority");
            clientInfo.clientPriority = clientPriority;
            clientInfo.disable = disable;
            if (json.has("servicePriority"))
                clientInfo.servicePriority = json.getInt("servicePriority");
            if (json.has("appKey"))
                clientInfo.appKey = json.getString("appKey");
            clientInfo.regTime = json.getLong("regTime");
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
            clientInfo = null;
        }
        return clientInfo;
    }

    public String encode(Map<String, ClientInfo> datas) {
        // Null input gives null, not "{}".
        if (datas == null) return null;
        JSONObject root = new JSONObject();
        try {
            Iterator<Map.Entry<String, ClientInfo>> iterator = datas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ClientInfo> entry = iterator.next();
                root.put(entry.getKey(), entry.getValue().toString());
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return root.toString();
    }
}
