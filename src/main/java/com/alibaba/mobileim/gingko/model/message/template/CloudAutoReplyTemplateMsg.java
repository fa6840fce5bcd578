package com.alibaba.mobileim.gingko.model.message.template;

import java.util.ArrayList;
import org.json.JSONObject;

/**
 * A cloud auto-reply template: its items, each drawn as its own line with its own actions.
 */
public class CloudAutoReplyTemplateMsg extends BaseTemplateMsg {

	private ArrayList<SubItem> items;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public CloudAutoReplyTemplateMsg(JSONObject tmp) {
		super(tmp);
	}

	public ArrayList<SubItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<SubItem> items) {
		this.items = items;
	}
}
