package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;

/**
 * What one login sends: the user id, the secret and its kind (password or token), the device's
 * login uuid, and the app and connect types of the client.
 */
public class LoginParam {

	private String userId;
	private String password;
	private WXPwdType pwdType = WXPwdType.auth;
	private String uuid;
	private int appType;
	private int connectType;

	public LoginParam() {
	}

	/** A password login of userId. */
	public LoginParam(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The password, or the token when the pwd type is one of the token kinds. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public WXPwdType getPwdType() {
		return pwdType;
	}

	public void setPwdType(WXPwdType pwdType) {
		this.pwdType = pwdType;
	}

	/** 32 hex digits that stay the same for this installation (pref login_uuid). */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** App type of the client; type 1 needs no reconnect alarm. */
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/** How the client keeps its connection; 2 also reports the push client id after login. */
	public int getConnectType() {
		return connectType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}
}
