package com.alibaba.mobileim.login;

/**
 * Login state of the kit's current user as seen by the UI.
 */
public enum YWLoginState {
	idle, logining, success, fail
}
