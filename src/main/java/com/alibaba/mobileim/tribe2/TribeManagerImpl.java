/*
 * Exposes tribe and group operations by forwarding each call to a TribeService taken from the
 * presenter passed to setPresenter. That method must run first: most methods use the service
 * directly, and only loadTribes and fetchTribe try to fetch it again when it is missing. User ids
 * go through prefixNames/prefixName, which lowercase them and add the presenter's account prefix
 * before they reach the service. Listeners are also kept in a local set so they can be registered
 * again on a new service. Some calls are wrapped in CallbackWrapper, which reports 0 instead of
 * the service's own success result.
 */
package com.alibaba.mobileim.tribe2;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.TribeBase;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeListener;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeOperationMgr;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeService;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.utility.GlobalCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TribeManagerImpl implements TribeManager {
    private static final String TAG = "YWTribeManagerImpl";
	private TribePresenter presenter;
	private Account channel;
	private TribeService tribeOps;
	/**
	 * Local copy of every registered listener, so registrations survive replacing the service in
	 * setPresenter; the HashSet collapses duplicates by equals.
	 */
	private Set<TribeListener> listeners = new HashSet<TribeListener>();

	/**
	 * Replaces presenter, account and service together, then moves every stored listener onto the
	 * new service, removing it first so a listener the service already holds is not added twice.
	 */
	public synchronized void setPresenter(TribePresenter presenter){
		this.presenter=presenter;
		this.channel=presenter.getAccount();
		tribeOps=this.presenter.getTribeService();
		for(TribeListener listener : listeners){
			tribeOps.removeListener(listener);
			tribeOps.addListener(listener);
		}
	}

	@Override
	public void loadTribes(CallbackListener callback) {
		// Retries getting the service from the presenter; if there is still none, the request is
		// dropped and the callback is never called.
		if(tribeOps==null){
			if(presenter!=null){
				tribeOps=presenter.getTribeService();
			}
		}
		if(tribeOps!=null){
			tribeOps.loadTribes(callback);
		}
	}
	
	@Override
	public List<TribeInfo> getTribes() {
		// With no service this returns null rather than an empty list, so callers must check for
		// both.
		if(tribeOps==null){
			return null;
		}
		List<TribeInfo> tribes=new ArrayList<TribeInfo>();

		if(tribeOps!=null){
			// 只返回状态为1的群
			for(Tribe tribe: tribeOps.getTribes()){
                // Keeps only tribes whose state is 1; the cast assumes every Tribe from the
                // service is a TribeBase and would throw ClassCastException otherwise.
                if(((TribeBase) tribe).getState()==1){
                    tribes.add((tribe));
                }
			}
		}
		return tribes;
	}
	
	@Override
	public void fetchTribe(CallbackListener callback,long tribeId) {
		if(tribeOps==null){
			if(presenter!=null){
				tribeOps=presenter.getTribeService();
			}
		}
		if(tribeOps!=null){
			tribeOps.fetchTribe(tribeId, callback);
		}
	}
	
	@Override
	public void fetchTribeMembers(final CallbackListener callback,
			long tribeId) {
		// Adapts the service's callback: only the first success argument is passed on, so any
		// further result values are dropped. A null caller callback is tolerated in every branch.
		tribeOps.fetchMembers(tribeId, new CallbackListener() {

			@Override
			public void onSuccess(Object... result) {
				if (null != callback) {
					// result[0] must be a List, otherwise the cast throws.
					callback.onSuccess((List<?>) result[0]);
				}
			}

			@Override
			public void onProgress(int code) {
				if (null != callback) {
					callback.onProgress(code);
				}
			}

			@Override
			public void onError(int code, String info) {
				if (null != callback) {
					callback.onError(code, info);
				}
			}
		});
	}
	@Override
	public void dismissTribe(CallbackListener callback, long tribeId) {
		tribeOps.dismissTribe(tribeId, callback);
	}
	@Override
	public void createGroupTribe(CallbackListener callback,String tribeName,String tribeNotice, List<String> members){
		tribeOps.createGroupTribe(callback, tribeName, tribeNotice, prefixNames(members));
	}
	
	@Override
	public void inviteMembers(CallbackListener callback, long tribeId,
			List<String> userids) {
		// 类型为0时userId不加前缀
		if(channel.getLoginParam().getAppType()==0){
			TribeOperationMgr.inviteMembers(channel, new CallbackWrapper(callback), tribeId, userids);
		}else{
			TribeOperationMgr.inviteMembers(channel, new CallbackWrapper(callback), tribeId, prefixNames(userids));
		}
	}
	
	/**
	 * 包装回调，成功时统一回传0
	 */
	private static class CallbackWrapper implements CallbackListener{
		private CallbackListener callback;
		public CallbackWrapper (CallbackListener callback){
			this.callback=callback;
		}
		/**
		 * 错误回调
		 * @param code      错误码
		 * @param errorinfo 具体错误信息
		 */
		@Override
		public void onError(int code, String errorinfo){
			if(callback!=null){
				callback.onError(code, errorinfo);
			}
		}
		/**
		 * 错误回调
		 * @param code 错误码
		 */
		@Override
		public void onProgress(int code) {
			if(callback!=null){
				callback.onProgress(code);
			}
		}
		/**
		 * 成功回调，回传0
		 */
		@Override
		public void onSuccess(Object... result) {
			if(callback!=null){
				// Whatever the service returned, the caller receives the single value 0 on
				// success.
				callback.onSuccess(0);
			}
		}
	};
	
	
	/**
	 * 直接加入群
	 */
	@Override
	public void joinTribe(CallbackListener callback, long tribeId) {
		// Joins with NO_VERIFICATION and an empty reason, using the same path as
		// joinTribeWithMode.
		tribeOps.joinTribe(tribeId, YWTribeCheckMode.NO_VERIFICATION, "", new CallbackWrapper(callback));
	}

	/**
	 * 加入群并设置验证规则
	 *
	 * @param tribeId        群id
	 * @param checkModeType  群验证类型
	 * @param checkReason    验证理由
	 * @param callback       加入群的回调
	 */
	@Override
	public void joinTribeWithMode(CallbackListener callback,
								  long tribeId, YWTribeCheckMode checkModeType, String checkReason){
		tribeOps.joinTribe(tribeId, checkModeType, checkReason, new CallbackWrapper(callback));
	}


	/**
	 *	申请加入群
	 * @param callback
	 * @param tribeId	tribeId
	 * @param checkReason	验证理由
	 */
	@Override
	public void requestJoinTribe(CallbackListener callback, long tribeId,
			String checkReason){
		tribeOps.requestJoinTribe(channel,callback, tribeId, checkReason);
	};

	@Override
	public void setTribeNick(CallbackListener callback, long tribeId,
			String whiteBoard, String nick) {
		tribeOps.setMemberNick(tribeId, whiteBoard, nick, callback);
	}

	@Override
	public void setTribeCheckMode(CallbackListener callback, long tribeId, int mode,
			String reason) {
		tribeOps.setCheckMode(tribeId, mode, reason, callback);
	}

	@Override
	public void joinTribeWithReason(CallbackListener callback, long tribeId, YWTribeCheckMode mode, String reason) {
		// Forwards to setTribeCheckMode with the enum's numeric type, so the same service call and
		// callback are used.
		setTribeCheckMode(callback, tribeId,  mode.type, reason);
	}

	@Override
	public TribeInfo getTribe(long tribeId) {
		return tribeOps.getTribe(tribeId);
	}



	/**
	 * Never returns null: a null or empty input gives a new empty list, and the output keeps the
	 * input's order and length.
	 */
	private List<String> prefixNames(List<String> userids){
		List<String> users=new ArrayList<String>();
		if(userids==null||userids.isEmpty()){
			return users;
		}
		for(String user:userids){
			users.add(prefixName(user));
		}
		return users;
	}
	
	private String prefixName(String user){
		// Null or empty ids are returned unchanged, so they are neither prefixed nor lowercased.
		if(TextUtils.isEmpty(user)){
			return user;
		}
		return presenter.getAccountPrefix()+user.toLowerCase();
	}


	@Override
	public void addTribeListener(TribeListener listener) {
		if (null == listener) {
			return;
		}
		// 防止重复添加
		removeTribeListener(listener);
		this.listeners.add(listener);
		// Without a service the listener is only stored locally; setPresenter registers it later.
		if(tribeOps!=null){
			tribeOps.addListener(listener);
		}
		DiagnosticLog.debug(TAG, "addTribeListener listener=" + listener + " totalSize=" + listeners.size());
	}

	@Override
	public void removeTribeListener(TribeListener listener) {
		if (null == listener) {
			return;
		}
		this.listeners.remove(listener);
		if(tribeOps!=null){
			tribeOps.removeListener(listener);
		}
		DiagnosticLog.debug(TAG, "removeTribeListener listener=" + listener + " totalSize=" + listeners.size()); 
	}

	@Override
	public void refreshTribe(CallbackListener callback, long tribeId) {
		if(tribeOps!=null){
			tribeOps.refreshTribe(tribeId, callback);
		}
	}

	@Override
	public void createTribe(CallbackListener callback,
							TribeParams params) {
		if(params.getType()== YWTribeType.CHATTING_GROUP){
			tribeOps.createGroupTribe(callback, params.getTribeName(), params.getNotice(), prefixNames(params.getMembers()));
		}else if(params.getType()== YWTribeType.CHATTING_TRIBE){
			// A chatting tribe is created with an empty member list and a fixed final argument of
			// 0; any type other than the two handled here does nothing, and the callback is never
			// called.
			tribeOps.createTribe(callback, params.getTribeName(), params.getNotice(), prefixNames(new ArrayList<String>()),0);
		}
		
		
	}

	@Override
	public void updateTribeSetting(CallbackListener callback,
			long tribeId, String targetId, int type) {
		// The target id is lowercased and prefixed like any member id before the setting is
		// changed.
		tribeOps.updateMemberSetting(tribeId, prefixName(targetId), type, callback);
	}




	@Override
	public void loadTribeMembers(CallbackListener callback,
			long tribeId) {
		tribeOps.loadMembers(tribeId, callback);
	}

	@Override
	public void searchMembers(CallbackListener callback, long tribeId,
			String keywords) {
		// 使用Long参数的重载
		tribeOps.searchMembers(channel, callback, Long.valueOf(tribeId), prefixName(keywords));		
	}

	@Override
	public void setTribeAdmin(CallbackListener callback, long tribeId,
			String targetId) {
		// Differs from updateTribeSetting only by the fixed type code 2; setTribeOwner below uses
		// 3.
		tribeOps.updateMemberSetting(tribeId, prefixName(targetId), 2, callback);
	}

	@Override
	public void setTribeOwner(CallbackListener callback, long tribeId,
			String targetId) {
		tribeOps.updateMemberSetting(tribeId, prefixName(targetId), 3, callback);
	}

	@Override
	public void loadTribeSettings(CallbackListener callback) {
		tribeOps.loadSettings(callback, presenter);
	}

	@Override
	public void sendMessage(YWMessage msg) {
		tribeOps.sendMessage(msg);
	}

	@Override
	public void renameTribe(long tribeId,String whiteBoard,String newTribeName,String reason,CallbackListener callBack) {
		// The prefix comes from whiteBoard and is added only when the name does not already start
		// with it, so the prefix is never doubled on a name that already has it.
		String prefix=ImUtils.getUserPrefix(whiteBoard);
		if(!newTribeName.startsWith(prefix)){
			newTribeName=prefix+newTribeName;
		}
		tribeOps.renameTribe(tribeId, newTribeName, reason, callBack);
	}

	@Override
	public void disbandTribe(TribeInfo tribe, CallbackListener callBack) {
		// The cast requires the TribeInfo to be a Tribe; other implementations throw
		// ClassCastException. The same applies to the methods below that cast.
		tribeOps.disbandTribe((Tribe) tribe, callBack);
	}

	@Override
	public void activateTribe(TribeInfo tribe,CallbackListener callBack) {
		tribeOps.activateTribe((Tribe) tribe,callBack);
	}

	@Override
	public void acceptTribeInvite(TribeInfo tribe, CallbackListener callBack) {
		tribeOps.acceptInvite((Tribe) tribe, callBack);
	}

	@Override
	public void getTribeDetail(long tribeId, CallbackListener callback) {
		tribeOps.getTribeDetail(tribeId, callback);
	}

	@Override
	public void updateTribe(TribeInfo tribe, CallbackListener cb) {
		tribeOps.updateTribe((Tribe) tribe, cb);
	}

	@Override
	public void leaveTribe(TribeInfo tribe, CallbackListener cb) {
		tribeOps.leaveTribe((Tribe) tribe, cb);
	}

	@Override
	public void fetchTribesByIds(List<Long> tribeIds, int flag,
			CallbackListener callback) {
		// Bypasses the service and queries settings through the global cache, passing the
		// presenter along.
		GlobalCache.getInstance().queryTribeSettings(presenter, tribeIds, flag, callback);
	}

	@Override
	public void inviteMembersById(long tribeId, List<String> members,
								  String reason, CallbackListener callBack) {
		tribeOps.inviteMembers(tribeId,prefixNames(members),callBack);
	}

	@Override
	public void quitTribe(long tribeId) {
		tribeOps.quitTribe(tribeId);
	}

	@Override
	public void reset() {
		tribeOps.reset();
	}

	/**
	 * Returns null until setPresenter has supplied a service.
	 */
	public TribeService getTribeOps() {
		return tribeOps;
	}
}
