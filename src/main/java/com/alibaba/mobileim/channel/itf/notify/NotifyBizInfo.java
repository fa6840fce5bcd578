/*
 * Carries the fields SysPluginParser reads from a "biz" JSON object; keys that are absent leave
 * the strings null and the ints zero.
 */
package com.alibaba.mobileim.channel.itf.notify;

public class NotifyBizInfo {

	private String summary;
	private int type;
	private String data;
	private int fromAppId;
	private int toAppId;
	/**
	 * Copied onto the plugin as decimal text, so an absent flag becomes "0".
	 */
	private int flag;
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data){
		this.data = data;
	}
	public int getFromAppId() {
		return fromAppId;
	}
	public void setFromAppId(int fromAppId) {
		this.fromAppId = fromAppId;
	}
	public int getToAppId() {
		return toAppId;
	}
	public void setToAppId(int toAppId) {
		this.toAppId = toAppId;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}


}
