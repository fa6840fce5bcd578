/*
 * Sits between a request and its caller's CallbackListener. It takes the raw JSON reply and has
 * ShopInfoParser build a ShopInfo from it, then passes that object on. When the reply is missing,
 * is not a single string or fails to parse, it reports error code 11 with an empty description
 * instead.
 */
package com.alibaba.mobileim.channel.json;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class AccountProfileInterpreter implements CallbackListener {

    private CallbackListener callback;
    private final static String TAG = "a";
    private Account config;

    public AccountProfileInterpreter(CallbackListener callback, Account config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void onSuccess(Object... outString) {
        // Exactly one argument is expected; a null array, no arguments, or two or more all fail
        // the same way.
        if (outString == null || outString.length != 1) {
            onError(11, "");
        } else {
            String jsonString = (String) outString[0];
            if (jsonString != null) {
                String info = "AccountProfileJsonInterpret:" + jsonString;
                DiagnosticLog.debug(TAG, info);
                ShopInfoParser parser = new ShopInfoParser(config);
                // Besides filling the ShopInfo, the parser writes the two PC-online flags from the
                // reply's settings into the Account given to the constructor.
                if (parser.unpackData(jsonString) == 0) {
                    if (callback != null) {
                        callback.onSuccess(parser.getShopInfo());
                    }
                    return;
                }
            }
            onError(11, "");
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
