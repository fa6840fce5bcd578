package com.alibaba.mobileim.conversation;

/**
 * Told when the peer starts or stops typing; status 0 means stopped.
 */
public interface InputStatusListener {

	void onInputStatus(byte status);
}
