package com.alibaba.mobileim.gingko.model.message.template;

/**
 * The text block of an image-and-text template item: a title, a description and the actions both share.
 */
public class MultiTxt {

	private SubItem title;
	private SubItem description;
	private String[] action;

	public SubItem getTitle() {
		return title;
	}

	public void setTitle(SubItem title) {
		this.title = title;
	}

	public SubItem getDescription() {
		return description;
	}

	public void setDescription(SubItem description) {
		this.description = description;
	}

	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}
}
