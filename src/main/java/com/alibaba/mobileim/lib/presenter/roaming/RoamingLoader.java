/*
 * Contract for a roaming loader: one call starts loading for a user, read mode and message list,
 * and reports to a listener.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * 消息漫游核心功能类(接口)
 */
public interface RoamingLoader {

    /**
     * 进行消息漫游
     *
     * @param unreadType 漫游类型
     */
    public void loadMessages(String userId, int unreadType, List<YWMessage> convlist, CallbackListener listener);

    public void setListener(CallbackListener listener);

}
