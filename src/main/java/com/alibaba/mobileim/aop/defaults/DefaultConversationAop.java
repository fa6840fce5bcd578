/*
 * Answers the chat message list's customization hooks with fixed values: titles, sender info,
 * message actions, pending and custom messages, custom view types, click handling and message
 * events. No method reads its arguments, and the class declares no fields, so there is no shared
 * state. Object getters return null apart from getConversationHint, int getters return 0 apart
 * from getCustomViewType, boolean hooks return false apart from isDefaultBehaviorEnabled, and void
 * callbacks do nothing.
 */
package com.alibaba.mobileim.aop.defaults;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.model.MessageAction;
import com.alibaba.mobileim.aop.model.SenderInfo;
import com.alibaba.mobileim.aop.spi.chatting.ChattingListAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ChattingTitleAdvice;
import com.alibaba.mobileim.aop.spi.chatting.CustomViewTypeAdvice;
import com.alibaba.mobileim.aop.spi.chatting.ListItemClickAdvice;
import com.alibaba.mobileim.aop.spi.chatting.MessageActionAdvice;
import com.alibaba.mobileim.aop.spi.chatting.MessageClickAdvice;
import com.alibaba.mobileim.aop.spi.chatting.MessageEventAdvice;
import com.alibaba.mobileim.aop.spi.chatting.MessageViewAdvice;
import com.alibaba.mobileim.aop.spi.chatting.PendingMessageAdvice;
import com.alibaba.mobileim.aop.spi.chatting.SenderInfoAdvice;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

import java.util.List;

/**
 * Aop默认实现
 */
public class DefaultConversationAop extends AopBase implements ChattingListAdvice,
                                                        MessageViewAdvice,
														MessageClickAdvice,
														MessageActionAdvice,
														SenderInfoAdvice,
														MessageEventAdvice,
														ListItemClickAdvice,
														ChattingTitleAdvice,
														PendingMessageAdvice,
														CustomViewTypeAdvice {

    public DefaultConversationAop(AopContext aopContext) {
        super(aopContext);
    }

	@Override
	public String getConversationTitle(Fragment fragment, Conversation conversation){
		return null;
	}

	/**
	 * fromUserId is not looked up; null comes back for every sender.
	 */
	@Override
	public SenderInfo getSenderInfo(Fragment fragment, YWMessage message,String fromUserId, Conversation conversation){
		return null;
	}

	@Override
	public MessageAction getPrimaryAction(){
		return null;
	}

	@Override
	public MessageAction getSecondaryAction(){
		return null;
	}

	/**
	 * Returns null, not an empty list, so iterating the result without a null check would throw
	 * NullPointerException.
	 */
	@Override
	public List<MessageAction> getMessageActions(Fragment fragment, Conversation conversation){
		return null;
	}

	@Override
	public void onMessageActionClick(Fragment fragment, MessageAction messageAction, Conversation conversation){
	}

	@Override
	public int getConversationMode(Conversation conversation){
		return 0;
	}

	@Override
	public int getConversationStyle(Conversation conversation){
		return 0;
	}

	/**
	 * Unlike getConversationTitle, this returns a non-null String, so it can be used without a
	 * null check.
	 */
	@Override
	public String getConversationHint(Fragment fragment, Conversation conversation){
		return "";
	}

	@Override
	public boolean isCustomInputEnabled(Fragment fragment, Conversation conversation){
		return false;
	}

	@Override
	public YWMessage getPendingMessage(Fragment fragment, Conversation conversation){
		return null;
	}

	/**
	 * The boolean flag is ignored; no message is built for either value.
	 */
	@Override
	public YWMessage createMessage(Fragment fragment, Conversation conversation, boolean flag){
		return null;
	}

	@Override
	public boolean isCustomTitleEnabled(Fragment fragment, Conversation conversation){
		return false;
	}

	/**
	 * onMessageSent, onMessageReceived, onMessageDisplayed and onMessageDeleted are all empty and
	 * keep no reference to the message.
	 */
	@Override
	public void onMessageSent(Fragment fragment, YWMessage message){
	}

	@Override
	public void onMessageReceived(Fragment fragment, YWMessage message){
	}

	@Override
	public View getMessageTopView(Fragment fragment, YWMessage message){
		return null;
	}

	@Override
	public View getMessageBottomView(Fragment fragment, YWMessage message){
		return null;
	}

	@Override
	public View getSenderView(Fragment fragment,YWMessage message, String fromUserId, Conversation conversation){
		return null;
	}

	@Override
	public int getCustomViewTypeCount(){
		return 0;
	}

	/**
	 * convertView is neither reused nor returned; the method yields null for every position and
	 * viewParam.
	 */
	@Override
	public View getCustomView(Fragment fragment, YWMessage message, View view, int position, AopViewParam viewParam){
		return null;
	}

	@Override
	public void onMessageDisplayed(Fragment fragment,YWMessage ywMsg){
	}

	/**
	 * -1 lies outside any index range starting at 0, consistent with the zero count from
	 * getCustomViewTypeCount.
	 */
	@Override
	public int getCustomViewType(YWMessage message){
		return -1;
	}

	@Override
	public void onMessageDeleted(Fragment fragment, YWMessage ywMsg){
	}

	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage ywMsg,Conversation conversation){
		return null;
	}

	/**
	 * The only hook in this class that returns true; the fragment is not read.
	 */
	@Override
	public boolean isDefaultBehaviorEnabled(Fragment fragment){
		return true;
	}

	/**
	 * onMessageAvatarClick, onMessageClick, onSenderClick, onListItemClick and onMessageLongClick
	 * all return false and read none of their arguments.
	 */
	@Override
	public boolean onMessageAvatarClick(Fragment fragment, YWMessage message){
		return false;
	}

	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage ywMsg){
		return false;
	}

	@Override
	public boolean onSenderClick(Fragment fragment, YWMessage message, String source, Conversation conversation){
		return false;
	}

	@Override
	public boolean onListItemClick(int position) {
		return false;
	}

	@Override
	public boolean onMessageLongClick(Fragment fragment, YWMessage ywMsg) {
		return false;
	}
}
