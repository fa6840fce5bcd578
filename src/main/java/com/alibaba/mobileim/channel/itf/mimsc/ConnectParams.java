/*
 * Plain holder for connection request settings: each setter stores its value as given and each
 * getter returns it, with no checks and no derived state.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

public class ConnectParams {
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte[] getPayload() {
		return payload;
	}
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getRequestId() {
		return requestId;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	private byte type;
	/**
	 * The array is kept by reference, so changes a caller makes to it after setPayload show
	 * through getPayload.
	 */
	private byte[] payload;
	private String host;
	
	private int requestId;
	private int sequence;
	/**
	 * limit starts at 0xFFFF (65535), and prefix and suffix start non-null; the other fields start
	 * at zero or null until set.
	 */
	private int limit = 0xFFFF;
	private String prefix = "";
	private String suffix = "";
	
}
