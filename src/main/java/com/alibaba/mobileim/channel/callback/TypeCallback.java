/*
 * Declares callbacks for an int code and for a WXCommuType change.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.constant.WXType;

public interface TypeCallback {
	void onCode(int type);

	/**
	 * 当有通信方式改变时回调此方法
	 */
	public void onCommuType(WXType.WXCommuType commuType);
}
