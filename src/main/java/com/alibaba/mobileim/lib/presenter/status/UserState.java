/*
 * Declares per-session user state: setters for nickname, session id and login account, queries for
 * connection and online state, and getters that each return a set of one channel callback type.
 */
package com.alibaba.mobileim.lib.presenter.status;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.ChatCallback;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.callback.GroupMessageCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.callback.MessageFilterCallback;
import com.alibaba.mobileim.channel.callback.NotifyPluginCallback;
import com.alibaba.mobileim.channel.callback.OrderStatusCallback;
import com.alibaba.mobileim.channel.callback.ReadTimeCallback;
import com.alibaba.mobileim.channel.callback.RoomCallback;

import java.util.Set;

public interface UserState {


    public void setNickname(String userNickName);


    public void setSessionId(String sessionID);



    public void setLoginAccount(Account loginAccount);


    /**
     * A yes/no connection check, separate from getOnlineState, which returns a WXType online state
     * value.
     */
    public boolean isConnected();


    public WXType.WXOnlineState getOnlineState();


    /**
     * Each getter's set holds the callback type in its generic, such as ChatCallback here and
     * ContactCallback for getConversations.
     */
    public Set<ChatCallback> getFriends();


    public Set<ContactCallback> getConversations();


    public Set<GroupMessageCallback> getContacts();


    public Set<RoomCallback> getTribes();


    public Set<MessageCallback> getRecentSessions();


    public Set<MessageFilterCallback> getGroupMembers();


    public Set<ReadTimeCallback> getMessages();


    public Set<OrderStatusCallback> getSettings();


    public Set<NotifyPluginCallback> getPendingRequests();

}
