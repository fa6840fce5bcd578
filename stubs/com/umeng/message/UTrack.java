package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng push SDK's UTrack. There is no statistics server: it keeps the ids of the
 * messages whose click was tracked.
 */
public class UTrack {
    private static UTrack instance;
    private final List<String> clickedIds = new ArrayList<>();

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(com.umeng.message.a.a msg) {
        clickedIds.add(msg.msg_id);
    }

    public synchronized List<String> getClickedIds() {
        return new ArrayList<>(clickedIds);
    }
}
