package com.umeng.message.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's message class (UMessage), under the name the code uses
 * (com.umeng.message.a.a). It is read from the push's JSON: {"msg_id", "display_type",
 * "body": {"title", "text", "ticker", "custom"}, "extra": {..}}.
 */
public class a {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public Map<String, String> extra = new HashMap<>();

    public a(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", "");
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title", "");
            text = body.optString("text", "");
            ticker = body.optString("ticker", "");
            custom = body.optString("custom", "");
        }
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            Iterator<String> keys = ex.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                extra.put(k, ex.getString(k));
            }
        }
    }

}
