package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's UTrack. There is no statistics server: a tracked click goes
 * nowhere.
 */
public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(com.umeng.message.a.a msg) {
    }

}
