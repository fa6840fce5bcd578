package com.alibaba.mobileim.channel.callback;

/**
 * 任务进度通知类
 * 
 */
public interface ProgressCallback {
	/**
	 * 任务进度百分比通知
	 * 
	 * @param taskType
	 *            任务类型
	 * @param percent
	 *            进度百分比
	 */
	void onProgress(int taskType, int percent);
}
