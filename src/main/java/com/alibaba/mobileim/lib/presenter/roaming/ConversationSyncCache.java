/*
 * Keeps a process-wide set of conversation ids already synced, guarded by the class lock; null or
 * empty ids are never stored.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 已同步过漫游的云消息会话缓存
 */
public class ConversationSyncCache {
    /**
     * Each id maps to itself, so the map works as a set.
     */
    private static Map<String, String> syncedIds = new HashMap<String, String>();

    public static synchronized boolean contains(String conversationId) {
        if(TextUtils.isEmpty(conversationId)) {
            return false;
        }
        return syncedIds.containsKey(conversationId);
    }

    public static synchronized void add(String conversationId) {
        if(TextUtils.isEmpty(conversationId)) {
            return;
        }
        syncedIds.put(conversationId, conversationId);
    }

    public static synchronized void clear(){
        syncedIds.clear();
    }

}
