/*
 * Receives a flow step's start and its result with a percentage, each tagged with the step's
 * index.
 */
package com.alibaba.mobileim.channel.monitor;

import com.alibaba.wxlib.log.flow.UploadResult;

/**
 * 流程进度的通知类
 *
 */
public interface FlowProgressListener {
	void onFlowStart(String flowInfo, int index);
	void onFlowProgress(UploadResult proress, int percent, int index);
}
