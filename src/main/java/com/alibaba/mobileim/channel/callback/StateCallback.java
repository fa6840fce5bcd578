package com.alibaba.mobileim.channel.callback;

/**
 * 运行状态通知的回调接口
 */
public interface StateCallback {
	/**
	 * State values are 1 for idle, 2 for busy and 3 for done; onStateChange receives one of these.
	 */
	int STATE_BUSY = 2;//繁忙状态
	int STATE_DONE = 3;//完成状态
	int STATE_IDLE = 1;//空闲状态

    /**
     * Clears state without reporting a value.
     */
    void onStateReset();

    /**
     *状态变更通知接口
     * @param  state 空闲状态取值为STATE_IDLE,繁忙状态为 STATE_BUSY
     */
    void onStateChange(int state);
}
