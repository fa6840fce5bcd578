/*
 * Acts as the contact manager for one bound account, covering contact lookup, profile fetch and
 * reset, the blacklist, contact sync, online counts and listener registration. Most calls turn a
 * short user id into a full id by putting a prefix in front, taken from AccountCache.getPrefix for
 * an app key or from the account's own prefix, and then delegate to the account's contact manager,
 * to ChannelDispatcher or to ChannelClient. Network answers come back through inner
 * CallbackListener wrappers, which mostly post to the main looper before they change the shared
 * blackList or call the caller's listener. Profile data passes through the ProfileCache singleton,
 * and ProfileUpdateListeners are told when it changes. bindAccount has to run first: many methods
 * check account for null and do nothing, while others use it directly.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ChannelExecutor;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.contact.ProfileCallback;
import com.alibaba.mobileim.channel.cloud.contact.ProfileInfo;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.shop.ShopInfo;
import com.alibaba.mobileim.channel.shop.Stateful;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.contact.BaseContactManager;
import com.alibaba.mobileim.contact.ContactDetail;
import com.alibaba.mobileim.contact.ContactEntity;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactListener;
import com.alibaba.mobileim.contact.ContactProvider;
import com.alibaba.mobileim.contact.ContactResolver;
import com.alibaba.mobileim.contact.ContactSettings;
import com.alibaba.mobileim.contact.CountHolder;
import com.alibaba.mobileim.contact.ResultListener;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.model.message.YWSystemMessage;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.utility.GlobalCache;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.wxlib.util.SysUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 *
 * 该类包括获取用户信息、获取联系人、添加联系人等功能
 *
 */
public class ContactManagerImpl extends BaseContactManager {
    private static final String LOG_TAG = "YWContactManagerImpl";
    /**
     * Holds the full ids of blocked users. GetBlackListCallback replaces it with the server's
     * list, and the add and remove callbacks edit it on the main thread. isInBlackList and
     * getBlackList read it.
     */
    private List<String> blackList = new ArrayList<String>();
    /**
     * The bound presenter, null until bindAccount runs. It supplies the contact manager, the
     * own-app prefix, the app key, the login id and the channel Account.
     */
    private TribePresenter account;

    /**
     * Handler on the main looper. Blacklist changes, count results and the keyed profile
     * notifications are posted here so that they run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared ProfileCache singleton. bindAccount initialises it, and it provides the fallback
     * resolver and provider used when none is set on the base class.
     */
    private ProfileCache profileManager = ProfileCache.getInstance();

    /**
     * Has to be called before the other methods. It stores the presenter and initialises the
     * profile cache with this manager and the account's app key. Calling it again rebinds both.
     */
    public void bindAccount(TribePresenter presenter){
        DiagnosticLog.debug(LOG_TAG, this.toString());
        this.account = presenter;
        profileManager.init(this, account.getAppKey());
    }

