package com.alibaba.mobileim.channel.itf.mpcsc;

/**
 * One visitor of a chat room, handed to RoomCallback.onRoomUpdate; no caller reads a member of it
 * yet.
 */
public class RoomUserInfo {
}
