/*
 * Declares the store of conversations used by the presenters: loading conversations and messages,
 * tracking unread counts, and registering listeners and providers. Most listener types have
 * matching add and remove methods, and start and stop bracket the store's active period. The P2P
 * presenter reaches this store through getPresenterStore to get the ContactProvider that approves
 * sends to intercepted contacts.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import java.util.List;
import java.util.Set;

import com.alibaba.mobileim.ConversationChangeListener;
import com.alibaba.mobileim.StateListener;
import com.alibaba.mobileim.SyncListener;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationEntry;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.ConversationListener2;
import com.alibaba.mobileim.conversation.MessageProvider;

public interface PresenterStore {

	/**
	 * Interface fields are implicitly public static final. These two hold an action name and the
	 * key for the unread count.
	 */
	String ACTION_WX_UNREAD_COUNT = "com.alibaba.mobileim.wxUnreadCountAction";
	String WX_UNREAD_COUNT = "wxUnreadCount";
	
    /**
     * Keys for a user id, a message and a conversation id, shared through this interface.
     */
    final String EXTRA_USER_ID = "extraUserId";
    final String EXTRA_MSG = "extraMsg";
    final String EXTRA_CVS_ID = "extraCvsId";
    /**
     * 会话参数：会话类型
     */
    public final static String CONVERSATION_TYPE = "conversation_type";

    void loadConversations(CallbackListener cb);

    void loadMessages(int initSize, boolean newMessage,
                      boolean scrollBottom, CallbackListener cb);

    void sendReceipt(int type, CallbackListener cb);

    void addConversationListener(final ConversationListener2 listener);

    void addMemberListener(ConversationListener listener);

    void setMessageProvider(final MessageProvider msgProvider);

    void setContactProvider(ContactProvider contactProvider);

    /**
     * 增加会话
     */
    void addConversation(Conversation conversation);

    /**
     * 更新会话
     */
    void updateConversation(Conversation listener, boolean isCleanUnreadNum, CallbackListener cb);

    void addConversationChangeListener(ConversationChangeListener listener);

    void addSyncListener(SyncListener syncListener);

    void addStateListener(StateListener stateListener);

    boolean addItem(ConversationEntry item);

    /**
     * 获取会话
     */
    Conversation getConversation(String targetId, int type);

    // remove
    void removeConversationListener(final ConversationListener2 listener);

    void removeMemberListener(ConversationListener listener);

    /**
     * Removes by object; the string overload below removes by conversation id.
     */
    void removeConversation(Conversation listener);

    void removeConversationChangeListener(ConversationChangeListener listener);

    void removeSyncListener(SyncListener syncListener);

    void removeStateListener(StateListener stateListener);

    boolean removeItem(ConversationEntry item);

    /** Removes the conversation with this id (its row and messages). */
    void removeConversation(String conversationId);

    /** The contact was added to the blacklist: its conversation goes. */
    void onBlackContactAdded(String userId);

    void markRead(String from);

    /**
     * Looks a conversation up by id. getConversation also takes a type, so the two can differ on
     * conversations of other kinds.
     */
    Conversation findConversation(String conversationId);

    List<Conversation> getConversations();

    void start();

    void stop();

    int getUnreadCount();

    Set<ConversationListener> getMembers();

    MessageProvider getMessageProvider();

    /**
     * When this returns null, P2PConversationPresenter stops sending to an intercepted contact
     * without calling its listener.
     */
    ContactProvider getContactProvider();

}
