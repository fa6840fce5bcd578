/*
 * Defines the contact store contract that concrete managers implement: lookup, loading, saving,
 * removal, blocking and listener registration for contacts keyed by account and user id. A static
 * switch, read from IMConfig when the class loads, records whether contacts are enabled and can
 * only be turned on afterwards. The two concrete lookup methods route through the abstract
 * getContact(userId), so an implementation's single-id lookup also serves the appKey variants.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.contact.ProfileInfo;
import com.alibaba.mobileim.lib.model.message.YWSystemMessage;
import com.alibaba.mobileim.lib.presenter.contact.ContactMessage;

import java.util.List;

public abstract class ContactManager {

    /**
     * Evaluated once at class initialization, so later config changes are not seen; enable() is
     * the only write after that.
     */
    private static boolean enabled = com.alibaba.mobileim.IMConfig.getInstance().isContactEnabled();

    /**
     * One-way: no method here sets enabled back to false.
     */
    public static void enable(){
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取联系人信息
     * @param userId 用户ID
     */
    public abstract ContactInfo getContact(final String userId);

    /**
     * The contact userId of app appKey; the store keys contacts by user id, so this is getContact(userId).
     */
    public ContactInfo getContact(String userId, String appKey) {
        // appKey is dropped, so two apps sharing a user id get the same contact; an override of
        // getContact(userId) changes this result too.
        return getContact(userId);
    }

    /** getContact(userId, appKey) under the name the @-message list uses. */
    public ContactInfo getContactInfo(String userId, String appKey) {
        return getContact(userId, appKey);
    }

    /**
     * 获取联系人信息
     * @param accountId 账号
     * @param userId 用户ID
     */
    public abstract ContactInfo findContact(final String accountId, final String userId);

    /**
     * 获取联系人对象
     * @param accountId 账号
     * @param userId 用户ID
     */
    public abstract ContactInfo createContact(final String accountId, final String userId);

    /**
     * getContactProvider and getProvider are separate abstract methods; nothing here makes them
     * return the same object, so each subclass decides, and the same holds for getContactResolver
     * and getResolver.
     */
    public abstract ContactProvider getContactProvider();

    public abstract ContactProvider getProvider();

    public abstract void setContactProvider(final ContactProvider provider);

    public abstract ContactResolver getContactResolver();

    public abstract ContactResolver getResolver();

    public abstract void setContactResolver(final ContactResolver resolver);

    public abstract IntentFactory getIntentFactory();

    public abstract void setIntentFactory(final IntentFactory intentFactory);

    public abstract long getLastUpdateTime();

    /**
     * Level and type come back as bare ints; this class defines no constants for their values.
     */
    public abstract int getContactLevel(ContactInfo contact);

    public abstract int getContactType(final String accountId, final String contactId);

    /**
     * Deprecated together with removeContactMessage, both taking ContactMessage; system messages
     * go through handleSystemMessage with YWSystemMessage.
     */
    @Deprecated
    public abstract void handleContactMessage(final ContactMessage contactMessage);

    public abstract void handleSystemMessage(final YWSystemMessage contactMessage);

    /**
     * The listener-taking methods return void, so any outcome reaches the caller only through the
     * CallbackListener or later reads of stored state.
     */
    public abstract void loadAllContacts(final CallbackListener listener);

    /**
     * 加载联系人
     * @param listener 回调监听器
     */
    public abstract void loadContacts(final CallbackListener listener);

    /**
     * 获取联系人列表
     * @param contactIds 联系人ID列表
     * @param userId 用户账号
     */
    public abstract List<ContactInfo> getContacts(List<String> contactIds, String userId);

    /**
     * Overloaded by loadContactsByIds(ids, userId, listener), which also names the user account;
     * the two are implemented separately.
     */
    public abstract void loadContactsByIds(final List<String> ids, CallbackListener listener);

    @Deprecated
    public abstract void removeContactMessage(final ContactMessage message);

    public abstract void removeContact(String accountId, String userId, CallbackListener listener);

    public abstract void deleteContact(String accountId, String subId);

    public abstract void clear();

    public abstract void reset();

    public abstract void clearContact(String accountId, String contactId);

    public abstract void addContactListener(ContactListener listener);

    public abstract void removeContactListener(ContactListener listener);

    public abstract void addResultListener(ResultListener listener);

    public abstract void removeResultListener(ResultListener listener);

    public abstract void saveContacts(List<ContactInfo> contacts, CallbackListener listener);

    public abstract void updateContact(ContactInfo contactInfo, final int type, final int requestId, final CallbackListener callback);

    public abstract void updateProfile(String profileId, ProfileInfo profileInfo);

    public abstract void refreshContact(String accountId, String userId, CallbackListener listener);

    public abstract List<ContactEntity> getContactEntities();

    public abstract void saveEntities(List<ContactEntity> contacts, CallbackListener listener);

    public abstract void updateContactType(String accountId, String userId, final int type, CallbackListener listener);

    public abstract void updateContactNote(String accountId, String userId, String note, CallbackListener listener);

    public abstract void updateContactRemark(String accountId, String userId, String remarkName, String intro, CallbackListener listener);

    public abstract void setContactBlocked(final String accountId, final String contactId, final boolean block, final String via, final CallbackListener listener);

    /**
     * Synchronous counterpart to setContactBlocked, keyed by the same accountId and contactId
     * pair.
     */
    public abstract boolean isContactBlocked(String accountId, String contactId);

    public abstract void syncContact(String accountId, String userId, CallbackListener listener);

    public abstract void loadContactsByIds(List<String> ids, String userId, CallbackListener listener);

    public abstract ContactDetail getContactDetail(String userId, String profile);
}
