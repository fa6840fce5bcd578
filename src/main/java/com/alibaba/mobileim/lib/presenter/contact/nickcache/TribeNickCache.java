/*
 * Keeps tribe members in memory and caches their in-tribe nicknames. Members are split by
 * memberType: type 1 goes to groupMembers and the rest to otherMembers. loadMembers refills both
 * lists from the database, and addMember replaces any member with the same userId. getTribeNick
 * answers from a nick map of size 200, keyed by tribeId concatenated with userId. On a miss it
 * returns null and starts an asynchronous fetch on the main thread. That fetch reads the tribe
 * user table first, then asks the tribe manager, and it caches and reports any usable nick through
 * the caller's callback.
 */
package com.alibaba.mobileim.lib.presenter.contact.nickcache;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.TribeContracts;
import com.alibaba.mobileim.utility.IMLRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TribeNickCache {
	public TribeNickCache(Account account, ContactCache contactManager, TribeManager tribeManager){
		this.account = account;
		this.contactManager = contactManager;
		this.tribeManager = tribeManager;
	}
	private Account account;
	private  ContactCache contactManager;
	private TribeManager tribeManager;
	private List<TribeMember> groupMembers = new ArrayList<TribeMember>();//群组直接成员列表
	/**
	 * Members whose memberType is not 1.
	 */
	private List<TribeMember> otherMembers = new ArrayList<TribeMember>();
	/**
	 * Example key: tribe 12 and user "abc" give "12abc".
	 */
	private Map<String, String> nickCache = new IMLRUMap<String, String>(200);
	/**
	 * Used so that fetch tasks are created and started on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Group members are searched first and the first match wins; otherMembers is consulted only
	 * when none matches.
	 */
	public TribeMember findMember(long userId){
		int len = groupMembers.size();
		TribeMember mem = null;
		for(int i=0; i<len; i++){
			TribeMember candidate = groupMembers.get(i);
			if(userId == candidate.getUserId()){
				mem = candidate;
				break;
			}
		}
		if(mem == null){
			len = otherMembers.size();
			for(int i=0; i<len; i++){
				TribeMember candidate = otherMembers.get(i);
				if(userId == candidate.getUserId()){
					return candidate;
				}
			}
		}
		return mem;
	}
	
	public synchronized void addMember(TribeMember member){
		// Removing first keeps at most one entry per userId across both lists for members added
		// this way.
		removeMember(member.getUserId());
		if(member.getMemberType() == 1){
			groupMembers.add(member);
		}else{
			otherMembers.add(member);
		}
	}
	
	public TribeMember removeMember(long userId){
		// Each loop returns right after its remove, so iteration never continues over the changed
		// list.
		for(TribeMember m : groupMembers){
			if(m.getUserId() == userId){
				groupMembers.remove(m);
				return m;
			}
		}
		for(TribeMember m : otherMembers){
			if(m.getUserId() == userId){
				otherMembers.remove(m);
				return m;
			}
		}
		return null;
	}

	public List<TribeMember> getGroupMembers() {
		// The field itself is returned, so callers see later changes made by loadMembers and
		// addMember.
		return groupMembers;
	}

	/**
	 * Counts started fetch tasks that have not yet reached onNickLoaded.
	 */
	private int runningTaskCount = 0;
	
	private class NickFetchTask extends AsyncTask<String, Integer, String>{
		private String accountId;
		private String userId;
		private long tribeId;
		private CallbackListener callback;
		
		public NickFetchTask(String accountId, String userId, long tribeId, CallbackListener listener){
			this.accountId = accountId;
			this.userId = userId;
			this.tribeId = tribeId;
			this.callback = listener;
		}
		
		public void start(){
			// With 5 running, a sixth still starts; with 6, start returns and the callback is
			// never called.
			if(runningTaskCount > 5){
				if(ChannelConfig.debug){
					DiagnosticLog.warn("TribeCache", "getTribeNickTask exceed max count="+runningTaskCount);
				}
				return;
			}
			runningTaskCount++;
			this.execute("");
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The empty default covers both a missing row and a missing nick, and sends the task
			// to the tribe manager fallback.
			String nick = "";
			Cursor cursor = null;
			try{
				cursor = DataBaseUtils.query2(ChannelConfig.getContext(), TribeContracts.TribeUserUris.contentUri,accountId,
						null, "tribe_id=? and user_id=?", new String[]{String.valueOf(tribeId), userId}, null);
				if(cursor != null){
					if(cursor.moveToFirst()){
						nick = cursor.getString(cursor.getColumnIndex("user_tribe_nick"));
					}
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
			return nick;
		}
		
		@Override
		protected void onPostExecute(String nick){
			// AsyncTask runs this on the main thread, where start also changes runningTaskCount.
			onNickLoaded(nick);
		}
		
		protected void onNickLoaded(final String nick){
			// The count drops before the fallback, so server lookups are not limited by it.
			runningTaskCount--;
			
			if(!TextUtils.isEmpty(nick)){
				// Stored under the same tribeId + userId key that getTribeNick reads.
				nickCache.put(tribeId+userId,nick);
				if(callback != null){
					callback.onSuccess(nick);
				}
			}else{
				List<String> userIds = new ArrayList<String>();
				userIds.add(userId);
				tribeManager.fetchTribeMembers(tribeId, userIds, new CallbackListener() {
					@Override
					public void onSuccess(Object... args) {
						if(args != null && args.length > 0){
							@SuppressWarnings("unchecked")
							List<WXTribeMember> mems = (List<WXTribeMember>) args[0];
							WXTribeMember mem = null;
							// Only a result of exactly one member is used; any other size leaves
							// the callback uncalled.
							if(mems.size() == 1){
								mem = mems.get(0);
								if(!TextUtils.isEmpty(mem.getTribeNick()) && !mem.getTribeNick().equals(ImUtils.getShortUserId(userId))){//与帐号ID相同则视为未获取成功
									putTribeNick(mem.getUserId(), tribeId, mem.getTribeNick());
									if(callback != null){
										callback.onSuccess(mem.getTribeNick());
									}
								}
							}
						}
					}
					@Override
					public void onError(int errCode, String description) {
						if(callback != null){
							callback.onError(errCode,description);
						}
					}
					@Override
					public void onProgress(int progress) {
					}
				});
			}
		}
	}
	
	private void fetchTribeNick(final String userId, final long tribeId, final CallbackListener callback){
		// With no account or an empty userId nothing is fetched and the callback is never called.
		if(account == null || TextUtils.isEmpty(userId)){
			return;
		}
		// Posting keeps task creation and the running count on the main thread, whatever thread
		// asked for the nick.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				new NickFetchTask(account.getAccountId(), userId, tribeId, callback).start();
			}
		});
	}
	
	/**
	 * 获取群内成员昵称,如果有缓存，则直接获取
	 * 如果缓存没有，返回null，然后执行异步方法获取群内成员昵称，获取后再回调
	 * @return 用户在群内的昵称，或者联系人昵称，没有缓存时为null
	 */
	public String getTribeNick(final String userId,final long tribeId,final CallbackListener callback){
		String nick = null;
		
		// The long tribeId is concatenated with userId as text to form the key.
		nick = nickCache.get(tribeId+userId);
		if(nick == null){
			fetchTribeNick(userId, tribeId, callback);
		}else{
			// A cached nick equal to the short user id, ignoring case, is replaced by the
			// contact's show name in the return value only; the cache keeps the id.
			if(nick.equalsIgnoreCase(ImUtils.getShortUserId(userId)) && contactManager != null){
				Contact contact = contactManager.getContact(userId);
				if(contact != null){
					nick = contact.getShowName();
				}
			}
		}
		return nick;
	}
	
	public void putTribeNick(String userId,long tribeId,String nick){
		// Empty nicks are not cached, so later lookups keep fetching.
		if(!TextUtils.isEmpty(nick))
			nickCache.put(tribeId + userId, nick);
	}
	
	/**
	 * 读取群成员信息
	 * @return true 有群组直接成员
	 */
	public boolean loadMembers(Context context, Account account){
		// Both lists are emptied before the query, so a null cursor returns false with no members
		// left.
		groupMembers.clear();
		otherMembers.clear();
		
		Cursor cursor = null;
		try{
			cursor = DataBaseUtils.query2(context, TribeContracts.TribeDbColumns.contentUri, account.getAccountId(),
					null, null, null,null);
			if(cursor == null)
				return false;
			TribeMember member = null;
			while(cursor.moveToNext()){
				member = new TribeMember();
				member.setFromCursor(cursor);
				if(member.getMemberType() == 1){
					groupMembers.add(member);
				}else{
					otherMembers.add(member);
				}
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		// True only when at least one member has memberType 1.
		return !groupMembers.isEmpty();	
	}

	public Map<String, String> getNickCache() {
		// The map itself is returned, so callers can read and change cached nicks.
		return nickCache;
	}
}
