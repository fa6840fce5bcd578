package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.LoginParam;

/**
 * Factory of login parameters.
 */
public class y {

	/**
	 * A password login of userId, with connect type 2: after the login the push client id is
	 * reported to the IM server (TribePresenter).
	 */
	public static LoginParam a(String userId, String password) {
		LoginParam param = new LoginParam(userId, password);
		param.setConnectType(2);
		return param;
	}
}
