/*
 * Declares the full tribe (group) management contract: it inherits every operation of TribeApi and
 * restates each one with @Override, so callers holding a TribeManager see the same asynchronous
 * CallbackListener-based calls plus one extra, reset. TribeManagerImpl is the implementation
 * shown. It forwards nearly all calls to a TribeService obtained from a TribePresenter, so that
 * presenter must be set before most calls are made.
 */
package com.alibaba.mobileim.tribe2;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeListener;

import java.util.List;

public interface TribeManager extends TribeApi {

	@Override
	void addTribeListener(TribeListener tribeListener);

	@Override
	void removeTribeListener(TribeListener tribeListener);

	@Override
	void refreshTribe(CallbackListener callback, long tribeId);

	@Override
	void createTribe(CallbackListener callback, TribeParams params);

	/**
	 * 创建群
	 *
	 * @param tribeName   群名称
	 * @param tribeNotice 群公告
	 * @param members     添加群组中的成员,userId列表
	 * @deprecated 使用createTribe
	 */
	@Override
	@Deprecated
	void createGroupTribe(CallbackListener callback,
						  String tribeName, String tribeNotice,
						  List<String> members);


	/**
	 * In TribeManagerImpl, targetId goes through prefixName before reaching the service, so
	 * callers pass the bare user id.
	 */
	@Override
	void updateTribeSetting(CallbackListener callback,
											long tribeId, String targetId, int type);

	@Override
	void inviteMembers(CallbackListener callback, long tribeId,
					   List<String> targetUserIds);

	@Override
	void fetchTribe(CallbackListener callback, long tribeId);

	@Override
	void joinTribe(CallbackListener callback, long tribeId);

	/**
	 * In TribeManagerImpl, this and joinTribe share one service call; joinTribe just fixes the
	 * mode to NO_VERIFICATION with an empty reason.
	 */
	@Override
	void joinTribeWithMode(CallbackListener callback,
										   long tribeId, YWTribeCheckMode checkModeType,
										   String checkReason);

	@Override
	void requestJoinTribe(CallbackListener callback, long tribeId,
						  String checkReason);

	@Override
	void setTribeNick(CallbackListener callback, long tribeId,
					  String userId, String nick);

	@Override
	void setTribeCheckMode(CallbackListener callback, long tribeId,
						   int mode, String reason);

	/**
	 * 通过指定验证类型和理由，修改群加入方式
	 */
	@Override
	void joinTribeWithReason(CallbackListener callback, long tribeId,
							 YWTribeCheckMode checkModeType, String reason);

	/**
	 * In TribeManagerImpl this is updateTribeSetting with the type fixed at 2; setTribeOwner below
	 * uses 3.
	 */
	@Override
	void setTribeAdmin(CallbackListener callback, long tribeId, String targetId);

	@Override
	void setTribeOwner(CallbackListener callback, long tribeId, String targetId);

	/**
	 * 查询所有群
	 */
	@Override
	void loadTribes(CallbackListener callBack);

	@Override
	void loadTribeSettings(CallbackListener callback);

	/**
	 * 查询群成员
	 *
	 * @param callBack
	 */
	@Override
	void loadTribeMembers(CallbackListener callBack, long tribeId);


	/**
	 * In TribeManagerImpl, the callback receives only the first element of the service result,
	 * cast to a List.
	 */
	@Override
	void fetchTribeMembers(CallbackListener callback,
						   long tribeId);

	@Override
	void dismissTribe(CallbackListener callback, long tribeId);

	@Override
	void searchMembers(CallbackListener callback, long tribeId,
					   String keywords);

	/**
	 * 本地查询所有群
	 */
	@Override
	List<TribeInfo> getTribes();

	@Override
	TribeInfo getTribe(long tribeId);
	/**
	 * 本地或网络查询群
	 *
	 * @param tribeIds 需要查询的tribeId数组
	 * @param flag     控制查询逻辑
	 */
	@Override
	void fetchTribesByIds(List<Long> tribeIds, int flag,
						  CallbackListener callback);

	/**
	 * 发送消息
	 */
	@Override
	void sendMessage(YWMessage message);


	@Override
	void activateTribe(TribeInfo tribe,CallbackListener callBack);

	@Override
	void renameTribe(long tribeId, String whiteBoard, String newTribeName, String reason, CallbackListener callBack);

	@Override
	void disbandTribe(TribeInfo tribe, CallbackListener callBack);

	@Override
	void acceptTribeInvite(TribeInfo tribe, CallbackListener callBack);


	@Override
	void getTribeDetail(long tribeId,CallbackListener callback);


	@Override
	void updateTribe(TribeInfo tribe, CallbackListener cb);

	@Override
	void inviteMembersById(long tribeId, List<String> members, String reason, CallbackListener callBack);

	/**
	 * Declared here and not in TribeApi, so it is reachable only through a TribeManager reference;
	 * TribeManagerImpl hands it to the tribe service's reset.
	 */
	void reset();


	@Override
	void quitTribe(long tribeId);

	@Override
	void leaveTribe(TribeInfo tribe, CallbackListener cb);
}
