package com.alibaba.mobileim.channel.cloud.itf;

/**
 * One span of roaming history that is already synced. startTime is the later bound and endTime the
 * earlier one.
 */
public class CloudSyncRequestTimeDuration {

	private long startTime;

	private long endTime;

	public CloudSyncRequestTimeDuration() {
	}

	public CloudSyncRequestTimeDuration(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
