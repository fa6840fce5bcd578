package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * One friend recommendation handed to ContactCallback.onRecommendations; no caller reads a
 * member of it yet.
 */
public class FriendRecommendItem {
}
