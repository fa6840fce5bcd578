package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * A kit message seen both as the wire-side ChatMessage and as the app-side YWMessage.
 */
public interface IMessage extends ChatMessage, YWMessage {
}
