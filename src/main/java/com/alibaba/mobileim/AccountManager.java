package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * The kit's current account, as its screens and helpers ask for it: the user session that last
 * logged in, and the conversation open on screen.
 */
public class AccountManager {

	private static final AccountManager instance = new AccountManager();

	private volatile UserSession session;
	private volatile String currentConversationId = "";

	public static AccountManager getInstance() {
		return instance;
	}

	void setSession(UserSession session) {
		this.session = session;
	}

	public UserSession getSession() {
		return session;
	}

	private TribePresenter presenter() {
		UserSession s = session;
		return s == null ? null : s.getPresenter();
	}

	/** The long user id of the current account (with its prefix). */
	public String getLongUserId() {
		TribePresenter p = presenter();
		return p == null ? null : p.getSessionId();
	}

	/** The current account's user id as the screens compare it with message authors. */
	public String getUserId() {
		return getLongUserId();
	}

	public String getLoginUserId() {
		return getLongUserId();
	}

	/** The current account's user id as message authors carry it (Message.getAuthorUserId: no prefix). */
	public String getCurrentUserId() {
		return ImUtils.getShortUserId(getLongUserId());
	}

	/** The short user id (without its prefix). */
	public String getNick() {
		return ImUtils.getShortUserId(getLongUserId());
	}

	public long getServerTime() {
		TribePresenter p = presenter();
		return p == null ? System.currentTimeMillis() : p.getServerTime();
	}

	public YWLoginState getLoginState() {
		TribePresenter p = presenter();
		return p == null ? YWLoginState.idle : YWLoginState.valueOf(p.getLoginState().name());
	}

	/** The prefix of the current account's user ids. */
	public String getPrefix() {
		return ImUtils.getUserPrefix(getLongUserId());
	}

	/** The conversations of the current account; null before a login. */
	public com.alibaba.mobileim.conversation.ConversationManager getConversationManager() {
		TribePresenter p = presenter();
		return p == null ? null
				: com.alibaba.mobileim.lib.presenter.conversation.ConversationService.of(p, com.alibaba.mobileim.channel.ChannelConfig.getContext());
	}

	/** The tribes of the current account; null before a login. */
	public com.alibaba.mobileim.gingko.presenter.tribe.TribeService getTribeManager() {
		TribePresenter p = presenter();
		return p == null ? null : p.getTribeService();
	}

	/** A contact of the current account known to its contact service; null when none. */
	public com.alibaba.mobileim.contact.ContactInfo findContact(String userId) {
		UserSession s = session;
		return s == null ? null : s.getContactProvider().findContact(userId);
	}

	/** findContact under the name the @-message screens use. */
	public com.alibaba.mobileim.contact.ContactInfo getContactInfo(String userId) {
		return findContact(userId);
	}

	/**
	 * The app-facing contact manager (contact/ContactManager, the app's own contact store); the
	 * kit keeps none of its own, so this is null and the screens use the account's contact service.
	 */
	public com.alibaba.mobileim.contact.ContactManager getContactManager() {
		return null;
	}

	/** The resolver the app registered on the account's contact service; null when none. */
	public com.alibaba.mobileim.contact.ContactResolver getContactResolver() {
		UserSession s = session;
		return s == null ? null : s.getContactProvider().getContactResolver();
	}

	/** The provider of contacts of any app key the app registered; null when none. */
	public com.alibaba.mobileim.contact.ContactProvider getContactProvider() {
		UserSession s = session;
		return s == null ? null : s.getContactProvider().getCrossContactProvider();
	}

	/** The profile intents of the app's contact manager; null when there is none. */
	public com.alibaba.mobileim.contact.IntentFactory getIntentFactory() {
		com.alibaba.mobileim.contact.ContactManager m = getContactManager();
		return m == null ? null : m.getIntentFactory();
	}

	/**
	 * The chat's notifier (dispatch/NotifierImpl over the current account's roaming service: its
	 * state, password check, local-only switch); null before a login.
	 */
	public com.alibaba.mobileim.dispatch.Notifier getNotifier() {
		TribePresenter p = presenter();
		if (p == null) {
			return null;
		}
		com.alibaba.mobileim.dispatch.NotifierImpl notifier = new com.alibaba.mobileim.dispatch.NotifierImpl();
		notifier.init(p);
		return notifier;
	}

	/** The downloader of the current account's message files (pictures, voice); null before a login. */
	public com.alibaba.mobileim.lib.presenter.conversation.FileDownloader getFileDownloader() {
		TribePresenter p = presenter();
		if (p == null) {
			return null;
		}
		com.alibaba.mobileim.lib.presenter.conversation.FileDownloader d = new com.alibaba.mobileim.lib.presenter.conversation.FileDownloader();
		d.setPresenter(p);
		return d;
	}

	public String getCurrentConversationId() {
		return currentConversationId;
	}

	public void setCurrentConversationId(String conversationId) {
		currentConversationId = conversationId;
	}
}
