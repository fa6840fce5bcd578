/*
 * Base class for cloud-sync requests: it keeps a per-account cloud token fresh, sends a command
 * and decodes the reply. refreshCloud is the entry point. In HTTP mode it checks the token in the
 * account's TokenStore, and if the key or token is empty or expired it fetches a new one through
 * requestToken, whose handler stores it and then calls performRequest(false). In socket mode it
 * calls performRequest directly. Subclasses build the payload in performRequest and pass it to
 * sendRequest under getCommand, then get the reply on this listener and turn the bytes into text
 * with decryptResponse.
 */
package com.alibaba.mobileim.channel.cloud.a;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.TokenStore;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public abstract class BaseCloudRequest implements CallbackListener {
	protected static final String TAG = "d";
	/**
	 * Defaults to ResponseKeys.enabled; true means socket mode, where refreshCloud skips the token
	 * check and decryptResponse returns the bytes as plain UTF-8.
	 */
	protected boolean cloudEnabled = ResponseKeys.enabled;
	protected CallbackListener listener;
	protected TokenStore tokenStore;
	protected Account channel;
	protected int type;
	protected int attempts;
	protected static final int MAX_RETRIES = 3;
	protected SyncCommand timer;
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * The token store is taken from the account once here; requestToken hands the same store to
	 * TokenResponseHandler, so tokens it saves are the ones isTokenExpired and decryptResponse
	 * read later.
	 */
	public BaseCloudRequest(Account channel, int type, CallbackListener listener) {
		this.channel = channel;
		this.listener = listener;
		tokenStore = channel.getTokenStore();
		this.type = type;
	}

	public boolean isEnabled() {
		return cloudEnabled;
	}

	/** Sends over the socket (true) or over HTTP (false). */
	public void setSocketMode(boolean socket) {
		cloudEnabled = socket;
	}

	/** A new random id naming one request (its "reqid", also the nonce it is signed with). */
	protected String newRequestId() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	protected String createNonce() {
		return newRequestId();
	}

	protected void requestToken() {
		// TokenResponseHandler stores the new token before this inner listener runs. On success
		// the request is retried through performRequest(false); on failure the code reaches this
		// object's onError with an empty message and so reaches the outer listener.
		ChannelDispatcher.getInstance().requestAppToken(channel, new TokenResponseHandler(new CallbackListener() {
			@Override
			public void onSuccess(Object... result) {
				performRequest(false);
			}

			@Override
			public void onError(int code, String info) {
				DiagnosticLog.info(TAG + ".api", "request token fail");
				BaseCloudRequest.this.onError(code, "");
			}

			@Override
			public void onProgress(int progress) {
			}
		}, tokenStore), WXType.WXAppTokenType.cloudSync, 10, null);
	}

	/**
	 * The expiry moment is the stored issue time in ms plus the lifetime in seconds times 1000;
	 * e.g. issued at 1,000,000 ms with expire 3600 gives 4,600,000 ms, and a clock at or past that
	 * counts as expired. Any exception from the store also counts as expired, which leads to a new
	 * token request.
	 */
	private boolean isTokenExpired() {
		boolean r_bExpired = true;
		try {
			long expTime = tokenStore.getCloudTokenTime()
					+ tokenStore.getCloudExpire() * 1000L;
			r_bExpired = System.currentTimeMillis() < expTime ? false : true;
			return r_bExpired;
		} catch (Exception ex) {
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
			
			return true;
		}
	}

	public void refreshCloud() {
		// Only HTTP mode (cloudEnabled false) checks the token; socket mode sends straight away.
		if (!(cloudEnabled)) {
			try {
				if ((TextUtils.isEmpty(tokenStore.getCloudUniqKey()))
						|| (TextUtils.isEmpty(tokenStore.getCloudToken()))
						|| (isTokenExpired()))
					requestToken();
				else
					performRequest(false);
			} catch (Exception localException) {
				// On an exception a token fetch is started, and error code 2 is also reported to
				// the listener.
				requestToken();
				DiagnosticLog.warnThrowable(TAG, localException);
				
				onError(2, "");
			}
		} else
			performRequest(false);
	}

	protected void sendRequest(String req) {
		DiagnosticLog.debug(TAG, "param:" + req + " cmd:"
				+ getCommand());
		
		// This object is passed as the callback, so the reply arrives in its listener methods.
		CloudRequestSender.sendCloudRequest(channel, this, getCommand(), req);
	}

	protected abstract void performRequest(boolean query);

	protected abstract int getCommand();

	@Override
	public void onError(int retCode, String errCode) {
		if (listener != null)
			listener.onError(retCode, errCode);
	}

	@Override
	public void onProgress(int retCode) {
		if (listener != null)
			listener.onProgress(retCode);
	}

	public void onTokenResult(boolean ok) {
	}

	/**
	 * Built from the account id converted by ImUtils.toTaobaoUserId and then WxStringUtil.encode;
	 * the cloud token takes no part.
	 */
	protected String buildSignature() {
		String token = WxStringUtil.encode(ImUtils.toTaobaoUserId(channel
				.getAccountId()));
		return token;
	}

	/**
	 * Tries decodings in order and returns the first that works. Socket mode gives the bytes as
	 * UTF-8. Otherwise, bytes that already parse as JSON come back unchanged. Next the bytes are
	 * Base64-decoded and AES-decrypted with a key derived from the cloud token. The last fallback
	 * is the raw bytes as UTF-8. Null input returns null.
	 */
	protected String decryptResponse(byte[] resp) {

		String retString = null;
		if (resp == null)
			return null;
		if (isEnabled())
			try {
				return new String(resp, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				DiagnosticLog.warnThrowable(TAG, ex);
				
				DiagnosticLog.errorWithThrowable("WxSdk", ex.getMessage(), ex);
			}
		// 响应本身已是JSON时直接返回，不再解密
		try {
			// This decoding uses the platform default charset, not explicit UTF-8.
			retString = new String(resp);
			new JSONObject(retString);
			return retString;
		} catch (Exception localException) {
		}
		try {
			// Any failure in this block is logged and falls through to the raw UTF-8 return below.
			byte[] temp = Base64.decode(resp, Base64.DEFAULT);

			String token = ChannelUtil.deriveKey(tokenStore.getCloudToken());

			byte[] retBytes = aesDecrypt(temp, token);

			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG,
						"decryptCloudResponse:" + new String(retBytes, "UTF-8"));
			}
			if (retBytes != null)
				return new String(retBytes, "UTF-8");

		} catch (UnsupportedEncodingException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		} catch (IllegalBlockSizeException ex) {
			// aesDecrypt lets IllegalBlockSizeException through, as when the decoded length is not
			// a multiple of the 16-byte AES block; here the raw response text is logged.
			DiagnosticLog.warn(TAG, new String(resp) + "    ");
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		} catch (Exception ex) {
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		}

		try {
			retString = new String(resp, "UTF-8");
			return retString;
		} catch (UnsupportedEncodingException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		}

		return null;
	}

	/**
	 * Decrypts with AES/ECB/PKCS5Padding. It returns null when the cipher cannot be created, the
	 * key is rejected or the padding is bad; IllegalBlockSizeException goes to the caller instead.
	 */
	private static byte[] aesDecrypt(byte[] content, String password)
			throws IllegalBlockSizeException {

		byte[] retBytes = null;

		SecretKeySpec key = buildKey(password);

		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, key);
			retBytes = cipher.doFinal(content);
		} catch (NoSuchAlgorithmException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		} catch (NoSuchPaddingException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		} catch (BadPaddingException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		} catch (InvalidKeyException ex) {
			DiagnosticLog.warnThrowable(TAG, ex);
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		}

		return retBytes;
	}

	/**
	 * Fixes the key text at 32 characters: a shorter password is right-padded with '0' and a
	 * longer one is cut off, e.g. "abc" becomes "abc" followed by 29 zeros. A null password is
	 * treated as empty. With single-byte characters the UTF-8 bytes make a 256-bit AES key.
	 */
	private static SecretKeySpec buildKey(String pwd) {
		String password = null == pwd ? "" : pwd;

		StringBuffer strKey = new StringBuffer(32);
		strKey.append(password);

		while (strKey.length() < 32) {
			strKey.append("0");
		}
		if (strKey.length() > 32) {
			strKey.setLength(32);
		}
		byte[] keyBytes = null;
		try {
			keyBytes = strKey.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			DiagnosticLog.errorWithThrowable("WxException", ex.getMessage(), ex);
		}
		return new SecretKeySpec(keyBytes, "AES");
	}
}
