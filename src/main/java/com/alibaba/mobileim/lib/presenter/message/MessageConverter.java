package com.alibaba.mobileim.lib.presenter.message;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.BaseImageMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

/**
 * Turns messages the channel delivers (ChatMessage) into the stored message model of one account;
 * the account's own messages come out as sent and read.
 */
public class MessageConverter {

	private final Context context;
	private final String userId;

	public MessageConverter(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * The message as a Message (the same object when it already is one), with authorName as its
	 * author name when given; null for a null message.
	 */
	public Message convert(ChatMessage chatMessage, String authorName) {
		if (chatMessage == null) {
			return null;
		}
		Message message;
		if (chatMessage instanceof Message) {
			message = (Message) chatMessage;
		} else {
			message = chatMessage.getSubType() == 65 ? new TemplateMessage(chatMessage.getMsgId()) : new Message(chatMessage.getMsgId());
			message.setSubType(chatMessage.getSubType());
			message.setTime(chatMessage.getTime());
			message.setContent(chatMessage.getContent());
			message.setAuthorId(chatMessage.getAuthorId());
			message.setAuthorName(chatMessage.getAuthorName());
			message.setFrom(chatMessage.getFrom());
			message.setDirection(chatMessage.getDirection());
			message.setAtFlag(chatMessage.getAtFlag());
			message.setAtUserList(chatMessage.getAtUserList());
			message.setAtMemberList(chatMessage.getAtMemberList());
			message.setAtMsgHasRead(chatMessage.isAtMsgHasRead());
			message.setMsgExInfo(chatMessage.getMsgExInfo());
			if (chatMessage instanceof AudioMessage) {
				message.setPlayTime(((AudioMessage) chatMessage).getPlayTime());
			}
			if (chatMessage instanceof BaseImageMessage) {
				BaseImageMessage image = (BaseImageMessage) chatMessage;
				message.setWidth(image.getWidth());
				message.setHeight(image.getHeight());
				message.setPreviewUrl(image.getImagePreUrl());
			}
		}
		if (!TextUtils.isEmpty(authorName)) {
			message.setAuthorName(authorName);
		}
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(message.getAuthorId())
				&& ImUtils.isSameUser(message.getAuthorId(), userId)) {
			message.setHasSend(YWMessageType.SendState.sended);
			message.setHasRead(YWMessageType.ReadState.read);
		}
		return message;
	}
}
