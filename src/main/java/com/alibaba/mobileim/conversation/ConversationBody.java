package com.alibaba.mobileim.conversation;

/**
 * Type specific part of a conversation; see P2PConversation, TribeConversationBody and
 * CustomConversationBody.
 */
public interface ConversationBody {
}
