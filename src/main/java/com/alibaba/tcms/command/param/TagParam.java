/*
 * Command parameters carried as JSON, with data under "str1", extra under "str2", the app key
 * under "appKey" and the flag under "bool1"; toString and parse use the same keys.
 */
package com.alibaba.tcms.command.param;

import com.alibaba.tcms.util.TcmsLog;

import org.json.JSONObject;

public class TagParam {

    private static final String KEY_DATA = "str1";
    private static final String KEY_EXTRA = "str2";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_FLAG = "bool1";
    public String data = "";
    public String extra = "";
    public String appKey;
    public Boolean flag = false;

    public TagParam() {
    }

    public TagParam(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_DATA, data);
            json.put(KEY_EXTRA, extra);
            json.put(KEY_APP_KEY, appKey);
            json.put(KEY_FLAG, flag);
        } catch (Exception e) {
            TcmsLog.errorException("TagParam", e);
        }
        return json.toString();
    }

    public static TagParam parse(String string) {
        // Text that is not a JSON object yields null; absent keys keep the defaults (empty
        // strings, null appKey, false flag), and a value that cannot be read as its type stops
        // parsing, returning the fields already read in the order appKey, data, extra, flag.
        TagParam result = null;
        try {
            JSONObject json = new JSONObject(string);
            result = new TagParam();
            if (json.has(KEY_APP_KEY)) {
                result.appKey = json.getString(KEY_APP_KEY);
            }
            if (json.has(KEY_DATA)) {
                result.data = json.getString(KEY_DATA);
            }
            if (json.has(KEY_EXTRA)) {
                result.extra = json.getString(KEY_EXTRA);
            }
            if (json.has(KEY_FLAG)) {
                result.flag = json.getBoolean(KEY_FLAG);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
