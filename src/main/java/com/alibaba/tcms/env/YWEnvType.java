package com.alibaba.tcms.env;

/**
 * Server environment the SDK talks to; ONLINE is production, the others are test stages.
 */
public enum YWEnvType {
	ONLINE, PRE, DAILY, SANDBOX, TEST
}
