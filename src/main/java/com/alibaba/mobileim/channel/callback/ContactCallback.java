/*
 * Declares contact callbacks: one for a single contact's update, given an operation type byte and
 * account details, one for a group change in a session, and one for a list of recommendations.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;

import java.util.List;

/**
 * <p>
 * 联系人以接口回调
 * </p>
 * 
 */
public interface ContactCallback {
	void onContactUpdate(byte opType, String accountId, String appKey, String showName, boolean autoReply);

	void onGroupChanged(int sessionId, List<UserChggroup> groupList, long relationSwitch);

	/**
	 * 好友推荐回调
	 */
	void onRecommendations(List<FriendRecommendItem> itemList, boolean notEmpty);
}
