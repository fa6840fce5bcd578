/*
 * Process-wide cache of user profiles keyed by appKey plus user id and filled asynchronously from
 * a BaseContactManager. Each ProfileEntry moves from IDLE to LOADING when a fetch starts, then to
 * LOADED, EMPTY or FAILED when the server answers. Lookups return only LOADED entries with a
 * nickname; otherwise they may start a fetch and return null, so callers see the data on a later
 * call after notifyContactProfileUpdate fires. init(BaseContactManager, String) must run first, or
 * lookups return nothing. Two adapters expose the cache to the contact layer as ContactInfo
 * objects.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.contact.ProfileInfo;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.contact.ContactImpl;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.BaseContactManager;
import com.alibaba.mobileim.contact.ContactProvider;
import com.alibaba.mobileim.contact.ContactResolver;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utility.AccountCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileCache {

	private static final String TAG = "IMProfileCacheUtil";
	private static ProfileCache INSTANCE = new ProfileCache();
	/**
	 * Passed by defaultCallback as the appKey argument of loadProfile.
	 */
	private String currentUserId;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Extends ProfileInfo so a cached entry can be returned directly as profile data; state starts
	 * IDLE.
	 */
	public static class ProfileEntry extends ProfileInfo{

		public static final int STATE_IDLE = 1;
		public static final int STATE_LOADING = 2;
		public static final int STATE_LOADED = 3;
		public static final int STATE_FAILED = 4;
		public static final int STATE_EMPTY = 5;
		public int state = STATE_IDLE;

	}

	private BaseContactManager contactService;
	/**
	 * Keys come from AccountCache.buildKey(appKey, uid). The map is only touched inside
	 * synchronized methods, but fetch callbacks write entry fields without holding the lock.
	 */
	private Map<String,ProfileEntry> entries = new HashMap<String, ProfileCache.ProfileEntry>();

	private ProfileCache(){


	}
	
	public static ProfileCache getInstance(){
		return INSTANCE;
	}
	

	private static class CachedProfile implements ContactInfo {

		private String userId, nickName,  avatarUrl;

		/**
		 * Leaves userId null, so ContactInfo built by the adapters carries no id.
		 */
		public CachedProfile(String nick, String url) {
			this.nickName = nick;
			this.avatarUrl = url;
		}

		public CachedProfile(ProfileInfo entry) {
			this.userId = entry.userId;
			this.nickName = entry.nick;
			this.avatarUrl = entry.iconUrl;

		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getSignature() {
			return avatarUrl;
		}

		@Override
		public String getNickName() {
			return nickName;
		}

		@Override
		public String getAvatarUrl() {
			return null;
		}

	}

	/**
	 * Without this call contactService stays null and every lookup returns null or an empty list.
	 */
	public void init(BaseContactManager contactManager2Inject,String currentUserId) {
		this.contactService = contactManager2Inject;
		this.currentUserId = currentUserId;
	}
	
	
	/**
	 * Seeds the cache with an already known profile so later lookups return it without a server
	 * call; an existing entry for the same key is overwritten.
	 */
	public ProfileEntry init(ProfileInfo profileInfo,String appKey) {
		ProfileEntry entry = getOrCreateEntry(appKey, profileInfo.userId);
		entry.state = ProfileEntry.STATE_LOADING;
		entry.email = profileInfo.email;
		entry.iconUrl = profileInfo.iconUrl;
		entry.mobile = profileInfo.mobile;
		entry.nick = profileInfo.nick;
		entry.taobaoId = profileInfo.taobaoId;
		entry.userId = profileInfo.userId;
		entry.state = ProfileEntry.STATE_LOADED;
		return entry;
	}

	/**
	 * LOADED with a nickname returns the entry, while LOADED without one and EMPTY return null
	 * without refetching. IDLE or FAILED start fetchProfile, and LOADING just waits. For example,
	 * a first call for a new uid creates an IDLE entry, starts a fetch and returns null.
	 */
	private synchronized ProfileInfo loadProfile(String appKey, String uid) {
		if (contactService == null) {
			DiagnosticLog.warn(TAG, "mContactService is null");
			return null;
		}
		ProfileEntry entry = getOrCreateEntry(appKey, uid);
		if (entry.state == ProfileEntry.STATE_LOADED) {
			if (!TextUtils.isEmpty(entry.nick)) {
				return entry;
			} 
			return null;
		} 
		if (entry.state == ProfileEntry.STATE_EMPTY) {
			return null;
		} 
		if (entry.state != ProfileEntry.STATE_LOADING) {
			fetchProfile(appKey, uid);
		}
		return null;
	}

	/**
	 * Unlike loadProfile, LOADED entries without a nickname and EMPTY entries are requested again.
	 * For uids [a,b,c] with a loaded with nick, b EMPTY and c LOADING, the result is [a] and only
	 * [b] goes to the server. An empty request list with a null callback sends nothing.
	 */
	private synchronized List<ProfileInfo> fetchProfiles(List<String> uids,
			String appKey) {
		List<ProfileInfo> result = new ArrayList<ProfileInfo>();
		if (contactService == null) {
			DiagnosticLog.warn(TAG, "mContactService is null");
			return result;
		}
		List<String> toCallList = new ArrayList<String>();
		for (String uid : uids) {

			ProfileEntry entry = getOrCreateEntry(appKey, uid);
			if (entry.state == ProfileEntry.STATE_LOADED) {
				if (!TextUtils.isEmpty(entry.nick)) {
					result.add(entry);
				} else {
					toCallList.add(entry.userId);
				}
				continue;
			}
			if (entry.state == ProfileEntry.STATE_EMPTY) {
				toCallList.add(uid);
				continue;
			}
			if (entry.state != ProfileEntry.STATE_LOADING) {
				toCallList.add(uid);
			}
		}

		fetchProfilesFromServer(toCallList, appKey, null);
		return result;
	}

	/**
	 * Returns only profiles already cached; the rest arrive later through
	 * notifyContactProfileUpdate, so callers must ask again.
	 */
	public List<ContactInfo> getProfiles(List<String> uids, String appKey) {

		List<ProfileInfo> entries = fetchProfiles(uids, appKey);
		ArrayList<ContactInfo> profiles = new ArrayList<ContactInfo>();
		for (ProfileInfo entry : entries) {
			profiles.add(new CachedProfile(entry));
		}
		return profiles;
	}

	/**
	 * The entry is marked LOADING before the request so concurrent loadProfile calls do not issue
	 * duplicates. An empty answer sets EMPTY, which loadProfile never retries; an error sets
	 * FAILED, which the next loadProfile retries.
	 */
	private synchronized void fetchProfile(final String appKey, final String uid) {
		final ProfileEntry entry = getOrCreateEntry(appKey, uid);
		entry.state = ProfileEntry.STATE_LOADING;
		List<String> uids=new ArrayList<String>();
		uids.add(uid);

		contactService.fetchUserProfiles(uids, appKey, new CallbackListener() {

			public void onSuccess(Object... result) {
				// The first callback argument is expected to be the list of profiles; only its
				// first element is used.
				List<ProfileInfo> profiles = (List<ProfileInfo>) result[0];
				if( profiles == null || profiles.isEmpty()) {
					entry.state = ProfileEntry.STATE_EMPTY;
				} else{
					final ProfileInfo profileInfo = profiles.get(0);
					entry.email = profileInfo.email;
					entry.iconUrl = profileInfo.iconUrl;
					entry.mobile = profileInfo.mobile;
					entry.nick = profileInfo.nick;
					entry.taobaoId = profileInfo.taobaoId;
					entry.userId = profileInfo.userId;
					entry.state = ProfileEntry.STATE_LOADED;

					DiagnosticLog.debug(TAG,
							"fetchUserProfile success notifyContactProfileUpdate");
					ContactImpl contact = new ContactImpl();
					contact.setUserId(uid);
					contact.setAccountId(appKey);
					contact.setAvatarUrl(entry.nick);
					contactService.updateProfile(appKey, entry);
					contactService.notifyContactProfileUpdate(uid, appKey);
				}
				

			}

			public void onError(int code, String info) {
				entry.state = ProfileEntry.STATE_FAILED;
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/**
	 * Marks every uid LOADING, then updates entries keyed by the userId the server returns. For
	 * example, asking for [a,b] and receiving only a leaves a LOADED and b EMPTY. On error, every
	 * uid not yet LOADED becomes FAILED. The optional callback gets -1 when the list is empty.
	 */
	private synchronized void fetchProfilesFromServer(final List<String> uids,
			final String appKey, final CallbackListener callback) {

		if (uids != null && uids.size() != 0) {
			for (String uid : uids) {
				getOrCreateEntry(appKey, uid).state = ProfileEntry.STATE_LOADING;
			}
			// Collects the ids the server returned so missing ones can be marked EMPTY afterwards.
			final Set<String> queried = new HashSet<String>();			
			contactService.fetchUserProfiles(uids, appKey, new CallbackListener() {
				
				public void onSuccess(Object... object) {
					List<ProfileInfo> profiles =  (List<ProfileInfo>)object[0];
					for (ProfileInfo profileInfo : profiles) {
						ProfileEntry it = getOrCreateEntry(appKey, profileInfo.userId);

						it.email = profileInfo.email;
						it.iconUrl = profileInfo.iconUrl;
						it.mobile = profileInfo.mobile;
						it.nick = profileInfo.nick;
						it.taobaoId = profileInfo.taobaoId;
						it.userId = profileInfo.userId;
						it.state = ProfileEntry.STATE_LOADED;
						DiagnosticLog.debug(TAG,
								"fetchUserProfile success notifyContactProfileUpdate");
						ContactImpl contact = new ContactImpl();
						contact.setUserId(profileInfo.userId);
						contact.setAccountId(appKey);
						contact.setAvatarUrl(it.nick);
						contactService.updateProfile(appKey, it);
						contactService.notifyContactProfileUpdate(profileInfo.userId, appKey);

						queried.add(profileInfo.userId);
					}
					for (String uid : uids) {
						if (!queried.contains(uid)) {
							ProfileEntry entry = getOrCreateEntry(appKey, uid);
							if (entry.state != ProfileEntry.STATE_LOADED) {
								entry.state = ProfileEntry.STATE_EMPTY;
							}
						}
					}
					if(callback!=null)
					callback.onSuccess(profiles);

				}
				
				public void onError(int code, String info) {
					for (String uid : uids) {
						ProfileEntry entry = getOrCreateEntry(appKey, uid);
						if (entry.state != ProfileEntry.STATE_LOADED) {
							entry.state = ProfileEntry.STATE_FAILED;
						}
					}
					if(callback!=null)
					callback.onError(code, info);
				}
				
				@Override
				public void onProgress(int progress) {
					if(callback!=null)
					callback.onProgress(progress);
					
				}
			});
			
		}else{
			if(callback!=null){
				callback.onError(-1, "uids is empty, pls check!");
			}
		}
	}


	/**
	 * Every lookup leaves an IDLE entry behind for unknown keys, and it stays until removeEntry or
	 * clearCache.
	 */
	private synchronized ProfileEntry getOrCreateEntry(String appKey,
			String uid) {

		String key = AccountCache.buildKey(appKey, uid);
		ProfileEntry entry = this.entries.get(key);

		if (entry == null) {
			entry = new ProfileEntry();
			entries.put(key, entry);
		}
		return entry;
	}

	public ContactResolver getDefaultCallback() {
		DiagnosticLog.verbose(TAG, "getDefaultProfileCallback");
		return defaultCallback;
	}
	
	/**
	 * Argument order is uid then appKey, the reverse of buildKey; the next lookup starts again
	 * from IDLE and refetches.
	 */
	public synchronized void removeEntry(String uid,String appKey){
		String key = AccountCache.buildKey(appKey, uid);
		this.entries.remove(key);
	}
	
	public synchronized void clearCache(){
		this.entries.clear();
	}

	/**
	 * Resolves a uid in the currentUserId scope and returns null until the profile is loaded;
	 * createProfileIntent always returns null.
	 */
	private ContactResolver defaultCallback = new ContactResolver() {

		
		public ContactInfo findContact(String uid) {
			ProfileInfo entry = loadProfile(currentUserId, uid);

			if (entry != null) {
				return new CachedProfile(entry.nick, entry.iconUrl);
			}
			return null;
		}

			
		public Intent createProfileIntent(String userId) {
			return null;
		}

	};

	public ContactProvider getDefaultCrossCallback() {
		
		DiagnosticLog.verbose(TAG, "geDefaultCrossProfileCallback");
		return defaultCrossCallback;

	}

	/**
	 * Same lookup with an explicit appKey; saveContact ignores its argument and createIntent
	 * returns null.
	 */
	private ContactProvider defaultCrossCallback = new ContactProvider() {

		
		public ContactInfo getContact(String appKey, String uid) {
			ProfileInfo entry = loadProfile(appKey, uid);

			if (entry != null) {
				return new CachedProfile(entry.nick, entry.iconUrl);
			}
			return null;

		}

		
		public void saveContact(Contact contact) {
			
		}

			
		public Intent createIntent(String appKey, String userId) {
			return null;
		}

	};

}
