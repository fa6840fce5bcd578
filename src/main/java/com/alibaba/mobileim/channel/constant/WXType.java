package com.alibaba.mobileim.channel.constant;

/**
 * Enumerations shared by the channel layer: token kinds, network type, login and init states,
 * password kinds and tribe message codes.
 */
public class WXType {

	/**
	 * Kinds of app token requested from the server; getValue() is the code sent on the wire and
	 * used as the per-type key in the token caches.
	 */
	public enum WXAppTokenType {
		webToken((byte) 1), signToken((byte) 2), cloudSync((byte) 3);

		private final byte value;

		WXAppTokenType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Current network connection kind; commu_null means no connection.
	 */
	public enum WXCommuType {
		commu_null, commu_wifi, commu_mobile
	}

	/**
	 * Input (typing) status sent to the peer of a P2P conversation; getValue() 0 clears the indicator.
	 */
	public enum WXInpuState {
		stopInput((byte) 0), inputText((byte) 1);

		private final byte value;

		WXInpuState(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	/**
	 * Business collection a dispatched message is counted under.
	 */
	public enum MsgCollectionType {
		Biz_WX_OTHER
	}

	/**
	 * Presence of the logged-in account.
	 */
	public enum WXOnlineState {
		online, offline
	}

	/**
	 * Tribe message codes that differ from the local message sub types.
	 */
	public enum WXTribeMsgType {
		image(1), updateMemberNick(21);

		private final int value;

		WXTribeMsgType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Login state of an account.
	 */
	public enum WXLoginState {
		idle, logining, success, fail
	}

	/**
	 * Status of a trade order pushed to the account.
	 */
	public enum WxOrderStatus {
		created, paid, shipped, finished, closed
	}

	/**
	 * Init state of an account. The constants are also the monitors that threads waiting for init
	 * block on: a state change notifies on the old constant.
	 */
	public enum WXInitState {
		idle, success
	}

	/**
	 * Kind of secret carried in a login parameter; getValue() is the code stored with the login prefs.
	 */
	public enum WXPwdType {
		auth(0), token(1), openimToken(2), ssoToken(3);

		private final int value;

		WXPwdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
