package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A flex-grid template (tmpid 20014): a tree of boxes under one root box.
 */
public class FlexGridTemplateMsg extends BaseTemplateMsg {

	private Box view;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public FlexGridTemplateMsg(JSONObject tmp) {
		super(tmp);
	}

	public Box getView() {
		return view;
	}

	public void setView(Box view) {
		this.view = view;
	}
}
