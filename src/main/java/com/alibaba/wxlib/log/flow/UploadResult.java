package com.alibaba.wxlib.log.flow;

/**
 * Outcome of one diagnostic or upload step: a status code (steps start at 200), a message, a tip
 * for the user and whether the rest of the flow must stop.
 */
public class UploadResult {

	public boolean success;

	public int code;

	public String message;

	/**
	 * Either a plain String or a processor.TipInfo with a title and detail.
	 */
	public Object tip;

	/**
	 * Set when the flow must not run any further step, e.g. when the network is down.
	 */
	public boolean abort;

	public UploadResult(int code) {
		this.code = code;
	}
}
