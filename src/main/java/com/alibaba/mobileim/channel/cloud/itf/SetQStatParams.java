package com.alibaba.mobileim.channel.cloud.itf;

/** Turns roaming on (stat 1) or off (0): cloud command 8193, "imcloud/auth/chat/setQStat". */
public class SetQStatParams extends BaseRequestParams {

	public void setStat(int stat) {
		put("stat", stat);
	}
}
