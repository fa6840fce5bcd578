package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.conversation.ConversationBody;
import com.alibaba.mobileim.conversation.ConversationEntry;
import com.alibaba.mobileim.conversation.CustomConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

/**
 * Presents a full-screen custom-view conversation: its id comes from the model, input-state
 * updates are ignored, and its body exposes a fixed identity plus the model's extra data.
 * ConversationListModel builds it for rows of the CustomViewConversation type.
 */
public class CustomViewConversation extends ConversationPresenter implements ConversationEntry {
    /**
     * Captured at construction only; getConversationId reads the model instead.
     */
    protected String conversationId;

    protected CustomViewConversation(TribePresenter presenter, ConversationItem.ConversationItemListener listener, ConversationModel model, Context context) {
        super(presenter, listener, model, context);
        conversationId = model.getConversationId();
    }

    /**
     * Returns true only while the model's type is CustomViewConversation.
     */
    public boolean notifyModelChanged() {
        return model.getType() == YWConversationType.CustomViewConversation;
    }

    @Override
    public String getConversationId() {
        return model.getConversationId();
    }

    @Override
    public void setInputState(WXType.WXInpuState state) {
    }

    @Override
    public ConversationBody getConversationBody() {
        return new CustomConversationBody() {
            @Override
            public String getIdentity() {
                String strIdentity = "";
                // Yields "custom_view_conversation" for any id starting with that prefix, e.g.
                // "custom_view_conversation_7", and an empty string for all other ids.
                if (model.getConversationId().startsWith("custom_view_conversation")) {
                    strIdentity = "custom_view_conversation";
                }
                return strIdentity;
            }

            @Override
            public String getExtraData() {
                return model.getExtendData();
            }
        };
    }
}
