package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;

import java.util.List;

/**
 * The tribes (group chats) of one logged-in account and their members, as kept in the account's
 * tribe and tribe member tables.
 */
public interface TribeManager {

	/** Loads the account's tribes from its tribe table. */
	void loadTribes();

	/** The loaded tribe with this id, or null. */
	Tribe getTribe(long tribeId);


	/**
	 * The name shown for userId in the tribe: the member's tribe nick, else defaultName when it is
	 * not empty, else the short user id.
	 */
	String getMemberDisplayName(long tribeId, String userId, String defaultName);

	/**
	 * Passes the known members of the tribe among userIds (all known members when userIds is null
	 * or empty), as a List of WXTribeMember, to callback.onSuccess.
	 */
	void fetchTribeMembers(long tribeId, List<String> userIds, CallbackListener callback);

	/**
	 * Drops the tribe from the account: its row and its members' rows are deleted and the
	 * listeners are told.
	 */
	void quitTribe(long tribeId);

	void addTribeListener(TribeListener listener);

	void removeTribeListener(TribeListener listener);
}
