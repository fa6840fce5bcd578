/*
 * Sends and keeps messages for a one-to-one conversation, and tracks the peer's typing status.
 * sendMessage sorts each message by sub-type and sender: some messages are only stored locally,
 * some are refused through the listener, and the rest go to messageHandler under a resolved target
 * id. The peer's display name is cached in name. A contact listener registered in the constructor
 * clears that cache so getTitle looks the name up again. setTypingState and typingResetTask share
 * the UI handler, so a typing indicator clears itself if no new status arrives within the timeout.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.EventReporter;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactImpl;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.BaseContactManager;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.ConversationContext;
import com.alibaba.mobileim.conversation.InputStatusListener;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogDispatcher;

/**
 * 单聊会话presenter，负责发送消息和输入状态
 */
public class P2PConversationPresenter extends ConversationPresenter implements
		P2PConversationContext {
	private static final int CONNECTION_TIMEOUT_MS = 30000;
	
	/**
	 * Read once when the class loads, so a later change to the setting has no effect on instances
	 * of this class.
	 */
	private static boolean typingEnabled = IMSettings.getInstance().isInputStatusEnabled();
    
	/**
	 * Runs when no new typing status has arrived within CONNECTION_TIMEOUT_MS. It clears the
	 * indicator and reports status 0 to every listener, the same as an explicit stop.
	 */
	private Runnable typingResetTask = new Runnable() {
		
		@Override
		public void run() {
			messageManager.clearInputStatus();
	        for (final InputStatusListener listener :  listeners){
	            listener.onInputStatus((byte)0);
	        }
			
		}
	};

	/**
	 * Starts as the model's conversation id. chooseTarget can replace it, which changes where
	 * messages and input status go, but getConversationId still reads the model.
	 */
	protected String targetId;

	public P2PConversationPresenter(TribePresenter presenter, ConversationItem.ConversationItemListener listener, ConversationModel model, Context context) {
		super(presenter, listener, model, context);
		targetId = model.getConversationId();
		// The peer is known to the contact presenter: a stranger is a level-0 contact, not blocked.
		presenter.getContactManager().getContactCache().getOrCreateContactByName(targetId, null);
		// Registered on the UI thread. A changed contact or a failed contact update empties name, so
		// getTitle looks it up again.
		uiHandler.post(new Runnable () {

			@Override
			public void run() {
                contactPresenter.addContactListener(new ContactChangeListener() {

					@Override
					public void onFailure(int errorCode) {
						name = "";
					}

					@Override
					public void onChange(String[] userIds) {
						name = "";
					}});
				
				
			}});
		
	}

	/**
	 * Wraps the caller's listener for network sends. The handled flag makes the sub-type check run
	 * on the first progress report only, while super.onProgress runs on every report.
	 */
	private class MessageSendCallback extends SendCallback {

		private boolean handled;

		protected MessageSendCallback(YWMessage message, CallbackListener listener) {
			super(message, listener);
		}
		
		@Override
		public void onProgress(int code) {
			if (!handled){
				if (message.getSubType() != 0 && message.getSubType() != 2 && message.getSubType() != 1) {
					message.getSubType();
				}
				handled  = true;
			}
			super.onProgress(code);
		}
	    
	    
	}

	@Override
	public void sendMessage(final YWMessage message, final long timeout, CallbackListener listener) {
        if (message != null && message.getMessageBody() != null) {
            LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]sendP2PMessage content=" + message.getMessageBody().getContent());
        }
		// Sub-type 67 goes straight to the handler without a target id, and skips the sent-state,
		// blacklist and interception checks below.
		if (message.getSubType() == 67) {
            LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]sendP2PMessage content=" + message.getMessageBody().getContent());
			messageHandler.sendMessage(imContext.getChannelSession(), message, timeout, listener);
			return;
		} else if (message.getSubType() == -4) {
			Object object = message.getMessageBody().getExtraData();
			if (object == null) return;
			// Extra data must be an Integer here. Mode 1 replaces the first sub-type -4 message
			// found with this one, updates the model's summary and falls through to the normal
			// send path. Mode 2 only adds the message and returns. Any other mode goes straight on
			// to the normal path.
			int mode = (Integer) object;
			if (mode == 1) {
				YWMessage lastDelMsg = null;
				for (YWMessage msg : messageManager.getMessages()) {
					if (msg.getSubType() == -4) {
						lastDelMsg = msg;
						break;
					}
				}
				if (lastDelMsg != null) messageManager.deleteMessage((ChatMessage) (Message) lastDelMsg, false);
				sendLocalMessage(message);
				messageManager.addMessage(message, false);
				model.setLatestAuthorId(message.getAuthorUserId());
				model.setExtra(message.getAuthorUserName());
				String content = AppInitializer.getMessageSummary(message, imContext.getUserId(), getType());
				model.setContent(content);
				model.setMessageTime(message.getTime());
			} else if (mode == 2) {
				messageManager.addMessage(message, true);
				return;
			}
		}
		
		// Resending a message already marked as sent is refused with code 100, and nothing is
		// stored.
		if (message.getHasSend() == YWMessageType.SendState.sended) {
			LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]\u6d88\u606f\u5df2\u7ecf\u53d1\u9001\u8fc7");
            LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]msg has send!");
			if (listener != null) {
				listener.onError(100, "");
			}
			return;
		}
		
		Message realMessage = (Message) message;
		String fromid =realMessage.getFrom();
		boolean hasSend = false;
		// A sender of "local" marks a message that is saved but never sent. Such messages also
		// bypass the blacklist check below.
		if(!TextUtils.isEmpty(fromid) && fromid.equals("local")) {
			hasSend = true;
		}
		
		IWxContact weXinContact = contactPresenter.getContact(model.getConversationId());
		// Both an unknown peer and a blocked peer are refused with code 101. Without a listener
		// the message is dropped silently.
		if((weXinContact == null || weXinContact.isBlocked()) && !hasSend) {
            LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]send msg targetId in backlist or contact is equal null ");
			if (listener != null) {
				LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff1a\u53d1\u9001\u7684\u6d88\u606f\u5bf9\u8c61\u4e3a\u9ed1\u540d\u5355\u5bf9\u8c61");
				listener.onError(101, "");
			}
			return;
		}		
		
		BaseContactManager impl = imContext.getSession().getContactProvider();
		ContactInfo able = ((P2PConversation) getConversationBody()).getContactInfo();
		// For an intercepted contact, the store's ContactProvider decides whether to send. If
		// there is no provider, or it answers false, the method returns without calling the
		// listener.
		if (impl != null && able != null && impl.isIntercepted(able.getUserId(), able.getAvatarUrl())) {
			ContactProvider cb = imContext.getPresenterStore().getContactProvider();
			if (cb == null) return;
			boolean add = cb.canSend(this, message);
			if (!add) return;
		}
		
		if (hasSend) { //本地消息，只保存不发送
			initMessage(message);
			realMessage.setHasSend(YWMessageType.SendState.sended);
			messageManager.addMessage(message, true);
			if (listener != null) {
				listener.onSuccess(message);
			}
			
		} else {
			// The base class runs before the target check. So an empty targetId is reported only
			// after that processing, with code 103, and the message is saved with state init so it
			// still shows.
			super.sendMessage(message, timeout, listener);
			if (TextUtils.isEmpty(targetId)) {
                LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]send msg targetId is null");
				if (listener != null) {
					realMessage.setHasSend(YWMessageType.SendState.init);
					LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff1a\u65e0\u6548\u7684\u6d88\u606f\uff0c\u53ea\u663e\u793a\u4e0d\u53d1\u9001");
					listener.onError(103, "");
					saveMessage(realMessage);
				}
				// In debug builds an empty target aborts with an exception, after the listener has
				// already been told.
				if (ChannelConfig.debug) {
					throw new WXRuntimeException("mTarget id is empty");
				}
				return;
			}
			LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]\u6d88\u606f\u53d1\u9001\u4e2d");
            String targetIdTemp=resolveConversationId(targetId);
            LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]check targetId ="+targetIdTemp);
            
			// The send uses the resolved id, while targetId itself stays unprefixed.
			messageHandler.sendMessage(imContext.getChannelSession(), targetIdTemp, message, timeout,
                    new MessageSendCallback(message, listener));

		}
		
	}

	@Override
	public void setInputState(WXType.WXInpuState status) {
		if (typingEnabled) {
			// Nothing is sent when input status is disabled. The peer id goes through the same
			// prefix resolution as messages.
			ChannelDispatcher.getInstance().sendInputStatus(imContext.getChannelSession(), null, status, resolveConversationId(targetId), 10);
		}
	}

	/**
	 * Empty ids and recognised ids are returned unchanged. For any other id, a debug build throws
	 * and a release build reports an event and returns the id with the prefix added.
	 */
	private String resolveConversationId(String uId) { //非已知账号且非公众号的ID补全前缀
        if (!TextUtils.isEmpty(uId) && !ImUtils.isKnownAccount(uId) && !ImUtils.isPublic(uId)) {
        	if (ChannelConfig.debug) {
                throw new WXRuntimeException("incorrect conversationId=" + uId);
            } else {
            	EventReporter.commitEvent(2, "P2PConversation", "userid:" + uId);
            }
            uId = ImUtils.addHupanPrefix(uId);
        }
		return uId;
	}
	
    @Override
    public String getAccountId() {
        // These two accessors return the author id and author name that the mode-1 path of
        // sendMessage writes into the model.
        return model.getLatestAuthorId();
    }
    
    @Override
    public String getAccountName(){
        return model.getExtra();
    }

    /**
     * 优先返回联系人显示名，其次返回短用户ID
     */
	@Override
	public String getTitle() {
		// An empty name means nothing is cached, or the contact listener cleared it. A known
		// contact supplies its show name; otherwise the short form of the conversation id is used.
		if (TextUtils.isEmpty(name)) {
            IWxContact contact = contactPresenter.getContact(model.getConversationId());
            if (contact != null) {
                name = contact.getShowName();
            } else {
                name = ImUtils.getShortUserId(model.getConversationId());
            }
        }
		return name;
	}
	
	protected void setTypingState(byte status, String targetId) {
        // Any pending reset is cancelled first, so each new status restarts the 30-second
        // countdown instead of stacking resets.
        uiHandler.removeCallbacks(typingResetTask);
        if (status == 0){
			messageManager.clearInputStatus();
        }else{
        	messageManager.showInputStatus(contactPresenter.getContact(targetId));
        	// A nonzero status stays visible for at most CONNECTION_TIMEOUT_MS unless another
        	// status arrives.
        	uiHandler.postDelayed(typingResetTask, CONNECTION_TIMEOUT_MS);
        }
        
        if (listeners != null){
            for (final InputStatusListener listener :  listeners){
                listener.onInputStatus(status);
            }
        }
	}
	

	
	@Override
	public boolean isTop() {
		return model.isTop();
	}

	protected void chooseTarget(String targetId) {
		this.targetId = targetId;
	}
	
	@Override
	public String getConversationId() {
		return model.getConversationId();
	}

	//保存本地消息
	public void sendLocalMessage(YWMessage msg) {
		// Only persists the message. It neither adds it to messageManager nor sends it.
		saveMessage((Message) msg);
	}
	
	@Override
	public ConversationContext getConversationBody() {
		// A new body object is built on each call, so the contact info is cached only inside the
		// returned instance.
		ConversationContext cc = new P2PConversation() {
			private ContactImpl info;
			@Override
			public ContactInfo getContactInfo() {
				if (info == null) {
					String conversationId = model.getConversationId();
					// The conversation id is split at character 8: "abcdefghuser1" gives app id
					// "abcdefgh" and user id "user1". An id shorter than 8 characters throws
					// StringIndexOutOfBoundsException.
					String appId = conversationId.substring(0,8);
					info = (ContactImpl) ContactFactory.create(conversationId.substring(8), AccountCache.getAppKey(appId));
					info.setAccountId(appId);
				}
				return info;
			}
			
		};
		return cc;
	}

}
