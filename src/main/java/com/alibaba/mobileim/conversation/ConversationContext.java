package com.alibaba.mobileim.conversation;

/**
 * Body of a conversation held with one peer (P2P and shop conversations).
 */
public interface ConversationContext extends ConversationBody {
}
