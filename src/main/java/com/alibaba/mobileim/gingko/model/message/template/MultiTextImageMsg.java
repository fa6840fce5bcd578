package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A multi image-and-text template: a vertical header item followed by horizontal items.
 */
public class MultiTextImageMsg extends BaseTemplateMsg {

	private VImageTextMsg header;
	private HImageTextMsg[] info;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public MultiTextImageMsg(JSONObject tmp) {
		super(tmp);
	}

	public VImageTextMsg getHeader() {
		return header;
	}

	public void setHeader(VImageTextMsg header) {
		this.header = header;
	}

	public HImageTextMsg[] getInfo() {
		return info;
	}

	public void setInfo(HImageTextMsg[] info) {
		this.info = info;
	}
}
