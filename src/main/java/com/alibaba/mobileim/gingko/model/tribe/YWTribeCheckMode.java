package com.alibaba.mobileim.gingko.model.tribe;

/**
 * How a tribe admits new members; type is the check mode code sent to the server.
 */
public enum YWTribeCheckMode {
	NO_VERIFICATION(0), NEED_VERIFICATION(1);

	public final int type;

	YWTribeCheckMode(int type) {
		this.type = type;
	}
}
