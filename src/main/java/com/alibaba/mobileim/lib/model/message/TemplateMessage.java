package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;

/**
 * A template message (subtype 65) as the kit keeps it: the message row plus the template id, its
 * layout, its data (the "tmp" JSON text), the parsed data object and the title and summary.
 */
public class TemplateMessage extends Message {

	private int tmpid;
	private String layout;
	private String tmp;
	private String title;
	private String summary;
	private BaseTemplateMsg templateMsg;

	public TemplateMessage() {
	}

	public TemplateMessage(long msgId) {
		super(msgId);
	}

	/** A stored row; its content, the whole template body, gives the template's fields. */
	public TemplateMessage(android.database.Cursor cursor) {
		super(cursor);
		setContent(getContent());
	}

	/** The whole body is the content: TemplateParser reads the template's fields from it. */
	@Override
	public void setContent(String content) {
		super.setContent(content);
		com.alibaba.mobileim.channel.message.template.TemplateMsg body =
				new com.alibaba.mobileim.channel.message.template.TemplateMsg(getMsgId());
		if (content != null && new com.alibaba.mobileim.channel.message.template.TemplateParser(body, null).parse(content) == 0) {
			tmpid = body.getTmpid();
			layout = body.getLayout();
			tmp = body.getTmp();
			title = body.getTitle();
			summary = body.getSummary();
			try {
				templateMsg = tmp != null && tmp.startsWith("{")
						? com.alibaba.mobileim.gingko.model.message.template.TemplateReader.read(tmpid, new org.json.JSONObject(tmp)) : null;
			} catch (org.json.JSONException e) {
				templateMsg = null;
			}
		}
	}

	/** Which template draws the message, e.g. 20001 a web page, 20003 plain text, 20006 audio. */
	public int getTmpid() {
		return tmpid;
	}

	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	/** "center", or a side layout the list resolves to left or right by author. */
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

	/** The template's own summary, not the JSON body the content holds. */
	@Override
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/** The template data parsed for its kind; null when none was set. */
	public BaseTemplateMsg getTemplateMsg() {
		return templateMsg;
	}

	public void setTemplateMsg(BaseTemplateMsg templateMsg) {
		this.templateMsg = templateMsg;
	}
}
