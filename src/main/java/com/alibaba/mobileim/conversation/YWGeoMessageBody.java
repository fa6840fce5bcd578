package com.alibaba.mobileim.conversation;

/**
 * Body of a location message.
 */
public interface YWGeoMessageBody extends YWMessageBody {

	String getAddress();
}
