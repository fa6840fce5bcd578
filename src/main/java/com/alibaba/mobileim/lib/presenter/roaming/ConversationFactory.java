/*
 * Static factory methods that choose the concrete class behind a cloud message service,
 * recent-message loader or message sender. Creators for a given conversation build
 * CloudMessageManager or TribeConversationPresenter from the ids, types and counts passed in. The
 * default and fallback creators use only the context and the tribe presenter. The conversation
 * creator, the recent-message creator and both cloud conversation senders also set a static
 * AtMessageParser type filter; the default and fallback creators leave it unchanged.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.content.Context;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.cloud.sync.AtMessageParser;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.message.send.MessageSender;

public class ConversationFactory {

    public static CloudMessageService createConversation(
            String conversationId, Context context,
            TribePresenter tribePresenter, YWConversationType type,
            long minMessageId, String userId, int requestCount) {
        CloudMessageService conversation = new CloudMessageManager(conversationId,
                context,tribePresenter,type,minMessageId,userId,requestCount);
        // The installed filter returns 0 for every plain text length.
        AtMessageParser.setTypeFilter(new AtMessageParser.TypeFilter() {
            @Override
            public int filter(int plainTextLength) {
                return 0;
            }
        });
        return conversation;
    }

    public static CloudMessageService createDefaultConversation(
            Context context, TribePresenter tribePresenter) {
        CloudMessageService conversation = new CloudMessageManager(context,
                tribePresenter);
        return conversation;
    }

    /**
     * Returns the shared CloudRecentMessageManager, so calls made while a run is active get the
     * same instance, with the context and account from the first call.
     */
    public static RecentMessageLoader createRecentMessageManager(Context context,Account account) {
        RecentMessageLoader recentMessageManager = CloudRecentMessageManager
                .getInstance(context,account);
        AtMessageParser.setTypeFilter(new AtMessageParser.TypeFilter() {
            @Override
            public int filter(int plainTextLength) {
                return 0;
            }
        });
        return recentMessageManager;
    }
    /**
     * Passes count through to TribeConversationPresenter; the Default variant below has no count.
     */
    public static MessageSender createCloudConversation(
            String sessionId, Context context, TribePresenter tribePresenter,
            YWConversationType type, long messageId, int count) {

        MessageSender cpresenter = new TribeConversationPresenter(context,
                tribePresenter, sessionId, type, messageId, count);
        AtMessageParser.setTypeFilter(new AtMessageParser.TypeFilter() {
            @Override
            public int filter(int plainTextLength) {
                return 0;
            }
        });
        return cpresenter;
    }
    public static MessageSender createCloudConversationDefault(String sessionId,
                                                                 Context context, TribePresenter tribePresenter,
                                                                 YWConversationType type, long messageId) {
        MessageSender cpresenter = new TribeConversationPresenter(context,
                tribePresenter, sessionId, type, messageId);
        AtMessageParser.setTypeFilter(new AtMessageParser.TypeFilter() {
            @Override
            public int filter(int plainTextLength) {
                return 0;
            }
        });
        return cpresenter;
    }
    /**
     * Returns a TribeConversationPresenter typed as a CloudMessageService, built from the context
     * and tribe presenter only.
     */
    public static CloudMessageService createFallbackConversation(
            Context context, TribePresenter tribePresenter) {
        CloudMessageService conversation = new TribeConversationPresenter(context,
                tribePresenter);
        return conversation;
    }
}
