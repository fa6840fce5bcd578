package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * Body of a P2P conversation: the peer it is held with.
 */
public interface P2PConversation extends ConversationContext {

	ContactInfo getContactInfo();
}
