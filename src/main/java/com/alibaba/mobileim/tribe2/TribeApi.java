package com.alibaba.mobileim.tribe2;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeListener;

import java.util.List;

/**
 * 群管理接口
 *
 * @see TribeManager
 */
public interface TribeApi {

	/**
	 * 注册群事件监听
	 * @param tribeListener 群事件监听
	 */
	 void addTribeListener(TribeListener tribeListener);

	/**
	 * 注销群事件监听
	 * @param tribeListener 群事件监听
     */
	 void removeTribeListener(TribeListener tribeListener);

	/**
	 * 刷新群信息
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 */
	 void refreshTribe(CallbackListener callBack, long tribeId);

	/**
	 * 创建群
	 *
	 * @param params 群参数类
     * @param callBack 查询群信息回调
	 */
	 void createTribe(CallbackListener callBack,
			 TribeParams params);

	/**
	 *
	 * @deprecated 使用createTribe
	 */
	@Deprecated
	 void createGroupTribe(CallbackListener callback,
			 String tribeName, String tribeNotice,
			List<String> members);

	/**
	 * 更改群成员个人设置信息
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 * @param userId 用户id
	 * @param type 群成员个人设置信息
	 */
	 void updateTribeSetting(CallbackListener callBack,
			long tribeId, String userId, int type);

	/**
	 * 邀请成员入群
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群Id
	 * @param targetUserIds 被邀请人userId列表
	 */
	 void inviteMembers(CallbackListener callBack, long tribeId,
			List<String> targetUserIds);

	/**
	 * 查询群信息
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群Id
	 */
	 void fetchTribe(CallbackListener callBack, long tribeId);

	/**
	 *	直接加入群
	 * @param callBack 查询群信息回调
	 * @param tribeId 群Id
	 */
	 void joinTribe(CallbackListener callBack, long tribeId);

	/**
	 * 加入群并设置验证方式
	 *
	 * @param callBack
	 * @param tribeId  tribeId
	 * @param checkMode 群验证方式
	 * @param checkReason 验证原因
	 */
	 void joinTribeWithMode(CallbackListener callBack,
			long tribeId, YWTribeCheckMode checkMode, String checkReason);

	/**
	 * 申请加入群
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId tribeId
	 * @param checkReason 验证信息
	 */
	 void requestJoinTribe(CallbackListener callBack, long tribeId,
			String checkReason);

	/**
	 * 更改群成员昵称
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 * @param userId 用户id
	 * @param nick 昵称
	 */
	 void setTribeNick(CallbackListener callBack, long tribeId,
			String userId, String nick);

	/**
	 * 修改群加入方式
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 * @param mode 群验证方式
	 * @param reason 修改原因
	 */
	 void setTribeCheckMode(CallbackListener callBack, long tribeId,
			int mode, String reason);

	/**
	 * 通过指定验证类型和理由，修改群加入方式
	 * @param callBack 查询群信息回调
	 * @param tribeId tribeId
	 * @param mode 群验证方式
	 * @param reason 理由
	 */
	 void joinTribeWithReason(CallbackListener callBack, long tribeId,
			YWTribeCheckMode mode, String reason);

	/**
	 * 设置whiteboard为管理员
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 * @param whiteBoard 用户id
	 */
	 void setTribeAdmin(CallbackListener callBack,
			long tribeId, String whiteBoard );

	/**
	 * 设置whiteboards为群主
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 * @param whiteBoards 用户id
	 */
	  void setTribeOwner(CallbackListener callBack,
			long tribeId, String whiteBoards );

	/**
	 * 查询所有群
	 */
	 void loadTribes(CallbackListener callBack);

	/**
	 * 查询群设置信息
	 * @param callBack 查询群设置回调
	 */
	 void loadTribeSettings(CallbackListener callBack);

	/**
	 * 查询群成员
	 *
	 * @param callBack 查询回调
	 * @param tribeId 群id
	 */
	 void loadTribeMembers(CallbackListener callBack, long tribeId);

	/**
	 * 查询群成员
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 */
	 void fetchTribeMembers(CallbackListener callBack,
			long tribeId);

	/**
	 * 解散群
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId 群id
	 */
	 void dismissTribe(CallbackListener callBack, long tribeId);

	/**
	 * 在群中搜索成员
	 *
	 * @param callBack 查询群信息回调
	 * @param tribeId
	 * @param keywords
	 */
	 void searchMembers(CallbackListener callBack, long tribeId,
			String keywords);

	/**
	 * 本地查询群列表
	 * @return 返回查询所有群
	 */
	 List<TribeInfo> getTribes();

	/**
	 * 本地查询群信息
	 * @param tribeId tribeId
	 * @return 群信息
     */
	 TribeInfo getTribe(long tribeId);
	/**
	 * 本地或网络查询群
	 *
	 * @param tribeIds 需要查询的tribeId数组
	 * @param flag 控制查询逻辑
	 * @param callBack 查询群信息回调
	 */
	 void fetchTribesByIds(List<Long> tribeIds, int flag,
			CallbackListener callBack);

	/**
	 * 发送消息
	 * @param message 需要发送的消息
	 */
	 void sendMessage(YWMessage message);

	/**
	 * 激活群
	 * @param tribe tribe
     * @param callBack CallbackListener
	 */
	 void activateTribe(TribeInfo tribe,CallbackListener callBack);

	/**
	 * 修改群名称
	 * @param tribeId tribeId
     * @param whiteBoard 白名
     * @param newTribeName  修改后的群名称
     * @param reason 修改原因
	 */
	 void renameTribe(long tribeId, String whiteBoard, String newTribeName, String reason, CallbackListener callBack);

	 /**
	  * Hands the tribe object to the tribe service to disband it. Implementations may require a
	  * specific concrete type: TribeManagerImpl casts the argument to Tribe, so any other
	  * TribeInfo implementation throws ClassCastException.
	  */
	 void disbandTribe(TribeInfo tribe, CallbackListener callBack);

	/**
	 * 同意入群邀请
	 * @param tribe   tribe
	 * @param callBack  用户入群同意后回调
	 */
	 void acceptTribeInvite(TribeInfo tribe, CallbackListener callBack);


	/**
	 * Asks the tribe service for the details of the tribe with this id; the result arrives through
	 * the callback.
	 */
	void getTribeDetail(long tribeId,CallbackListener callback);

	/**
	 * Passes a changed tribe object on to the tribe service. TribeManagerImpl casts it to Tribe,
	 * as in disbandTribe.
	 */
	void updateTribe(TribeInfo tribe, CallbackListener cb);

	/**
	 * Leaves the given tribe and reports the outcome through the callback. Unlike quitTribe, this
	 * takes the tribe object rather than its id.
	 */
	void leaveTribe(TribeInfo tribe, CallbackListener cb);

	/**
	 * 邀请成员入群
	 * @param tribeId 群id
     * @param members 被邀请人userId列表
     * @param reason 邀请原因
     * @param callBack 邀请回调
	 */
	void inviteMembersById(long tribeId,List<String>members,String reason,CallbackListener callBack);

	/**
	 * Leaves a tribe by id only. No callback is taken, so the caller cannot observe success or
	 * failure.
	 */
	void quitTribe(long tribeId);
}
