package com.alibaba.mobileim.channel.callback;

/**
 * <p>
 * 会话相关的回调。
 * </p>
 * 
 */
public interface SessionCallback {
	/**
	 * 会话启动回调
	 */
	public void onStart();

	public void onError(String type, String message);
}
