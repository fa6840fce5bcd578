/*
 * Wraps a token-protected request and interprets its single String reply. A JSON "code" or
 * "retCode" field in the reply leads to one of three outcomes: success, a one-time token refresh
 * and resend, or an error passed to the caller's listener. Subclasses supply buildBody, which
 * sends the request with this object as its callback, and getToken, which is used only in log
 * lines. On expiry, retryRequest asks ChannelDispatcher for a new token and waits on the SyncGate
 * for this token type. TokenResponseCallback stores that token in TokenCache and wakes the
 * waiters, after which buildBody runs again and its bytes are kept in result.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token请求基类
 */
abstract class BaseTokenRequest implements CallbackListener, Runnable {
	protected static final String TAG = "h";

	/**
	 * Expiry value of the "code" field; in the "retCode" branch the value 1 plays the same role.
	 */
	private static final int HTTP_TOKEN_EXPIRED = 410;
	/**
	 * Reply bytes of the resend made in retryRequest. It stays null until a retry happens, and
	 * subclass buildBody methods return it in place of their first reply once it is set.
	 */
	protected byte[] result;
	/**
	 * Limits retryRequest to one resend per instance; a second expiry is reported as error 255.
	 */
	private boolean retried;
	protected Account connection;
	private CallbackListener listener;
	private WXType.WXAppTokenType tokenType;
	private SyncGate tokenLock;

	protected BaseTokenRequest(Account connection,
			WXType.WXAppTokenType type, CallbackListener listener) {
		this.connection = connection;
		this.listener = listener;
		this.tokenType = type;
		// The gate is looked up by token type, so requests of one type wait on the same object for
		// a refreshed token.
		this.tokenLock = SyncGate.getInstance(type);
	}

	/**
	 * Handles a single String response. Code 410 or retCode 1 means the token expired and triggers
	 * a single retry. Other non-200, non-zero codes go to onError using "data" or "msg".
	 * Success is passed on unchanged.
	 */
	@Override
	public void onSuccess(Object... result) {
		// A null listener, a null result or any count other than exactly one result falls through
		// to error 11 at the end.
		if (listener != null && result != null && result.length == 1) {
			String res = (String) result[0];
			DiagnosticLog.info(TAG, getToken() + "  result:" + res);
			if (TextUtils.isEmpty(res)) {
				onError(11, ""); // 回调时出错
				return;
			}
			JSONObject tmp;
			try {
				tmp = new JSONObject(res);
				if (tmp != null) {
					if (tmp.has("code")) {
						int code = tmp.getInt("code");
						// Both 200 and 0 count as success, so {"code":0} is passed on unchanged.
						if (code != 200 && code != 0) {
							// For example, {"code":410} starts retryRequest, and the listener
							// hears nothing until the resend replies.
							if (HTTP_TOKEN_EXPIRED == code) {
								retryRequest();
								return;
							}
							// Error text prefers "data" over "msg"; with neither, the message is
							// empty. onError is virtual, so subclasses see these codes too.
							String msg = "";
							if (tmp.has("data")) {
								msg = tmp.getString("data");
							} else if (tmp.has("msg")) {
								msg = tmp.getString("msg");
							}
							onError(code, msg);
							return;
						}
						listener.onSuccess(new Object[] { res });
						return;
					}
					// Only consulted when "code" is absent.
					if (tmp.has("retCode")) {
						int code = tmp.getInt("retCode");
						if (code != 0 && code != 200) {
							if (1 == code) {
								retryRequest();
								return;
							}
							String msg = "";
							if (tmp.has("data")) {
								msg = tmp.getString("data");
							} else if (tmp.has("msg")) {
								msg = tmp.getString("msg");
							}
							onError(code, msg);
							return;
						}
						listener.onSuccess(new Object[] { res });
						return;
					}
					// A reply with neither field counts as success.
					listener.onSuccess(new Object[] { res });
					return;
				}
			} catch (JSONException e) {
				DiagnosticLog.warnThrowable(TAG, e);
			}
		}
		onError(11, ""); // 回调时出错
	}

	@Override
	public void onError(int applicationCode, String applicationError) {
		if (listener != null) {
			listener.onError(applicationCode, applicationError);
		}
	}

	@Override
	public void onProgress(int code) {
		if (listener != null) {
			listener.onProgress(code);
		}
	}

	/**
	 * Blocks the calling thread. When awaitSignal returns true, it requests a new token and waits
	 * in awaitIfPending until TokenResponseCallback wakes the gate. Otherwise it goes straight to
	 * the resend. Either way, the resend's bytes land in result.
	 */
	protected void retryRequest() {
		if (retried) {
			onError(255, "");
		} else {
			try {
				// 重新请求token
				if (tokenLock.awaitSignal()) {

					DiagnosticLog.debug(TAG, "ReqGetToken retry:" + getToken());
					ChannelDispatcher.getInstance().requestToken(connection,
							new TokenResponseCallback(), tokenType, 10, null);
					tokenLock.awaitIfPending();
				}
			} catch (InterruptedException e) {
				DiagnosticLog.warnThrowable(TAG, e);
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
			// Set even after an interrupted wait, and set before buildBody so that an expiry
			// inside the resend reports 255 instead of looping.
			retried = true;
			result = buildBody();
		}
	}

	@Override
	public void run() {
		// The returned bytes are dropped; replies reach the listener only through the callbacks.
		this.buildBody();
	}

	protected abstract byte[] buildBody();

	protected abstract String getToken();

	/**
	 * Handles the token refresh reply; both onSuccess and onError end by waking the gate's waiters
	 * so retryRequest can resume.
	 */
	private class TokenResponseCallback implements CallbackListener {

		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 1) {
				ImRspGetToken rsp = (ImRspGetToken) result[0];
				if (rsp != null) {
					DiagnosticLog.debug(TAG,"ReqGetToken retcode:" + rsp.getRetcode()
							+ " type:" + (int) rsp.getType());
				}
				if (rsp != null) {
					String token = rsp.getToken();
					if (!TextUtils.isEmpty(token)) {
						try {
							// The token string is itself JSON. "wx_web_token" carries a web token;
							// otherwise "uniqkey" plus "token" carry a sign token. "expire" is in
							// seconds and reads as 0 when absent.
							JSONObject tmp = new JSONObject(token);
							if (tmp != null) {
								if (tmp.has("wx_web_token")) {
									String webToken = tmp
											.getString("wx_web_token");
									int expires = tmp.optInt("expire");
									TokenCache.getInstance().saveWebToken(
											connection, webToken, expires);
								} else if (tmp.has("uniqkey")
										&& tmp.has("token")
										&& BaseTokenRequest.this.connection != null) {
									String uniqKey = tmp.optString("uniqkey");
									String token2 = tmp.optString("token");
									int expires = tmp.optInt("expire");
									TokenCache.getInstance().saveSignToken(
											connection, uniqKey, token2,
											expires);
								}
							}
						} catch (JSONException e) {
							DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
						}
					}
				}
			}
			try {
				tokenLock.wakeWaiters();
			} catch (InterruptedException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}

		@Override
		public void onError(int applicationCode, String applicationError) {
			DiagnosticLog.debug(TAG,"ReqGetToken onError:" + applicationCode + " " + applicationError);
			try {
				tokenLock.wakeWaiters();
			} catch (InterruptedException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}

		@Override
		public void onProgress(int code) {
		}
	}
}
