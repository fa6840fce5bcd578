package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's UmengMessageHandler: handleMessage passes a custom message to
 * dealWithCustomMessage and any other to dealWithNotificationMessage.
 */
public class UmengMessageHandler {
    public void handleMessage(Context context, com.umeng.message.a.a msg) {
        if (com.umeng.message.a.a.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, com.umeng.message.a.a msg) {
    }

    public void dealWithNotificationMessage(Context context, com.umeng.message.a.a msg) {
    }
}