    /**
     * Copies the ids into a new list before the contact manager's fetchProfiles gets them. On
     * success, a one-element result holding a List has each Contact saved through
     * getCrossContactProvider. The listener always receives the original result. With no bound
     * account, the listener gets error code 2 at once and no request is sent.
     */
    @Override
    public void fetchContacts(final List<String> ids, final CallbackListener listener) {
        if (account != null) {
            final List<String> newList = new ArrayList<String>();
            for(String id : ids){
                newList.add(id);
            }
            account.getContactManager().fetchProfiles(newList, new CallbackListener() {
                @Override
                public void onSuccess(Object... result) {
                    // Contacts are saved only for a result that is one element holding a List. A
                    // result of any other shape is still forwarded unchanged below.
                    if(result != null && result.length == 1 && result[0] instanceof List<?>){
                        List<Contact> data = (List<Contact>)result[0];
                        if (data != null && data.size() > 0) {
                            // Resolves through the override in this class. It falls back to
                            // profileManager's default cross provider when the base class has none
                            // set.
                            ContactProvider provider = getCrossContactProvider();
                            for (Contact c : data) {
                                if (provider != null) {
                                    provider.saveContact(c);
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }else{
            if(listener != null){
                listener.onError(2, "账号未登录");
            }
        }

    }

    /**
     * Looks the contact up under the bound account's own prefix, so the id is taken as a short id
     * in the same app. For example, with prefix "abc" the id "tom" is looked up as "abctom".
     * Returns null when no account is bound.
     */
    @Override
    public ContactInfo findContact(String id) {
        if(account != null) {
            String userId = account.getAccountPrefix() + id;
            return account.getContactManager().getContactInfo(userId);
        }
        return null;
    }

    /**
     * Same as the single-argument lookup, but the prefix comes from AccountCache for the given app
     * key instead of the account's own prefix.
     */
    @Override
    public ContactInfo findContact(String appKey, String id) {
        if(account != null) {
            String prefix = AccountCache.getPrefix(appKey);
            String userId = prefix + id;
            return account.getContactManager().getContactInfo(userId);
        }
        return null;
    }

    /**
     * Does nothing without an app key or profile, or when both nick and iconUrl are empty. An
     * empty field is set to "" so that the equality check and the stored values use "" rather than
     * null.
     */
    @Override
    public void updateProfile(String appkey, ProfileInfo profile) {
        if(TextUtils.isEmpty(appkey) || profile == null){
            return ;
        }
        if(TextUtils.isEmpty(profile.nick) && TextUtils.isEmpty(profile.iconUrl)){
            return ;
        }

        if(TextUtils.isEmpty(profile.nick)){
            profile.nick = "";
        }
        if(TextUtils.isEmpty(profile.iconUrl)){
            profile.iconUrl = "";
        }

        // Finds the cached Contact under prefix plus userId. When none exists, it creates one and
        // puts it in the cache before the comparison below, so the cache holds the entry from then
        // on.
        ContactCache cache = account.getContactManager().getContactCache();
        String prefix = AccountCache.getPrefix(appkey);
        String fullUid = new StringBuilder(prefix).append(profile.userId).toString();
        Contact contact = cache.getContact(fullUid);
        if(contact == null){
            contact = new Contact(fullUid);
            cache.putContact(contact);
        }
        // Returns without persisting or logging when both values already match. iconUrl is
        // compared with, and stored into, the contact's signature field.
        if (TextUtils.equals(profile.nick, contact.getNickName())
                && TextUtils.equals(profile.iconUrl, contact.getSignature())) {
            return;
        }
        // prepareDisplayData runs after both setters so that it sees the new nick and signature.
        // Only after that is the contact persisted and passed to the contact manager's
        // updateContact.
        contact.setSignature(profile.iconUrl);
        contact.setNickName(profile.nick);
        contact.prepareDisplayData();
        contact.persist();
        account.getContactManager().updateContact(contact);

        DiagnosticLog.debug(LOG_TAG, "Lid = " + account.getLoginId());
        DiagnosticLog.debug(LOG_TAG, "appKey = " + appkey + ", userId = " + profile.userId);
        DiagnosticLog.debug(LOG_TAG, "prefix = " + AccountCache.getPrefix(appkey));
        // When the updated profile is the logged-in user, meaning prefix plus userId equals the
        // login id, the account's show name follows the new nick.
        if (account.getLoginId().equals(AccountCache.getPrefix(appkey) + profile.userId)) {
            DiagnosticLog.info(LOG_TAG, "showName = " + profile.nick);
            account.setShowName(profile.nick);
        }

        // Writes the contact row into the user table for the login id, using the contact's
        // toContentValues(1).
        Context context = ChannelConfig.getContext();
        DataBaseUtils.replaceValues(context, ContactsTables.UserContract.contentUri, account.getLoginId(),
                contact.toContentValues(1));

    }

    /**
     * Drops the one entry from the profile cache, then blanks the stored head path and nick for
     * that user in the database.
     */
    @Override
    public void resetProfile(String userId, String appKey) {
        profileManager.removeEntry(userId, appKey);
        resetProfileCache(userId, appKey);
    }
    /**
     * Clears the whole profile cache. Passing null for both arguments makes resetProfileCache
     * blank every row for the login id.
     */
    @Override
    public void resetAllProfiles() {
        profileManager.clearCache();
        resetProfileCache(null, null);
    }

    /**
     * Sets headPath and nickName to "". When both userId and appKey are empty, the update has no
     * where clause, so every row for the login id is blanked. Otherwise it matches the userId
     * column against AccountCache.buildKey(appKey, userId); if only one of the two is empty, the
     * filtered branch is still the one taken.
     */
    private void resetProfileCache(String userId, String appKey){
        ContentValues values = new ContentValues();
        values.put("headPath", "");
        values.put("nickName", "");
        if(TextUtils.isEmpty(userId) && TextUtils.isEmpty(appKey)){
            Context context = ChannelConfig.getContext();
            DataBaseUtils.updateValue(context, ContactsTables.UserContract.contentUri, account.getLoginId(), null, null, values);
        }else{
            String where = "userId=?";
            String[] args = { AccountCache.buildKey(appKey, userId) };
            Context context = ChannelConfig.getContext();
            DataBaseUtils.updateValue(context, ContactsTables.UserContract.contentUri, account.getLoginId(), where, args, values);
        }
    }

    /**
     * Returns the field itself, so the caller sees later changes. After a fetch, this is the list
     * object that came in the server response.
     */
    public List<String> getBlackList() {
        return blackList;
    }

    /**
     * Sends the fetch request only when an account is bound; otherwise the callback is never
     * called. The numeric arguments are passed to the dispatcher as they are. GetBlackListCallback
     * handles the answer.
     */
    @Override
    public void fetchBlackList(CallbackListener callback) {
        if(account != null) {
            ChannelDispatcher.getInstance().fetchBlackList(account.getAccount(), new GetBlackListCallback(callback),
                    1, 20, 20, 10);
        }
    }

    /**
     * When ContactSettings reports the feature disabled, the callback gets -1 with a fixed
     * message, an error is logged, and nothing is sent. Otherwise the full target id is built and
     * the request goes out with AddBlackListCallback.
     */
    @Override
    public void addBlackList(String targetId, String targetAppkey, CallbackListener callback) {
        if(!ContactSettings.isEnabled()){
            callback.onError(-1,"黑名单功能未开启，请先开启黑名单功能");
            DiagnosticLog.error("Error", "黑名单功能未开启，请先开启黑名单功能");
            return;
        }
        String prefix = AccountCache.getPrefix(targetAppkey);
        String userId;
        // An empty app key means the target belongs to the bound account's own app, so the account
        // prefix is used. With a non-empty app key, the AccountCache prefix computed above is used
        // instead.
        if(TextUtils.isEmpty(targetAppkey))
        {
            userId = account.getAccountPrefix()+targetId;
        }else
        {
            userId = prefix + targetId;
        }
        AddBlackListCallback listener =new AddBlackListCallback(callback);
        // Only the server answer, handled in AddBlackListCallback, changes blackList. This call
        // returns before that happens.
        ChannelDispatcher.getInstance().addBlackList(account.getAccount(), listener, userId, (byte) 1, "", 10);
    }

    /**
     * Mirrors addBlackList: the same disabled check and the same full-id rule. The answer goes to
     * RemoveBlackListCallback.
     */
    @Override
    public void removeBlackList(String targetId, String appkey, CallbackListener listener) {
        if(!ContactSettings.isEnabled()){
            listener.onError(-1,"黑名单功能未开启，请先开启黑名单功能");
            DiagnosticLog.error("Error", "黑名单功能未开启，请先开启黑名单功能");
            return;
        }
        String prefix = AccountCache.getPrefix(appkey);
        String userId;
        if(TextUtils.isEmpty(appkey))
        {
            userId = account.getAccountPrefix()+targetId;
        }else
        {
            userId = prefix + targetId;
        }
        ChannelDispatcher.getInstance().removeBlackList(account.getAccount(),new RemoveBlackListCallback(listener), userId, (byte) 0, "", 10);
    }

    /**
     * Checks only the local list and makes no network call, so the answer reflects the last fetch
     * plus any successful add or remove on this instance. Returns false while the feature is
     * disabled. The full id is built the same way as in addBlackList.
     */
    @Override
    public boolean isInBlackList(String targetId, String appkey) {
        if(!ContactSettings.isEnabled()){
            DiagnosticLog.error("Error", "黑名单功能未开启，请先开启黑名单功能");
            return false;
        }
        String prefix = AccountCache.getPrefix(appkey);
        String userId;
        if(TextUtils.isEmpty(appkey))
        {
            userId = account.getAccountPrefix()+targetId;
        }else
        {
            userId = prefix + targetId;
        }
        return blackList.contains(userId);
    }


    /**
     * Wraps the caller's listener for the add-to-blacklist answer and turns a success into a
     * ContactInfo for the added user.
     */
    private class AddBlackListCallback implements CallbackListener {
        CallbackListener callback;

        AddBlackListCallback(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            // Only a CntRspAddblack result is handled. Both the list update and the callback
            // happen on the main thread; a non-zero return code goes to the caller's onError.
            if (result[0] instanceof CntRspAddblack) {
                final CntRspAddblack response = (CntRspAddblack) result[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getRetcode() == 0) {
                            if (ChannelConfig.debug) {
                                DiagnosticLog.debug("test", "加入黑名单成功");
                            }
                            // The id appended to blackList is the contact id in the response, not
                            // the id built in addBlackList.
                            String userId = response.getContactId();
                            blackList.add(userId);
                            if (callback != null) {
                                // The caller gets a ContactInfo made from the short id and the app
                                // key that AccountCache derives back from the full id.
                                String appkey = AccountCache.getAppKey(userId);
                                ContactInfo contactInfo = ContactFactory.create(ImUtils.getShortUserId(userId), appkey);
                                callback.onSuccess(contactInfo);
                            }
                        } else if (callback != null) {
                            callback.onError(response.getRetcode(), "");
                        }
                    }
                });
            }
        }

        /**
         * Transport errors are passed on directly on the calling thread, without going through
         * mainHandler.
         */
        @Override
        public void onError(int code, String info) {
            if (callback != null) {
                callback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int arg0) {

        }
    }

    /**
     * Wraps the caller's listener for the remove-from-blacklist answer and reports the removed
     * user as a ContactInfo.
     */
    private class RemoveBlackListCallback implements CallbackListener {
        CallbackListener callback;

        RemoveBlackListCallback(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            // This mirrors the add callback: with a non-zero return code, the list is left as it
            // is and the caller's onError gets the code.
            if (result[0] instanceof CntRspDelblack) {
                final CntRspDelblack response = (CntRspDelblack) result[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getRetcode() == 0) {
                            if (ChannelConfig.debug) {
                                DiagnosticLog.debug("test", "移出黑名单成功");
                            }
                            String userId = response.getContactId();
                            // List.remove(Object) removes the first matching entry, if there is
                            // one; an id that is not present leaves the list unchanged.
                            blackList.remove(userId);
                            if (callback != null) {
                                String appkey = AccountCache.getAppKey(userId);
                                ContactInfo contactInfo = ContactFactory.create(ImUtils.getShortUserId(userId), appkey);
                                callback.onSuccess(contactInfo);
                            }
                        } else if (callback != null) {
                            callback.onError(response.getRetcode(), "");
                        }
                    }
                });
            }
        }

        /**
         * Transport errors are passed on directly, without posting to the main thread.
         */
        @Override
        public void onError(int code, String info) {
            if (callback != null) {
                callback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int arg0) {

        }
    }

    /**
     * Handles the full blacklist fetch: on the main thread it replaces blackList and hands the
     * caller one ContactInfo for each entry.
     */
    private class GetBlackListCallback implements CallbackListener {
        CallbackListener callback;

        GetBlackListCallback(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            if (result[0] instanceof CntRspGetblack) {
                final CntRspGetblack response = (CntRspGetblack) result[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero return code goes to the caller's onError and keeps the list.
                        if (response.getRetcode() != 0) {
                            if (callback != null) {
                                callback.onError(response.getRetcode(), "");
                            }
                            return;
                        }
                        // The list is replaced, not merged, so local adds made since the last
                        // fetch are lost if the server does not include them.
                        blackList = response.getContactList();
                        List<ContactInfo> infos = new ArrayList<ContactInfo>();
                        // A null or empty server list leads to an empty infos list, so the caller
                        // still gets onSuccess.
                        if (blackList != null && blackList.size() > 0) {
                            for (String targetId : blackList) {
                                String appkey = AccountCache.getAppKey(targetId);
                                ContactInfo contactInfo = ContactFactory.create(ImUtils.getShortUserId(targetId), appkey);
                                infos.add(contactInfo);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(infos);
                        }
                    }
                });
            }
        }

        /**
         * Errors from the dispatcher are forwarded unchanged and leave blackList as it was.
         */
        @Override
        public void onError(int code, String info) {
            if (callback != null) {
                callback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int arg0) {

        }
    }

    /**
     * A null callback is only logged. An unbound account gives -1. Each id is lowercased with
     * Locale.US and kept when it already starts with the account prefix; otherwise the prefix is
     * added. With prefix "abc", "ABCtom" becomes "abctom" and is kept, while "Tom" becomes
     * "abctom" as well. A null or empty list still sends a request, with an empty uid list.
     */
    @Override
    public void fetchUserProfiles(List<String> userIds,CallbackListener callback) {
        if(callback == null){
            DiagnosticLog.error(LOG_TAG, "fetchUserProfiles callback is empty!");
            return ;
        }
        if(account == null){
            callback.onError(-1, "account is null");
            return ;
        }
        String prefix = account.getAccountPrefix();
        List<String> uids = new ArrayList<String>();
        if (userIds != null && !userIds.isEmpty()) {
            for (String uid : userIds) {
                uid = null != uid ? uid.toLowerCase(Locale.US) : uid;
                if (null != uid && uid.startsWith(prefix)) {
                    uids.add(uid);
                } else {
                    uids.add(prefix + uid);
                }
            }
        }
        Account acc = account.getAccount();
        ChannelClient client = ChannelClient.getInstance();
        // The answer passes through ProfileCallback into UserProfileCallback with a null app key,
        // so the bound account's app key is used for caching.
        client.fetchProfiles(acc, uids, new ProfileCallback(new UserProfileCallback(null, callback)));
    }


    /**
     * Checks in this order: empty ids, then empty appKey, then an app key without a prefix; each
     * gives -1. Unlike the other overload, every id is lowercased and prefixed unconditionally.
     * The debug log, with a stack trace, only runs for AbstractList inputs.
     */
    @Override
    public void fetchUserProfiles(List<String> userIds,String appKey, CallbackListener callback) {
        if (ChannelConfig.debug) {
            if (userIds instanceof AbstractList) {
                DiagnosticLog.debug("YWContactManagerImpl@profile",
                        "fetchUserProfile called! (" + userIds.toString() + ") "
                                + SysUtil.stackTraceFrom(2, "android."));
            }
        }
        if (userIds == null || userIds.isEmpty()) {
            if(callback != null){
                callback.onError(-1, "uids is empty, pls check!");
            }
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            if(callback != null){
                callback.onError(-1, "appkey is empty, pls check!");
            }
            return ;
        }
        String prefix =  AccountCache.getPrefix(appKey);
        if(TextUtils.isEmpty(prefix) && callback != null){
            callback.onError(-1, "appkey is not valid.");
            return ;
        }
        List<String> uids = new ArrayList<String>();
        if (userIds != null && !userIds.isEmpty()) {
            for (String uid : userIds) {
                uid = null != uid ? uid.toLowerCase(Locale.US) : uid;
                uids.add(prefix + uid);
            }
        }
        Account acc = account.getAccount();
        // When the ImUtils check on the prefix passes, shop profiles are fetched and turned into
        // ProfileInfo by ContactListCallback. Other prefixes use the normal profile fetch with the
        // given app key.
        if (ImUtils.isTaobaoOrHupan(prefix)) {
            ContactListCallback listener = new ContactListCallback(callback);
            ChannelClient.getInstance().fetchShopProfiles(acc, uids, listener);
        } else {
            ChannelClient.getInstance().fetchProfiles(acc, uids, new ProfileCallback(new UserProfileCallback(appKey, callback)));
        }
    }

    /**
     * Receives fetched profiles, stores each in the profile cache and in the contact data, then
     * notifies profile listeners. An empty app key falls back to the bound account's app key,
     * which the constructor reads directly.
     */
    public class UserProfileCallback implements CallbackListener{

        private CallbackListener callback;
        private String appKey;

        public UserProfileCallback(String appKey, CallbackListener callback){
            this.callback = callback;
            if(!TextUtils.isEmpty(appKey)){
                this.appKey = appKey;
            }else{
                this.appKey = account.getAppKey();
            }
        }

        /**
         * Takes result[0] as a list of ProfileInfo. Each profile is registered with
         * profileManager.init under appKey, and the returned entry is written through
         * updateProfile. Listeners are notified once per non-empty batch. The callback gets the
         * list even when it is empty.
         */
        public void onSuccess(Object... result) {
            if(result != null && result.length > 0){
                List<ProfileInfo> data = (List<ProfileInfo>)result[0];
                if(data != null && data.size() > 0){
                    if(profileManager != null){
                        for(ProfileInfo profile : data){
                            ProfileCache.ProfileEntry entry = profileManager.init(profile, appKey);
                            updateProfile(appKey, entry);

                        }
                    }
                    // Uses the no-argument notify, which calls the listeners at once on the thread
                    // that delivered the profiles.
                    notifyContactProfileUpdate();
                }
                if(callback != null){
                    callback.onSuccess(data);
                }
            }
        }

        public void onError(int code, String info) {
            if(callback != null){
                callback.onError(code, info);
            }
        }

        public void onProgress(int progress) {

        }

    }
    /**
     * Builds full ids for the given contacts and runs OnlineStatusTask on ChannelExecutor. The
     * answer, a map from full id to Stateful, becomes a map from short id to CountHolder whose
     * count is the Stateful title. Success, error and progress are all posted to the main thread.
     * With no bound account, nothing happens.
     */
    @Override
    public void fetchContactCounts(List<ContactInfo> contactInfo,final CallbackListener callback) {
        if(account != null){
            int size = contactInfo.size();
            if(contactInfo == null || size == 0){
                return;
            }
            Account acc = account.getAccount();
            List<String> userIds = new ArrayList<String>();
            for(ContactInfo i : contactInfo){
                // The value from getAvatarUrl() is passed to AccountCache.getPrefix. An empty
                // prefix falls back to the account's own prefix.
                String prefix = AccountCache.getPrefix(i.getAvatarUrl());
                if (prefix.isEmpty()) {
                    prefix = account.getAccountPrefix();
                }
                userIds.add(new StringBuilder(prefix).append(i.getUserId()).toString());
            }

            ChannelExecutor.getInstance().execute(new com.alibaba.mobileim.channel.shop.OnlineStatusTask(userIds, new CallbackListener() {

                @Override
                public void onSuccess(final Object... result) {
                    // A result that is not exactly one element is reported as error 11 through
                    // this listener's own onError, which posts to the main thread.
                    if(result == null || result.length != 1){
                        onError(11, "");
                    }else{
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Map<String, Stateful> data = (Map<String, Stateful>)result[0];
                                Map<String, CountHolder> ret = new HashMap<String, CountHolder>();
                                Iterator<Entry<String, Stateful>> iterator = data.entrySet().iterator();
                                while(iterator.hasNext()){
                                    Entry<String, Stateful> entry = iterator.next();
                                    CountHolder count = new CountHolder();
                                    count.setCount(entry.getValue().getTitle());
                                    // Keys are shortened with ImUtils.getShortUserId, so the
                                    // caller looks counts up by short id rather than full id.
                                    ret.put(ImUtils.getShortUserId(entry.getKey()), count);
                                }
                                if(ret == null || callback == null){
                                    return;
                                }
                                callback.onSuccess(ret);
                            }
                        });
                    }
                }

                @Override
                public void onError(final int code, final String info) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onError(code, info);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onProgress(progress);
                            }
                        }
                    });
                }

            }));
        }
    }

    /**
     * Turns a shop profile map into a ProfileInfo list. nick comes from getSellerNick, userId is
     * the short form of getPubAvatar, and iconUrl comes from getBuyerNick. Unlike
     * UserProfileCallback, it does not update the cache or notify listeners, and it calls back on
     * the delivering thread.
     */
    public class ContactListCallback implements CallbackListener {

        private CallbackListener callback;

        public ContactListCallback(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            // A missing or wrongly shaped result is reported as error 11 and nothing else is
            // delivered.
            if (result == null || result.length != 1 || !(result[0] instanceof Map<?, ?>)) {
                onError(11, "");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, ShopInfo> list = (Map<String, ShopInfo>) result[0];
            if (list != null) {
                List<ProfileInfo> lis;
                lis = new ArrayList<ProfileInfo>();
                Iterator<Entry<String, ShopInfo>> iterator = list.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, ShopInfo> entry = iterator.next();
                    ShopInfo shopInfo = entry.getValue();
                    // A null entry reports error 11 to the caller, but the loop continues, and
                    // onSuccess is still called afterwards with the entries collected.
                    if (shopInfo != null) {
                        ProfileInfo info = new ProfileInfo();
                        info.nick = shopInfo.getSellerNick();
                        info.userId = ImUtils.getShortUserId(shopInfo.getPubAvatar());
                        info.iconUrl = shopInfo.getBuyerNick();
                        lis.add(info);
                    } else {
                        onError(11, "");
                    }
                }
                // The callback receives every non-null shop entry; an empty answer gives an empty list.
                if (callback != null) {
                    callback.onSuccess(lis);
                }
            } else {
                onError(11, "");
            }
        }

        @Override
        public void onError(int code, String info) {
            if (callback != null) {
                callback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * Returns the resolver set on the base class, or profileManager's default resolver when none
     * is set. Each call is logged.
     */
    @Override
    public ContactResolver getContactResolver(){
        ContactResolver temp = super.getContactResolver();
        DiagnosticLog.info(LOG_TAG, "getContactProfileCallback, temp = " + temp);
        if(temp == null){
            return profileManager.getDefaultCallback();
        }
        return temp;
    }

    /**
     * Returns the cross-app provider set on the base class, or profileManager's default cross
     * provider when none is set.
     */
    @Override
    public ContactProvider getCrossContactProvider(){
        ContactProvider temp = super.getCrossContactProvider();
        DiagnosticLog.info(LOG_TAG, "getCrossContactProfileCallback, temp = " + temp);
        if(temp == null){
            return profileManager.getDefaultCrossCallback();
        }
        return temp;
    }

    /**
     * Returns the base-class resolver without the fallback, so it can be null.
     */
    @Override
    public ContactResolver getRawContactResolver(){
        return super.getContactResolver();
    }

    /**
     * Returns the base-class cross provider without the fallback, so it can be null.
     */
    @Override
    public ContactProvider getRawCrossContactProvider(){
        return super.getCrossContactProvider();
    }

    /**
     * Runs on the ChannelExecutor handler when an account is bound. Each incoming entity is
     * fetched or created in the cache, persisted when it has no detail, and raised to level 1.
     * Then every level-1 primary contact that is not in the incoming set loses its conversation
     * and drops to level 0. All level-1 primary rows are written in one batch, and the main thread
     * gets the callback and, if anything changed, a notification.
     */
    @Override
    public void syncContacts(final List<ContactEntity> contacts, final CallbackListener callback) {
        if(account != null) {
            ChannelExecutor.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {

                    List<String> excludedFriendId = new ArrayList<String>();
                    // The caller's list is copied when the task runs on the executor, and the loop
                    // reads only this copy.
                    ArrayList<ContactEntity> list = new ArrayList<ContactEntity>(contacts);
                    int pos = 0;
                    int size = list.size();
                    ContactCache cache = account.getContactManager().getContactCache();
                    // Hash codes of the three cache maps are taken before any change. They are
                    // compared after the sweep, and only a difference in at least one of them
                    // triggers notifyContactsChanged(1).
                    int len1 = cache.getPrimaryContacts().hashCode();
                    int len2 = cache.getOtherContacts().hashCode();
                    int len3 = cache.getSubscribedContacts().hashCode();
                    while (pos < size) {
                        ContactEntity entitiy = list.get(pos++);
                        // The value from getAvatarUrl() is passed to AccountCache.getPrefix to
                        // build the full id, and it is also passed as the third argument of
                        // getOrCreateContactWithNote.
                        String prefix = AccountCache.getPrefix(entitiy.getAvatarUrl());
                        String fullId = new StringBuilder(prefix).append(entitiy.getUserId()).toString();
                        if (entitiy == null || fullId == null) {
                            continue;
                        }
                        Contact contact = cache.getOrCreateContactWithNote(fullId, entitiy.getNickName(), entitiy.getAvatarUrl());
                        if (contact != null) {
                            if (contact.getDetail() == null) {
                                contact.persist();
                            }
                            cache.updateContactLevel(contact, 1);
                        }
                        // Collects every synced full id; the sweep below leaves contacts in this
                        // list at level 1.
                        excludedFriendId.add(fullId);
                    }
                    // 清除不用的好友
                    if (excludedFriendId != null) {
                        PresenterStore cvsStore = account.getPresenterStore();
                        Context context = ChannelConfig.getContext();
                        List<ContentValues> values = new ArrayList<ContentValues>();
                        Iterator<Entry<String, Contact>> iterator = cache.getPrimaryContacts().entrySet()
                                .iterator();
                        while (iterator.hasNext()) {
                            Entry<String, Contact> entry = iterator.next();
                            if (entry == null) {
                                continue;
                            }
                            Contact c = entry.getValue();
                            String cvsId = entry.getKey();
                            // Only primary contacts currently at level 1 are checked. A contact
                            // missing from the synced ids has its conversation removed and is set
                            // to level 0.
                            if (c != null && c.getContactLevel() == 1 && cvsId != null) {
                                if (!excludedFriendId.contains(cvsId)) {
                                    cvsStore.removeConversation(cvsId);
                                    DiagnosticLog.debug(LOG_TAG, "removeConversation, cvsId = " + cvsId);
                                    cache.updateContactLevel(c, 0);
                                }
                                // The row values are taken after any level change, so a demoted
                                // contact is written with its updated state in the same batch.
                                values.add(c.toContentValues(1));
                            }
                        }
                        boolean changed = len1 != cache.getPrimaryContacts().hashCode() ||
                                len2 != cache.getOtherContacts().hashCode() ||
                                len3 != cache.getSubscribedContacts().hashCode();

                        ContentValues[] vals = new ContentValues[values.size()];

                        // One batch replace into the user table, keyed by the channel account's
                        // id.
                        DataBaseUtils.replaceValuesArray(context, ContactsTables.UserContract.contentUri, account.getAccount()
                                .getAccountId(), values.toArray(vals));
                        final boolean flag = changed;
                        // On the main thread the caller's onSuccess runs first. After that,
                        // contact listeners are notified, and only when one of the map hashes
                        // changed.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                if(flag){
                                    account.getContactManager().notifyContactsChanged(1);
                                }

                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Returns the bound account's contact cache, or null when no account is bound.
     */
    @Override
    public ContactCache getContactCache() {
        if(account != null) {
            return account.getContactManager().getContactCache();
        }
        return null;
    }

    /**
     * Returns the contacts from queryContacts(4096), cast through a raw List. When no account is
     * bound, it returns an empty list instead.
     */
    @Override
    public List<ContactEntity> getContactEntities() {
        DiagnosticLog.debug(LOG_TAG, this.toString());
        List<ContactEntity> ret = new ArrayList<ContactEntity>();
        if(account != null){
            ret = (List<ContactEntity>) (List) account.getContactManager().queryContacts(4096);
            return ret;
        }

        return ret;
    }

    /**
     * Does nothing when no account is bound; the listener is then never registered.
     */
    @Override
    public void addContactChangeListener(ContactChangeListener listener) {
        if (account != null) {
            account.getContactManager().addContactListener(listener);
        }
    }

    @Override
    public void removeContactChangeListener(ContactChangeListener listener) {
        if (account != null) {
            account.getContactManager().removeContactListener(listener);
        }
    }

    /**
     * Listeners for profile changes. A HashSet, so one equal listener is held only once.
     */
    private Set<ProfileUpdateListener> profileUpdateListeners = new HashSet<ProfileUpdateListener>();
    /**
     * Calls each listener directly on the current thread, with no user id. UserProfileCallback
     * uses this after a batch of profiles.
     */
    @Override
    public void notifyContactProfileUpdate(){
        for(ProfileUpdateListener listener : profileUpdateListeners){
            DiagnosticLog.verbose(LOG_TAG, "notifyContactProfileUpdate = " + listener);
            listener.onProfileUpdated();
        }
    }

    /**
     * Posts to the main thread and passes userId and appkey to each listener, unlike the
     * no-argument variant.
     */
    @Override
    public void notifyContactProfileUpdate(final String userId, final String appkey){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProfileUpdateListener listener : profileUpdateListeners) {
                    DiagnosticLog.verbose(LOG_TAG, "notifyContactProfileUpdate = " + listener + " userid=" + userId
                            + " appkey =" + appkey);
                    listener.onProfileUpdated(userId, appkey);
                }
            }
        });

    }

    /**
     * Removing before adding makes the set hold the instance just passed, because HashSet.add
     * keeps an existing equal element.
     */
    public void addProfileUpdateListener(ProfileUpdateListener listener) {
        if (listener != null) {
            DiagnosticLog.verbose(LOG_TAG, "addProfileUpdateListener = " + listener);
            profileUpdateListeners.remove(listener);
            profileUpdateListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered has no effect.
     */
    public void removeProfileUpdateListener(ProfileUpdateListener listener) {
        if (listener != null) {
            DiagnosticLog.debug(LOG_TAG, "removeProfileUpdateListener = " + listener);
            profileUpdateListeners.remove(listener);
        }
    }

    /**
     * An IContact gives its own level. Otherwise the level is looked up in the cache's priorities
     * by the full id, built from getPrefix(getAvatarUrl()) plus the user id. A null contactInfo,
     * or one with no priority entry, gives 0.
     */
    @Override
    public int getContactLevel(ContactInfo contactInfo) {

        if (contactInfo instanceof IContact)
            return ((IContact) contactInfo).getContactLevel();
        else if (contactInfo != null && account.getContactManager().getContactCache() != null) {
            String prefix = AccountCache.getPrefix(contactInfo.getAvatarUrl());
            String fullId = prefix + contactInfo.getUserId();
            if (account.getContactManager().getContactCache().getPriorities().containsKey(fullId)) {
                return account.getContactManager().getContactCache().getPriorities().get(fullId);
            }
        }
        return 0;
    }

    @Override
    public int getContactLevel(String targetId, String targetAppkey) {
        String prefix = AccountCache.getPrefix(targetAppkey);
        String userId = prefix + targetId;
        if (account != null) {

            ContactCache contactCache = account.getContactManager().getContactCache();
            ContactInfo contact = findContact(targetAppkey, targetId);

            if (contact == null && contactCache != null) {
                if (contactCache.getPrimaryContacts().containsKey(userId)) {
                    contact = (ContactInfo) contactCache.getPrimaryContacts().get(userId);
                }
                if (contact == null && contactCache.getSubscribedContacts().containsKey(userId)) {
                    contact = (ContactInfo) contactCache.getSubscribedContacts().get(userId);
                }
                if (contact == null && contactCache.getOtherContacts().containsKey(userId)) {
                    contact = (ContactInfo) contactCache.getOtherContacts().get(userId);
                }
            }
            int level = 0;
            if (contact != null && contact instanceof IContact) {
                level = ((IContact) contact).getContactLevel();
            } else if (contactCache != null && contactCache.getPriorities() != null && contactCache.getPriorities().containsKey(userId)) {
                level = contactCache.getPriorities().get(userId);
            }
            return level;
        } else {
            return 0;
        }

    }

    /**
     * Tries, in order, the user resolver by id and then the user cross provider by app key and id.
     * After that, if appKey equals the bound app key and a default resolver exists, the default
     * resolver is used; otherwise the default cross provider is. Returns null when every step
     * misses.
     */
    @Override
    public ContactInfo getContactProfileInfo(String id, String appKey) {
        DiagnosticLog.verbose(LOG_TAG, "getContactProfileInfo userId=" + id + " appkey=" + appKey);
        ContactInfo result = null;
        ContactResolver profileCallback = profileManager.getDefaultCallback();
        ContactProvider cProfileCallback = profileManager.getDefaultCrossCallback();
        ContactResolver defaultCallback = super.getContactResolver();
        ContactProvider userCrossCallback = super.getCrossContactProvider();
        if (defaultCallback != null) {
            DiagnosticLog.debug(LOG_TAG, "userCallback called");
            result = defaultCallback.findContact(id);
        }
        if (result == null && userCrossCallback != null) {
            result = userCrossCallback.getContact(appKey, id);
        }
        if (result == null) {
            String defaultAppKey = account.getAppKey();
            if (profileCallback != null && appKey.equals(defaultAppKey)) {
                DiagnosticLog.debug(LOG_TAG, "defaultCallbak called");
                result = profileCallback.findContact(id);
            } else if (cProfileCallback != null) {
                DiagnosticLog.debug(LOG_TAG, "userCallback called");
                result = cProfileCallback.getContact(appKey, id);
            }
        }
        if (result != null) {
            DiagnosticLog.verbose(LOG_TAG, "result nick=" + result.getNickName() + " headUrl=" + result.getSignature()
                    + " appkey=" + result.getAvatarUrl());
        } else {
            DiagnosticLog.debug(LOG_TAG, "result is null");
        }
        return result;
    }

    /**
     * For each id, tries the user resolver and then the user cross provider. Ids that both miss
     * are collected and resolved together by profileManager.getProfiles. The result lists the user
     * hits in input order first, followed by the cache results.
     */
    @Override
    public List<ContactInfo> getContactProfileInfos(List<String> ids,String appkey){
        List<ContactInfo> ret = new ArrayList<ContactInfo>();
        if (ids instanceof AbstractList && ChannelConfig.debug) {
            DiagnosticLog.debug("YWContactManagerImpl@profile",
                    "getContactProfileInfos userIds=" + (AbstractList<String>)ids + " appkey=" + appkey);
        }
        List<String> sdkNeedHandleProfile = new ArrayList<String>();
        for (String id : ids) {
            ContactInfo result = null;
            // These are the raw base-class values with no default fallback, so the default
            // ProfileCache lookups happen only in the batch call below.
            ContactResolver profileCallback = super.getContactResolver();
            ContactProvider cProfileCallback = super.getCrossContactProvider();

            if (profileCallback != null) {
                DiagnosticLog.debug("YWContactManagerImpl@profile", "userCallback called(" + id + ")");
                result = profileCallback.findContact(id);
                if (result != null) {
                    ret.add(result);
                }
            }
            if (result == null) {
                if (cProfileCallback != null) {
                    DiagnosticLog.debug("YWContactManagerImpl@profile", "userCrossCallback called(" + id + ")");
                    result = cProfileCallback.getContact(appkey, id);
                    if (result != null) {
                        ret.add(result);
                    } else {
                        sdkNeedHandleProfile.add(id);
                    }
                } else {
                    sdkNeedHandleProfile.add(id);
                }
            }
            if (result != null) {
                DiagnosticLog.debug("YWContactManagerImpl@profile",
                        "result [" + id + "] nick=" + result.getNickName() + " headUrl=" + result.getSignature()
                                + " appkey=" + result.getAvatarUrl());
            } else {
                DiagnosticLog.debug("YWContactManagerImpl@profile", "result [" + id + "]  is sdkNeedHandleProfile");
            }
        }
        List<ContactInfo> profileInfos = profileManager.getProfiles(sdkNeedHandleProfile,appkey);
        ret.addAll(profileInfos);
        return ret;
    }

    /**
     * With a non-empty targetId, a one-element list holding findContact(appkey, targetId) is
     * passed on, and that element can be null. Otherwise the list stays null.
     * GlobalCache.queryPeerSettings does the work with status and callback.
     */
    @Override
    public void loadContacts(String targetId, String appkey,int status,CallbackListener callback){
        List<ContactInfo> contactList = null;
        if(!TextUtils.isEmpty(targetId) || !TextUtils.isEmpty(targetId)){
            contactList = new ArrayList<ContactInfo>(1);
            contactList.add(findContact(appkey, targetId));
        }
        GlobalCache.getInstance().queryPeerSettings(account, contactList,status, callback);
    }

    /**
     * Passes getAvatarUrl() and getUserId() of the contact, with type, threlod and callback, to
     * GlobalCache.queryPeerByKey for the bound account.
     */
    @Override
    public void refreshContact(ContactInfo data, int type, int threlod, CallbackListener callback) {
        GlobalCache.getInstance().queryPeerByKey(account, data.getAvatarUrl(), data.getUserId(), type, threlod, callback);
    }

    /**
     * Asks the contact manager to load contacts with 4096 as the argument. With no bound account,
     * the callback is never called.
     */
    @Override
    public void loadAllContacts(CallbackListener callback) {
        if(account != null) {
            account.getContactManager().loadContacts(4096, callback);
        }
    }

    /**
     * Returns without calling back when no account is bound or when either id or app key is null.
     * The full id comes from AccountCache.buildKey rather than from prefix concatenation.
     */
    @Override
    public void addContact(String targetId, String targetAppKey, String group, String msg, CallbackListener callback) {
        if(account != null) {
            com.alibaba.mobileim.lib.presenter.contact.ContactManager2 contactManager = account.getContactManager();
            if(targetId == null || targetAppKey == null){
                return;
            }
            String fullId = AccountCache.buildKey(targetAppKey, targetId);
            contactManager.addContact(new Contact(fullId), group, msg, callback);
        }
    }

    /**
     * Same guards as addContact. The contact manager receives only the full id built by buildKey.
     */
    @Override
    public void removeContact(String targetId, String targetAppKey, CallbackListener callback) {
        if(account != null) {
            com.alibaba.mobileim.lib.presenter.contact.ContactManager2 contactManager = account.getContactManager();
            if(targetId == null || targetAppKey == null){
                return;
            }
            String fullId = AccountCache.buildKey(targetAppKey, targetId);
            contactManager.removeContact(fullId, callback);
        }
    }

    /**
     * Like the group-and-message overload, but passes the approval flag in place of a message.
     */
    @Override
    public void addContact(String targetId, String targetAppKey, boolean approval, String group, CallbackListener callback) {
        if(account != null) {
            com.alibaba.mobileim.lib.presenter.contact.ContactManager2 contactManager = account.getContactManager();
            if(targetId == null || targetAppKey == null){
                return;
            }
            String fullId = AccountCache.buildKey(targetAppKey, targetId);
            contactManager.addContact(new Contact(fullId), group, approval, callback);
        }
    }

    /**
     * Passes the built full id as a string, not as a new Contact, together with the message.
     */
    @Override
    public void addContact(String contactId, String contactAppKey, String msg, CallbackListener callback) {
        if(account != null) {
            com.alibaba.mobileim.lib.presenter.contact.ContactManager2 contactManager = account.getContactManager();
            if(contactId == null || contactAppKey == null){
                return;
            }
            String fullId = AccountCache.buildKey(contactAppKey, contactId);
            contactManager.addContact(fullId, msg, callback);
        }
    }

    /**
     * Forwarded to the contact manager only when an account is bound; otherwise the message is
     * dropped.
     */
    @Override
    public void handleSystemMessage(YWSystemMessage message) {
        if(account != null) {
            account.getContactManager().handleSystemMessage(message);
        }
    }

    @Override
    public void addContactListener(ContactListener listener){
        if(account != null) {
            account.getContactManager().addContactListener(listener);
        }
    }

    @Override
    public void removeContactListener(ContactListener listener){
        if(account != null) {
            account.getContactManager().removeContactListener(listener);
        }
    }

    @Override
    public void addResultListener(ResultListener listener){
        if(account != null) {
            account.getContactManager().addResultListener(listener);
        }
    }

    @Override
    public void removeResultListener(ResultListener listener){
        if(account != null) {
            account.getContactManager().removeResultListener(listener);
        }
    }


    /**
     * Returns -1 when no account is bound, so callers can tell that case apart from a real sync
     * time.
     */
    @Override
    public long getLastSyncTime() {
        if(account != null) {
            return account.getContactManager().getLastSyncTime();
        }

        return -1l;
    }

    /**
     * Never returns null. When no account is bound, when either argument is null, or when the
     * contact manager has no detail for the full id, it returns a new ContactDetail built from the
     * given id and app key.
     */
    @Override
    public ContactDetail getContactDetail(String contactId, String contactAppKey) {
        if(account != null) {
            com.alibaba.mobileim.lib.presenter.contact.ContactManager2 contactManager = account.getContactManager();
            if(contactId == null || contactAppKey == null){
                return new ContactDetail(contactId, contactAppKey);
            }
            String fullId = AccountCache.buildKey(contactAppKey, contactId);
            ContactDetail detail = contactManager.getContactDetail(fullId);
            if(detail != null){
                return detail;
            }else{
                return new ContactDetail(contactId, contactAppKey);
            }
        }
        return new ContactDetail(contactId, contactAppKey);
    }
}
