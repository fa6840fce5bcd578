package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.service.TokenStore;

/**
 * Channel state of one account: its names, login parameter and states, the token the server
 * issued at login, the server clock and the cloud token store.
 */
public class Account {

	private final String accountName;
	private volatile String longUserId;
	private volatile LoginParam loginParam;
	private volatile WXInitState initState = WXInitState.idle;
	private volatile WXLoginState loginState = WXLoginState.idle;
	private volatile WXOnlineState onlineState = WXOnlineState.offline;
	private volatile boolean connected;
	private volatile String accessToken;
	private volatile long serverTimeOffset;
	private volatile boolean receivePcOnline;
	private volatile boolean pushPcOnline;
	private final TokenStore tokenStore = new TokenStore();

	/**
	 * @param accountName the id the account logs in with
	 * @param loginParam what its login sends
	 */
	public Account(String accountName, LoginParam loginParam) {
		this.accountName = accountName;
		this.loginParam = loginParam;
	}

	/** The id the account was created with. */
	public String getAccountName() {
		return accountName;
	}

	/** The id the account logs in with: the login parameter's user id, else the account name. */
	public String getLoginId() {
		LoginParam param = loginParam;
		return param != null && param.getUserId() != null ? param.getUserId() : accountName;
	}

	/** The full user id (with its prefix) the server confirmed; the account name until then. */
	public String getLongUserId() {
		return longUserId != null ? longUserId : accountName;
	}

	public void setLongUserId(String longUserId) {
		this.longUserId = longUserId;
	}

	/** The user id the account sends as: the long user id. */
	public String getUserId() {
		return getLongUserId();
	}

	/** The account id the server keys data by: the long user id. */
	public String getAccountId() {
		return getLongUserId();
	}

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public void setLoginParam(LoginParam loginParam) {
		this.loginParam = loginParam;
	}

	/**
	 * The current init state. The states are also locks: whoever changes the state notifies the
	 * old one, on which waiting threads block.
	 */
	public WXInitState getInitState() {
		return initState;
	}

	public void setInitState(WXInitState initState) {
		this.initState = initState;
	}

	/** True once the channel has finished its init (init state success). */
	public boolean isReady() {
		return initState == WXInitState.success;
	}

	public WXLoginState getLoginState() {
		return loginState;
	}

	public void setLoginState(WXLoginState loginState) {
		this.loginState = loginState;
	}

	public WXOnlineState getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(WXOnlineState onlineState) {
		this.onlineState = onlineState;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** The token the server issued at the last login; a later login can use it in place of the password. */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The session token of this account: the token the server issued at login. */
	public String getToken() {
		return accessToken;
	}

	/** Server time in ms: the local clock corrected by the offset measured at login. */
	public long getServerTime() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/** Same as getServerTime; token lifetimes are counted on it. */
	public long getCurrentTime() {
		return getServerTime();
	}

	/** Records the server's clock as it was at the local time localTime (both in ms). */
	public void setServerTime(long serverTime, long localTime) {
		this.serverTimeOffset = serverTime - localTime;
	}

	public TokenStore getTokenStore() {
		return tokenStore;
	}

	/** Whether messages also reach the account while its PC client is online. */
	public boolean isReceivePcOnline() {
		return receivePcOnline;
	}

	public void setReceivePcOnline(boolean receivePcOnline) {
		this.receivePcOnline = receivePcOnline;
	}

	/** Whether pushes still reach the phone while the account's PC client is online. */
	public boolean isPushPcOnline() {
		return pushPcOnline;
	}

	public void setPushPcOnline(boolean pushPcOnline) {
		this.pushPcOnline = pushPcOnline;
	}
}
