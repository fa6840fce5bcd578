package com.alibaba.mobileim.channel.callback;

import com.alibaba.wxlib.util.Logger;

/**
 * Redeclares the Logger methods so implementers of this interface receive log codes, messages and
 * values.
 */
public interface CallbackListener extends Logger {
	@Override
	void logCode(int code);

	@Override
	void logMessage(int type, String message);

	@Override
	void logValues(Object... values);
}
