/*
 * Declares room callbacks: a boolean check taking room and message details, an update carrying
 * title, two long values and a visitor list, a room id list, and removal.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;

import java.util.List;

/**
 * <p>
 * 聊天室模块的回调
 * </p>
 * 
 */
public interface RoomCallback {
	boolean checkRoom(String roomId, String hid, String msgFeed, String cctx, byte pluginType, long time, boolean needDown);

	void onRoomUpdate(String roomId, String title, long type, long visitor, List<RoomUserInfo> visitorList);

	void onRoomList(List<String> roomList);

	void onRemove(String roomId);
}
