package com.alibaba.mobileim.login;

/**
 * The message shown for a login error code of the server (1, 2, 3, 34) or of the client (-2 timeout).
 */
public final class LoginErrorInfo {

	private LoginErrorInfo() {
	}

	public static String getMessage(int code) {
		switch (code) {
		case 1:
			return "帐号不存在";
		case 2:
			return "密码错误";
		case 3:
			return "该帐号被系统禁止";
		case 34:
			return "当前版本已过期";
		case -2:
			return "登录超时";
		default:
			return "登录失败，错误码：" + code;
		}
	}
}
