/*
 * Holds the id strings and prefixes that mark special conversations, plus two checks that classify
 * an id. A null or empty id is neither custom nor system.
 */
package com.alibaba.mobileim.lib.model.conversation;

import android.text.TextUtils;

public class ConversationTypes {

    public static final String tribeId = "tribe";  // 群会话
    public static final String sysFriendRequestId  = "sysfrdreq"; //系统消息
    public static final String sysTribeId = "sysTribe";
    public static final String customViewId = "custom_view_conversation"; //自定义会话
    public static final String customId = "custom"; //自定义会话


    /**
     * Matches on prefix, so any id beginning with "custom", such as "custom123", is treated as
     * custom.
     */
    public static boolean isCustomConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        } else
            return conversationId.startsWith(ConversationTypes.customId) || conversationId.startsWith(ConversationTypes.customViewId);
    }

    /**
     * Requires an exact match, unlike the custom check, so "sysTribe2" is not a system id.
     */
    public static boolean isSystemConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        } else
            return TextUtils.equals(conversationId, ConversationTypes.sysFriendRequestId) ||
                    TextUtils.equals(conversationId, ConversationTypes.sysTribeId);
    }
}
