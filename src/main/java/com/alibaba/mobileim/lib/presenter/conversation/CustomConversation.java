/*
 * Presents a custom conversation kind: its id is always read from the model, input-state updates
 * are ignored, and its body gives an identity derived from the id plus the model's extra data.
 * ConversationListModel builds it for stored rows of the Custom type.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.ConversationBody;
import com.alibaba.mobileim.conversation.ConversationEntry;
import com.alibaba.mobileim.conversation.CustomConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

public class CustomConversation extends ConversationPresenter implements ConversationEntry {
    private static final String TAG7 = "CustomConversation";
    /**
     * Captured once at construction; getConversationId reads the model instead, so the two can
     * differ if the model's id changes.
     */
    protected String conversationId;

    protected CustomConversation(TribePresenter presenter, ConversationItem.ConversationItemListener listener, ConversationModel model, Context context) {
        super(presenter, listener, model, context);
        conversationId = model.getConversationId();
    }

    /**
     * Returns true only while the model's type is Custom.
     */
    public boolean notifyModelChanged() {
        return model.getType() == YWConversationType.Custom;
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
                String conversationId = model.getConversationId();
                // String.replace removes every occurrence of "custom", e.g. "custom42" gives "42".
                String strIdentity = conversationId.replace("custom", "");
                DiagnosticLog.debug(TAG7, "getIdentity: ConversationId = " + conversationId);
                return strIdentity;
            }

            @Override
            public String getExtraData() {
                return model.getExtendData();
            }
        };
    }
}
