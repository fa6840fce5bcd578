/*
 * Declares the conversation presenter view type, adding nothing beyond ConversationItem.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

public interface ConversationPresenterView extends ConversationItem {

}
