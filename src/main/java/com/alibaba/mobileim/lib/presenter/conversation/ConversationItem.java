/*
 * Describes the contract each conversation entry exposes to the list model: its id, member ids,
 * sort time, pin state, type and title, plus calls to add, append and send messages and to report
 * typing or input state. ConversationItemListener is the callback an entry uses to report that it
 * changed or was removed; ConversationListModel implements it to re-sort or drop the entry.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;

public interface ConversationItem {

    int FLAG_PINNED = 101;
    int FLAG_MUTED = 102;
    int FLAG_HIDDEN = 103;
    int PAGE_SIZE = 100;
    /**
     * MAX_ITEMS is defined from PAGE_SIZE, so changing the page size also changes this cap.
     */
    int MAX_ITEMS = PAGE_SIZE;

    String getConversationId();

    String[] getMemberIds();

    long getSortTime();

    void setSortTime(long sortTime);

    boolean isTop();

    void setInputState(WXType.WXInpuState state);

    void addMessage(Message message, boolean b);

    void sendMessage(String content, CallbackListener listener);

    void sendMessageWithExtra(String content, Object b, CallbackListener listener);

    void setTyping(boolean b, CallbackListener listener);

    YWConversationType getType();

    String getTitle();

    void appendMessage(YWMessage conversableMessage);

    /**
     * Implemented by ConversationListModel, which re-sorts the entry on update and deletes it and
     * its stored messages on removal.
     */
    interface ConversationItemListener {
        void onConversationUpdated(ConversationItem conversation);

        void onConversationRemoved(ConversationItem conversation);
    }
}
