package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.ThreadUtils;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationCreator;
import com.alibaba.mobileim.conversation.ConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.conversation.ConversationTypes;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.AccountCache;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The conversations of one logged-in account for the screens: the list (ConversationListModel,
 * read from the conversation table) and the conversations open in a chat. A conversation handed
 * out is the one the account's PresenterStore holds, so received messages reach it.
 */
public class ConversationService implements ConversationManager, ConversationCreator {

	private static final Map<TribePresenter, ConversationService> services =
			new WeakHashMap<TribePresenter, ConversationService>();

	private final TribePresenter presenter;
	private final Context context;
	private final ConversationListModel listModel;

	/** The service of the account of presenter. */
	public static synchronized ConversationService of(TribePresenter presenter, Context context) {
		ConversationService service = services.get(presenter);
		if (service == null) {
			service = new ConversationService(presenter, context.getApplicationContext());
			services.put(presenter, service);
		}
		return service;
	}

	private ConversationService(TribePresenter presenter, Context context) {
		this.presenter = presenter;
		this.context = context;
		listModel = new ConversationListModel(context, presenter);
	}

	/** The list, newest first (pinned ones before). */
	public List<Conversation> getConversations() {
		return listModel.getConversations();
	}

	/**
	 * Re-reads the list from the conversation table on the work thread, after the table writes
	 * queued before (a delete, a new row); the listener hears when it is in.
	 */
	public void loadConversations() {
		final String accountId = presenter.getChannelSession().getAccountId();
		ThreadUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				listModel.loadConversations(accountId);
			}
		});
	}

	public void setListener(ConversationListModel.ConversationUpdateListener listener) {
		listModel.setListener(listener);
	}

	private PresenterStore store() {
		return presenter.getPresenterStore();
	}

	/** The conversation with this id: the store's, else the list's (joining the store), else none. */
	@Override
	public Conversation getConversationById(String conversationId) {
		if (TextUtils.isEmpty(conversationId)) {
			return null;
		}
		Conversation conversation = store().findConversation(conversationId);
		if (conversation == null) {
			conversation = listModel.findConversation(conversationId);
			if (conversation != null) {
				store().addConversation(conversation);
			}
		}
		return conversation;
	}

	@Override
	public Conversation getConversationByAppUser(String userId, String appKey) {
		return getConversationById(longId(userId, appKey));
	}

	@Override
	public Conversation getConversationByUserId(String userId) {
		return getConversationById(longId(userId, null));
	}

	@Override
	public Conversation getTribeConversation(long tribeId) {
		return getConversationById(ConversationTypes.tribeId + tribeId);
	}

	@Override
	public ConversationCreator getConversationCreator() {
		return this;
	}

	@Override
	public void deleteConversation(Conversation conversation) {
		if (conversation != null) {
			listModel.removeConversation(conversation.getConversationId());
			store().removeConversation(conversation);
		}
	}

	@Override
	public void removeConversation(Conversation conversation) {
		deleteConversation(conversation);
	}

	@Override
	public void markAsRead(Conversation conversation) {
		if (conversation instanceof ConversationPresenter) {
			((ConversationPresenter) conversation).markRead();
		} else if (conversation != null) {
			store().markRead(conversation.getConversationId());
		}
	}

	/** The user's full id: the prefix of appKey (the account's own when null) and the id. */
	private String longId(String userId, String appKey) {
		String prefix = TextUtils.isEmpty(appKey) ? presenter.getAccountPrefix() : AccountCache.getPrefix(appKey);
		if (TextUtils.isEmpty(prefix) || userId.startsWith(prefix)) {
			return userId;
		}
		return prefix + userId;
	}

	@Override
	public Conversation createConversationByContact(ContactInfo contact) {
		return createConversation(longId(contact.getUserId(), null), YWConversationType.P2P);
	}

	@Override
	public Conversation createConversationByUserId(String userId) {
		return createConversation(longId(userId, null), YWConversationType.P2P);
	}

	@Override
	public Conversation createTribeConversation(long tribeId) {
		return create(new ConversationModel(ConversationTypes.tribeId + tribeId, presenter), YWConversationType.Tribe);
	}

	/** A conversation of the type; an existing one with this id is returned as it is. */
	@Override
	public Conversation createConversation(String conversationId, YWConversationType type) {
		Conversation existing = getConversationById(conversationId);
		if (existing != null) {
			return existing;
		}
		return create(new ConversationModel(conversationId, presenter), type);
	}

	private Conversation create(ConversationModel model, YWConversationType type) {
		model.setType(type);
		ConversationPresenter conversation;
		if (type == YWConversationType.Tribe || type == YWConversationType.HJTribe) {
			conversation = new com.alibaba.mobileim.lib.presenter.conversation.TribePresenter(presenter, listModel,
					model, context);
		} else if (type == YWConversationType.SHOP) {
			conversation = new ServiceConversationPresenter(presenter, listModel, model, context);
		} else {
			conversation = new P2PConversationPresenter(presenter, listModel, model, context);
		}
		store().addConversation(conversation);
		return conversation;
	}
}
