package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.contact.ProfileInfo;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.ProfileCache;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.message.YWSystemMessage;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.utility.AccountCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact service of one user session (UserSession.getContactProvider()): contacts, profiles,
 * blacklist and the app's own contact resolvers. It also tells the conversations whether a message
 * may be sent to a peer (not to a peer on the blacklist).
 */
public abstract class BaseContactManager implements ContactProvider {

	private ContactResolver contactResolver;
	private com.alibaba.mobileim.contact.ContactProvider crossContactProvider;

	/** The resolver the app registered for contacts of its own app key, or null. */
	public ContactResolver getContactResolver() {
		return contactResolver;
	}

	public void setContactResolver(ContactResolver resolver) {
		this.contactResolver = resolver;
	}

	/** The provider the app registered for contacts of any app key, or null. */
	public com.alibaba.mobileim.contact.ContactProvider getCrossContactProvider() {
		return crossContactProvider;
	}

	public void setCrossContactProvider(com.alibaba.mobileim.contact.ContactProvider provider) {
		this.crossContactProvider = provider;
	}

	/** Loads the account's contacts (all types) from the server and the local table. */
	public void syncContacts(CallbackListener callback) {
		loadAllContacts(callback);
	}

	/** The contacts of the account as entities (user id, app key). */
	public List<ContactEntity> getContacts() {
		return getContactEntities();
	}

	/**
	 * Fetches the profiles of userIds (the contacts' long ids) of appKey through the profile cache,
	 * which keeps them in the profile cache and the contacts (updateProfile).
	 */
	public void fetchProfiles(List<String> userIds, String appKey) {
		List<String> ids = new ArrayList<String>();
		for (String id : userIds) {
			ids.add(ImUtils.getShortUserId(id));
		}
		ProfileCache.getInstance().getProfiles(ids, appKey);
	}

	/**
	 * Whether the peer userId of appKey is served by the cross-app contact provider the app
	 * registered; a message to such a peer needs the conversation store's ContactProvider.
	 */
	public boolean isIntercepted(String userId, String appKey) {
		return crossContactProvider != null && crossContactProvider.getContact(appKey, userId) != null;
	}

	/** A P2P message may not go to a peer on the blacklist. */
	@Override
	public boolean canSend(Conversation conversation, YWMessage message) {
		if (conversation == null || conversation.getConversationType() != YWConversationType.P2P) {
			return true;
		}
		String peer = conversation.getConversationId();
		return !isInBlackList(ImUtils.getShortUserId(peer), AccountCache.getAppKey(peer));
	}

	public abstract void fetchContacts(List<String> ids, CallbackListener listener);

	public abstract ContactInfo findContact(String id);

	public abstract ContactInfo findContact(String appKey, String id);

	public abstract void updateProfile(String appkey, ProfileInfo profile);

	public abstract void resetProfile(String userId, String appKey);

	public abstract void resetAllProfiles();

	public abstract void fetchBlackList(CallbackListener callback);

	public abstract void addBlackList(String targetId, String targetAppkey, CallbackListener callback);

	public abstract void removeBlackList(String targetId, String appkey, CallbackListener listener);

	public abstract boolean isInBlackList(String targetId, String appkey);

	public abstract void fetchUserProfiles(List<String> userIds, CallbackListener callback);

	public abstract void fetchUserProfiles(List<String> userIds, String appKey, CallbackListener callback);

	public abstract void fetchContactCounts(List<ContactInfo> contactInfo, CallbackListener callback);

	public abstract ContactResolver getRawContactResolver();

	public abstract com.alibaba.mobileim.contact.ContactProvider getRawCrossContactProvider();

	public abstract void syncContacts(List<ContactEntity> contacts, CallbackListener callback);

	public abstract ContactCache getContactCache();

	public abstract List<ContactEntity> getContactEntities();

	public abstract void addContactChangeListener(ContactChangeListener listener);

	public abstract void removeContactChangeListener(ContactChangeListener listener);

	public abstract void notifyContactProfileUpdate();

	public abstract void notifyContactProfileUpdate(String userId, String appkey);

	public abstract int getContactLevel(ContactInfo contactInfo);

	public abstract int getContactLevel(String targetId, String targetAppkey);

	public abstract ContactInfo getContactProfileInfo(String id, String appKey);

	public abstract List<ContactInfo> getContactProfileInfos(List<String> ids, String appkey);

	public abstract void loadContacts(String targetId, String appkey, int status, CallbackListener callback);

	public abstract void refreshContact(ContactInfo data, int type, int threlod, CallbackListener callback);

	public abstract void loadAllContacts(CallbackListener callback);

	public abstract void addContact(String targetId, String targetAppKey, String group, String msg,
			CallbackListener callback);

	public abstract void removeContact(String targetId, String targetAppKey, CallbackListener callback);

	public abstract void addContact(String targetId, String targetAppKey, boolean approval, String group,
			CallbackListener callback);

	public abstract void addContact(String contactId, String contactAppKey, String msg, CallbackListener callback);

	public abstract void handleSystemMessage(YWSystemMessage message);

	public abstract void addContactListener(ContactListener listener);

	public abstract void removeContactListener(ContactListener listener);

	public abstract void addResultListener(ResultListener listener);

	public abstract void removeResultListener(ResultListener listener);

	public abstract long getLastSyncTime();

	public abstract ContactDetail getContactDetail(String contactId, String contactAppKey);
}
