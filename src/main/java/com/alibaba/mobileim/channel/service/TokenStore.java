package com.alibaba.mobileim.channel.service;

/**
 * Cloud (roaming) credentials of one account: the token, its unique key, lifetime and when it was
 * issued, the roaming password token, the roaming switch and the roaming start time.
 */
public class TokenStore {

	private volatile String cloudToken;
	private volatile String cloudUniqKey;
	private volatile long cloudExpire;
	private volatile long cloudTokenTime;
	private volatile String cloudQToken;
	private volatile boolean cloudOpened;
	private volatile long cloudGetQStatBTime;

	public String getCloudToken() {
		return cloudToken;
	}

	public void setCloudToken(String cloudToken) {
		this.cloudToken = cloudToken;
	}

	public String getCloudUniqKey() {
		return cloudUniqKey;
	}

	public void setCloudUniqKey(String cloudUniqKey) {
		this.cloudUniqKey = cloudUniqKey;
	}

	/** Lifetime of the cloud token in seconds. */
	public long getCloudExpire() {
		return cloudExpire;
	}

	public void setCloudExpire(long cloudExpire) {
		this.cloudExpire = cloudExpire;
	}

	/** When the cloud token was received, in ms. */
	public long getCloudTokenTime() {
		return cloudTokenTime;
	}

	public void setCloudTokenTime(long cloudTokenTime) {
		this.cloudTokenTime = cloudTokenTime;
	}

	public String getCloudQToken() {
		return cloudQToken;
	}

	public void setCloudQToken(String cloudQToken) {
		this.cloudQToken = cloudQToken;
	}

	public boolean isCloudOpened() {
		return cloudOpened;
	}

	public void setCloudIsOpened(boolean opened) {
		this.cloudOpened = opened;
	}

	/** Start of the roaming history the server keeps for the account, in s. */
	public long getCloudGetQStatBTime() {
		return cloudGetQStatBTime;
	}

	public void setCloudGetQStatBTime(long time) {
		this.cloudGetQStatBTime = time;
	}
}
