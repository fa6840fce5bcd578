package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.LoginParam;

/**
 * Factory of login parameters.
 */
public class y {

	/** A password login of userId. */
	public static LoginParam a(String userId, String password) {
		return new LoginParam(userId, password);
	}
}
