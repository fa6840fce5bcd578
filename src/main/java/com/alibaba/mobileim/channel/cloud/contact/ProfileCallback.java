/*
 * Wraps another CallbackListener and turns a profile lookup reply into ProfileInfo objects before
 * passing them on. onSuccess parses the first value as a JSON string and forwards a non-zero code
 * as an error. Otherwise it builds one ProfileInfo per key of result.items and delivers the list.
 * onError and onProgress are forwarded unchanged, and when the wrapped listener is null, results
 * are dropped.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCallback implements CallbackListener {
    private static final String TAG = "OpenImProfileCallback";
    /**
     * Receives a List of ProfileInfo as its single success value.
     */
    private CallbackListener callback;

    public ProfileCallback(CallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... values) {
        if (values != null && values.length > 0) {
            String jsonStr = (String) values[0];
            List<ProfileInfo> profiles = new ArrayList<ProfileInfo>();
            try {
                JSONObject json = new JSONObject(jsonStr);
                int retCode = json.getInt("code");
                // A non-zero code is forwarded as is, with an empty message.
                if (retCode != 0 && callback!=null) {
                    callback.onError(retCode, "");
                    return;
                }
                JSONObject result = json.getJSONObject("result");
                JSONObject items = result.getJSONObject("items");
                // Item keys are walked in the order names() returns them; each item value must
                // itself be a JSON object, or the whole reply fails.
                if (items != null && items.length() > 0) {
                    JSONArray keys = items.names();
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.getString(i);
                        ProfileInfo profileInfo = new ProfileInfo();
                        JSONObject item = items.getJSONObject(key);
                        if(ChannelConfig.debug){
                            DiagnosticLog.debug(TAG+"@profile", "profile json: "+item.toString());
                        }
                        // Each field is copied only when its key is present, so absent keys leave
                        // the matching ProfileInfo field null; icon fills iconUrl.
                        if (item.has("nick")) {
                            profileInfo.nick = item.getString("nick");
                        }
                        if (item.has("userid")) {
                            profileInfo.userId = item.getString("userid");
                        }
                        if (item.has("taobaoid")) {
                            profileInfo.taobaoId = item.getString("taobaoid");
                        }
                        if (item.has("icon")) {
                            profileInfo.iconUrl = item.getString("icon");
                        }
                        if (item.has("mobile")) {
                            profileInfo.mobile = item.getString("mobile");
                        }
                        if (item.has("email")) {
                            profileInfo.email = item.getString("email");
                        }
                        profiles.add(profileInfo);
                    }
                }
            } catch (JSONException e) {
                DiagnosticLog.error(TAG, "parser json:" + jsonStr
                        + " cause error:" + e.getMessage());
                // A malformed reply or a missing result or items object yields code -1 with the
                // parser's message, and no partial list is delivered.
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(profiles);
            }
            return;
        }
        // Null or empty values also report -1, through this class's own onError.
        onError(-1, "");
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

	@Override
	public void onProgress(int code) {
		if(callback != null){
			callback.onProgress(code);
		}
	}

}
