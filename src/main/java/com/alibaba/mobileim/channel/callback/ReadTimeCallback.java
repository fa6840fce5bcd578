/*
 * Declares read-time callbacks: a list of items with an int status, a single item, and a refresh.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.message.ReadTimeItem;

import java.util.List;

/**
 * 获取消息已读时间的相关回调接口
 *
 */
public interface ReadTimeCallback {
	void onItems(List<ReadTimeItem> itemList, int success);

	/**
	 * 获取单个时间回调
	 */
	void onItem(ReadTimeItem item);

	void onRefresh();
}
