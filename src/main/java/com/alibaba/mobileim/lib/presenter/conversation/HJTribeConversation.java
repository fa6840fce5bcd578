/*
 * Tribe conversation presenter that adds no behaviour; ConversationListModel recognises it by
 * class and hands it to TaskDispatcher instead of placing it in the sorted list.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

public class HJTribeConversation extends com.alibaba.mobileim.lib.presenter.conversation.TribePresenter {
    protected HJTribeConversation(TribePresenter presenter, ConversationItem.ConversationItemListener listener, ConversationModel model, Context context) {
        super(presenter, listener, model, context);
    }
}
