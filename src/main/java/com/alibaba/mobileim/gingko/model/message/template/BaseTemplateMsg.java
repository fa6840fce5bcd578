package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * The data of a template message (its "tmp" JSON object) as the chat list draws it; each template
 * kind adds its own fields. Every kind may carry "from", the sender label shown with it.
 */
public class BaseTemplateMsg {

	private final String from;

	public BaseTemplateMsg(JSONObject tmp) {
		this.from = tmp == null ? null : tmp.optString("from", null);
	}

	/** The sender label, or null when the template carries none. */
	public String getFrom() {
		return from;
	}
}
