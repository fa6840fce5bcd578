package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * A system message about the account's contacts (a contact request or its answer); its author is
 * the contact it concerns.
 */
public interface YWSystemMessage extends YWMessage {
}
