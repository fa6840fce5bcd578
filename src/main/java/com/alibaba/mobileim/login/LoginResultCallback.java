package com.alibaba.mobileim.login;

/**
 * Listener of an account's login state: logging in, logged in, or failed / logged out (code and
 * message; 0 is a normal logout, -3 a forced one).
 */
public interface LoginResultCallback {

	void onLoggingIn();

	void onLoginSuccess();

	void onFail(int code, String message);
}
