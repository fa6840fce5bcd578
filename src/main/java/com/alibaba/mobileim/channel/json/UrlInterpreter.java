/*
 * Pulls data.url out of a one-string JSON reply and passes that string to the wrapped callback. A
 * malformed reply, a missing key or an empty url is reported as error 254, while a wrong argument
 * count gives 11.
 */
package com.alibaba.mobileim.channel.json;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlInterpreter implements CallbackListener {

    private CallbackListener callback;

    public UrlInterpreter(CallbackListener callback) {
        this.callback = callback;
    }

    private void dispatchUrl(String url) {
        if (callback != null) {
            callback.onSuccess(url);
        }
    }

    @Override
    public void onSuccess(Object... outString) {
        if (outString == null || outString.length != 1) {
            onError(11, "");
        } else {
            String url = null;
            try {
                JSONObject jsonObj = new JSONObject((String) outString[0]);
                JSONObject data = jsonObj.getJSONObject("data");
                url = data.getString("url");
            } catch (JSONException e) {
                // Any JSON failure, such as a missing "data" or "url", reports 254 with an empty
                // description.
                onError(254, "");
                return;
            }
            // A present but empty url, as in {"data":{"url":""}}, reaches this branch and reports
            // "url empty".
            if (!TextUtils.isEmpty(url)) {
                dispatchUrl(url);
            } else
                onError(254, "url empty");
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        if (callback != null) {
            callback.onError(errorCode, description);
        }
    }

    @Override
    public void onProgress(int progress) { }

}
