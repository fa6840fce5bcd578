/*
 * Presents a tribe conversation on top of the shared conversation presenter. It sends messages
 * through the channel's tribe path, and it derives the title, subtitle and read mode from the
 * tribe record looked up by the model's tribe id. It also reports read state back through the
 * channel. The constructor builds a tribe message manager wired to the base class's notifier, so
 * the tribe manager must be assigned first. Read confirmations, read-state checks and at-message
 * queries each wrap the caller's callback in a dedicated callback object, key the request on the
 * tribe id, and normalise author ids with resolveAuthorId where needed.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.ConversationBody;
import com.alibaba.mobileim.conversation.InputStatusListener;
import com.alibaba.mobileim.conversation.TribeConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.Tribe2;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.message.TribeMessageManager;
import com.alibaba.mobileim.tribe.AtMsgMemberReadCallback;
import com.alibaba.mobileim.tribe.AtMsgReadListCallback;
import com.alibaba.mobileim.tribe.ReadStateUpdateCallback;
import com.alibaba.mobileim.tribe.SendReadConfirmCallback;
import com.alibaba.wxlib.log.LogDispatcher;

import java.util.ArrayList;
import java.util.List;

public class TribePresenter extends ConversationPresenter implements TribeConversation{

    private static final String TAG9 = "q";
    private TribeManager tribeService;
    private YWMessage currentMessage;
    
    protected TribePresenter(com.alibaba.mobileim.lib.presenter.config.TribePresenter presenter, ConversationItem.ConversationItemListener itemListener, ConversationModel model, Context context) {
        super(presenter, itemListener, model, context);
        // Assigned before messageManager is built, because isRead() below reads tribeService and
        // would return false while it is still null.
        tribeService = presenter.getTribeManager();
        // The last argument is the negation of isRead(), so a known tribe of type CHATTING_TRIBE
        // passes false here and any other or unknown tribe passes true.
        messageManager = new TribeMessageManager(this.context, 
        		presenter, 
        		this.model.getConversationId(),
        		this.model.getType(),
        		this.model.getTribeId(), !isRead());
        messageManager.setNotifier(listenerNotifier);
        new Handler(Looper.getMainLooper());
    }
    
    @Override
    public void sendMessage(final YWMessage message, long timeout, final CallbackListener callback) {
        // A message already marked sended is rejected with error code 100 and empty text before
        // any send work; with no callback it is dropped silently.
        if(message.getHasSend() == YWMessageType.SendState.sended){
            if(callback != null) {
                LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]群聊消息已经发送过");
                callback.onError(100, "");
            }	
            return;
        } else {
            if(message != null&&message.getMessageBody()!=null)
                LogDispatcher.debug("im@msgsend", "[MsgSend-sendMessage]sendTribeMessage content="+message.getMessageBody().getContent()+" tribeId="+model.getTribeId());
        }
        // The base class runs first; the tribe-specific delivery below then chooses between a
        // local path and the network.
        super.sendMessage(message, timeout, callback);
        Message msg = (Message) message;
        String from = msg.getFrom();
        // Messages whose sender is the literal "local" never reach the channel: they are marked
        // sended, added to the manager and reported as success at once, with the message as the
        // only result.
        boolean isTestTribe = !TextUtils.isEmpty(from) && from.equals("local");

        if (isTestTribe) {
            msg.setHasSend(YWMessageType.SendState.sended);
            messageManager.addMessage(message, true);
            if (callback != null) {
                callback.onSuccess(new Object[]{message});
            }
        } else {
            LogDispatcher.info("im@msgsend", "[MsgSend-sendMessage]发送群聊消息中 ");
            // SendCallback holds both the message and the caller's callback, so the outcome is
            // reported when the channel answers, not on return.
            messageHandler.sendTribeMessage(imContext.getChannelSession(), model.getTribeId(), message, new SendCallback(message, callback));
        }
    }

    @Override
    public String getTitle() {
        Tribe tribe = tribeService.getTribe(model.getTribeId());
        if (tribe != null)
            return tribe.getName();
        // Falls back to the tribe id as text when the tribe is not known locally, e.g. id 12345
        // gives the title "12345".
        return String.valueOf(model.getTribeId());
    }

    @Override
    public long getTimestamp() {
        // Returns the tribe id rather than a time; the read and at-message requests below pass
        // this value as the tribe key.
        return model.getTribeId();
    }


    @Override
    public String getLastMessage2() {
        // With a latest author id, shows that member's display name in this tribe; otherwise the
        // model's extra text is shown.
        if (!TextUtils.isEmpty(getSubtitle()))
            return tribeService.getMemberDisplayName(getTimestamp(), getSubtitle(), null);
        else
            return model.getExtra();
    }
    
    @Override
    public String getSubtitle() {
    	return model.getLatestAuthorId();
    }

    @Override
    public boolean isRead() {
        boolean retval = false;

        if (tribeService != null) {
            Tribe tmpTribe = tribeService.getTribe(getTimestamp());
            // Only a known tribe of type CHATTING_TRIBE counts as read; a missing manager or tribe
            // yields false.
            if (tmpTribe != null && tmpTribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                retval = true;
            }
        }

        return retval;
    }

	@Override
	public void setInputState(WXType.WXInpuState state) {
	
	}

	@Override
	public ConversationBody getConversationBody() {
		return new TribeConversationBody() {
			
			@Override
			public Tribe2 getTribe() {
				String conversationId = model.getConversationId();
				// Removes every "tribe" substring from the conversation id, so "tribe12345"
				// becomes "12345" and is looked up as tribe 12345.
				conversationId = conversationId.replace("tribe", "");
				long tid = 0;
				Tribe tribe = null;
				if(TextUtils.isDigitsOnly(conversationId))
				{
					tid = Long.valueOf(conversationId);
					tribe = tribeService.getTribe(tid);
				}
				
				// When the id is not all digits or no tribe is found, a bare TribeMember carrying
				// the parsed id, or 0, is returned instead of null.
				if (tribe == null) {
					TribeMember emptyTribe = new TribeMember();
					tribe = emptyTribe;
					emptyTribe.setTribeId(tid);
				}
				return tribe;
			}
		};
	}
	
	/**
	 * Returns true when at least one registered listener is a ConversationInfoListener and was
	 * told of the name change for groupId.
	 */
	protected boolean notifyListeners(String groupId) {
	     boolean retval = false;
	     for (InputStatusListener listener : listeners) {
	         if (listener instanceof TribeConversation.ConversationInfoListener) {
	             ((TribeConversation.ConversationInfoListener) listener).onNameChanged(groupId);
	             retval = true;
	         }
	     }
	     return retval;
	}

    /**
     * Written only through setSending and reported unchanged by isDisabled.
     */
    private boolean sending;

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isDisabled() {
        return sending;
    }

    private long mark;

    public void setMark(long mark) {
        this.mark = mark;
    }
    
    /**
     * getLastMessageOrNull returns whatever was stored here, or null if nothing has been set.
     */
    public void setCurrentMessage(YWMessage message){
    	this.currentMessage = message;
    }
    
    public YWMessage getLastMessageOrNull() {
        return currentMessage;
    }
    
    
    
    @Override
    public void onMessageUpdated(YWMessage message, CallbackListener callback) {
        List<YWMessage> messages = new ArrayList<YWMessage>();
        messages.add(message);
        // Wraps the single message in a one-element list and reuses the batch path.
        onMessagesUpdated(messages, callback);
    }

    @Override
    public void onMessagesUpdated(List<YWMessage> messages, CallbackListener callback) {
        // Null or empty lists return without a request and without calling the callback.
        if(messages == null || messages.size() <= 0)
            return;
        List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        for (YWMessage message : messages) {
            chatMessages.add((Message)message);
        }
        // All messages are cast to Message and sent in one read confirmation for this tribe with
        // timeout value 10000; SendReadConfirmCallback relays the result to the caller's callback.
        ChannelDispatcher.getInstance().sendReadConfirm(imContext.getChannelSession(), new SendReadConfirmCallback(imContext, this, callback, chatMessages), getTimestamp(), chatMessages, 10000);
    }
    
    public void onMessageRead(YWMessage message, CallbackListener callback) {
        // A null message is ignored and the callback is not called.
        if(message != null) {
            List<YWMessage> messages = new ArrayList<YWMessage>();
            messages.add(message);
            onMessagesRead(messages, callback);
        }
    }
    
    
    @Override
    public void onMessagesRead(List<YWMessage> messages, CallbackListener callback) {
        if(messages == null || messages.size() <= 0)
            return;
        List<List<Object>> retVal = new ArrayList<List<Object>>();
        for (YWMessage message : messages) {
            // Each entry is a two-element list, the normalised author id first and the message id
            // second, in the order checkReadState receives them.
            List<Object> elem = new ArrayList<Object>(2);
            String userId = resolveAuthorId(message);
            elem.add(userId);
            elem.add(message.getMsgId());
            retVal.add(elem);
        }
        ChannelClient.getInstance().checkReadState(imContext.getChannelSession(), new ReadStateUpdateCallback(context, this, messages, callback), getTimestamp(), retVal);
    }
    
    
    public void onMessageDeleted(YWMessage message, CallbackListener callback) {
        // Queries the at-message read state of this message by tribe, normalised author id and
        // message id; AtMsgReadListCallback handles the answer.
        ChannelClient.getInstance().queryAtMsgReadState(imContext.getChannelSession(), new AtMsgReadListCallback(context, this, message, callback), getTimestamp(), resolveAuthorId(message), String.valueOf(message.getMsgId()));
    }
    
    public void onMessageRecalled(YWMessage message, CallbackListener callback) {
        // Same query as onMessageDeleted, but the answer goes to AtMsgMemberReadCallback.
        ChannelClient.getInstance().queryAtMsgReadState(imContext.getChannelSession(), new AtMsgMemberReadCallback(context, this, message, callback), getTimestamp(), resolveAuthorId(message), String.valueOf(message.getMsgId()));
    }


    /**
     * Ids starting with "iwangxin", "u" or "cntaobao" are returned unchanged; ids with the app
     * prefix go through toTaobaoUserId and all others through toLongUserId. The author id must be
     * non-null, since startsWith is called on it directly.
     */
    private String resolveAuthorId(YWMessage message) {
        String userId = message.getAuthorId();
        if (!userId.startsWith("iwangxin")) {
            if (userId.startsWith("u")) {
                //绝对id
            } else if (!message.getAuthorId().startsWith("cntaobao")) {
                if (message.getAuthorId().startsWith(ImUtils.getAppPrefix())) {
                    userId = ImUtils.toTaobaoUserId(message.getAuthorId());
                } else {
                    //不明用户
                    userId = ImUtils.toLongUserId(message.getAuthorId());
                }
            } else {
                //淘宝id
            }
        }
        return userId;
    }
}
