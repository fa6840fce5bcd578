package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.List;

/**
 * The tribe operations of one logged-in account as the SDK's tribe manager (tribe2.TribeManagerImpl)
 * calls them: each sends one tribe request and reports its reply to the callback.
 */
public interface TribeService extends TribeManager {

	void addListener(TribeListener listener);

	void removeListener(TribeListener listener);

	/** Fetches the account's tribe list from the server; the callback gets the List of Tribe. */
	void loadTribes(CallbackListener callback);

	List<Tribe> getTribes();

	Tribe getTribe(long tribeId);

	void fetchTribe(long tribeId, CallbackListener callback);

	void refreshTribe(long tribeId, CallbackListener callback);

	void getTribeDetail(long tribeId, CallbackListener callback);

	/** The callback gets the List of WXTribeMember the server lists. */
	void fetchMembers(long tribeId, CallbackListener callback);

	/** The members known locally, else fetched. */
	void loadMembers(long tribeId, CallbackListener callback);

	void searchMembers(Account account, CallbackListener callback, Long tribeId, String keyword);

	void createTribe(CallbackListener callback, String name, String notice, List<String> members, int tribeType);

	void createGroupTribe(CallbackListener callback, String name, String notice, List<String> members);

	void joinTribe(long tribeId, YWTribeCheckMode mode, String reason, CallbackListener callback);

	void requestJoinTribe(Account account, CallbackListener callback, long tribeId, String reason);

	void inviteMembers(long tribeId, List<String> userIds, CallbackListener callback);

	void setMemberNick(long tribeId, String userId, String nick, CallbackListener callback);

	void setCheckMode(long tribeId, int mode, String reason, CallbackListener callback);

	/** type: the member's new level (2 manager, 3 owner as the tribe manager passes it). */
	void updateMemberSetting(long tribeId, String userId, int type, CallbackListener callback);

	void renameTribe(long tribeId, String name, String reason, CallbackListener callback);

	void updateTribe(Tribe tribe, CallbackListener callback);

	void dismissTribe(long tribeId, CallbackListener callback);

	void disbandTribe(Tribe tribe, CallbackListener callback);

	void leaveTribe(Tribe tribe, CallbackListener callback);

	void activateTribe(Tribe tribe, CallbackListener callback);

	void acceptInvite(Tribe tribe, CallbackListener callback);

	void loadSettings(CallbackListener callback, TribePresenter presenter);

	void sendMessage(YWMessage message);

	void reset();
}
