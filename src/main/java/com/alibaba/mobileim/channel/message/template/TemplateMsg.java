package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A template message (subtype 65) in the channel layer: the template id, its layout, its data
 * (the "tmp" JSON text) and the title and summary shown in lists. The whole body stays the content.
 */
public class TemplateMsg extends MessageItem {

	private int tmpid;
	private String layout;
	private String tmp;
	private String title;
	private String summary;
	/** Image data of the template's thumbnail, dropped once the body is parsed. */
	private byte[] thumbData;

	public TemplateMsg(long msgId) {
		super(msgId);
	}

	public int getTmpid() {
		return tmpid;
	}

	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	/** "center", "side", "left" or "right". */
	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getTmp() {
		return tmp;
	}

	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public byte[] getThumbData() {
		return thumbData;
	}

	public void setThumbData(byte[] thumbData) {
		this.thumbData = thumbData;
	}
}
