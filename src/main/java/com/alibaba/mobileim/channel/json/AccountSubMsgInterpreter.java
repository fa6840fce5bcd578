/*
 * Unwraps a JSON reply of the form code/data/msg. On code 200 it passes the text of "data" to the
 * wrapped callback; otherwise it reports the reply's code and "msg" as an error. Parse failures
 * become code 11.
 */
package com.alibaba.mobileim.channel.json;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSubMsgInterpreter implements CallbackListener{

    private CallbackListener callback;
    private final static String TAG = "c";

    public AccountSubMsgInterpreter(CallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... outString) {
        if (outString == null || outString.length != 1) {
            onError(11, "");
        } else {
            String jsonString = (String) outString[0];
            if (jsonString != null) {
                String info = "AccountSubMsgJsonInterpret:" + jsonString;
                DiagnosticLog.debug(TAG, info);
                int code = -1;
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    code = jsonObj.getInt("code");
                    if(code == 200){
                    	// "data" may be an object, an array or a plain value, and toString turns
                    	// it back into JSON text, so the callback always receives a String; if
                    	// "data" is absent, get throws and code 11 follows.
                    	Object json = jsonObj.get("data");
                    	if (callback != null) {
                            callback.onSuccess(json.toString());
                          }
                    }else{
                    	// If "msg" is missing, getString throws and the catch reports 11 instead
                    	// of the server's code.
                    	onError(code, jsonObj.getString("msg"));
                    }
                     
				} catch (JSONException e) {
					onError(11, e.toString());
				}
            }else
                onError(11, "");
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        // Code 13 is dropped here, so a reply such as {"code":13,"msg":"x"} never reaches the
        // callback, and neither does a local error with that code.
        if(errorCode == 13){
            return ;
        }
        if (callback != null) {
            callback.onError(errorCode, description);
        }
    }

    @Override
    public void onProgress(int progress) { }

}
