/*
 * Conversation item that also exposes an account id and account name.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

public interface P2PConversationContext extends ConversationItem {
    public String getAccountId();
    public String getAccountName();
}
