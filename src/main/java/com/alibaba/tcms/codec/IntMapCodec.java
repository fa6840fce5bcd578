/*
 * Converts between a JSON object text and a map of string keys to int values, reached through
 * JsonCodec or the shared instance, and logs errors instead of throwing them.
 */
package com.alibaba.tcms.codec;

import com.alibaba.tcms.util.TcmsLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntMapCodec implements JsonCodec {

    public static final String TAG = "c";
    public static final IntMapCodec INSTANCE = new IntMapCodec();


    @Override
    public String serialize(Object data) {
        return encode((Map<String, Integer>) data);
    }

    @Override
    public Object deserialize(String text) {
        return decode(text);
    }

    public static IntMapCodec getInstance() {
        return INSTANCE;
    }

    /**
     * On failure, whatever was already put is kept: text that can't be parsed, or "{}" (where
     * names() returns null), gives an empty map, and a value getInt can't read stops the loop at
     * that key.
     */
    public Map<String, Integer> decode(String text) {
        Map<String, Integer> datas = new HashMap<String, Integer>();
        try {
            JSONObject json = new JSONObject(text);
            JSONArray keys = json.names();
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                int value = json.getInt(key);
                datas.put(key, value);
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return datas;
    }


    public String encode(Map<String, Integer> datas) {
        JSONObject root = new JSONObject();
        // Null input yields "{}", so callers still get parseable text.
        if (datas == null) return root.toString();
        try {
            Iterator iterator = datas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
                // Concatenating "" turns a null key into the string "null".
                root.put(entry.getKey() + "", entry.getValue());
            }
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return root.toString();
    }


}
