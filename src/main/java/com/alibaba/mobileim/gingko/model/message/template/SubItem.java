package com.alibaba.mobileim.gingko.model.message.template;

/**
 * One element of a template message (a title, text, image or button) as the chat list draws it: its
 * label or image url, its color and attributes, and the actions a tap runs. Kinds are told apart by getType().
 */
public class SubItem {

	private String type;
	private String label;
	private String url;
	private String color;
	private String attr;
	private String[] action;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** A color Color.parseColor reads, e.g. "#ff0000". */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/** Text attributes; "S" strikes the text through. */
	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	/** Action URLs run in order when the item is tapped. */
	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}
}
