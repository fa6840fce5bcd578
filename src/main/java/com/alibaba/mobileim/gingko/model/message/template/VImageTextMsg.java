package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A vertical image-and-text template: title, image with its description, description text and buttons.
 */
public class VImageTextMsg extends BaseTemplateMsg {

	private SubItem title;
	private SubItem image;
	private SubItem imageDescription;
	private SubItem description;
	private SubItem[] buttons;
	private String imageAlign;
	private String[] action;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public VImageTextMsg(JSONObject tmp) {
		super(tmp);
	}

	public SubItem getTitle() {
		return title;
	}

	public void setTitle(SubItem title) {
		this.title = title;
	}

	public SubItem getImage() {
		return image;
	}

	public void setImage(SubItem image) {
		this.image = image;
	}

	public SubItem getImageDescription() {
		return imageDescription;
	}

	public void setImageDescription(SubItem imageDescription) {
		this.imageDescription = imageDescription;
	}

	public SubItem getDescription() {
		return description;
	}

	public void setDescription(SubItem description) {
		this.description = description;
	}

	public SubItem[] getButtons() {
		return buttons;
	}

	public void setButtons(SubItem[] buttons) {
		this.buttons = buttons;
	}

	public String getImageAlign() {
		return imageAlign;
	}

	public void setImageAlign(String imageAlign) {
		this.imageAlign = imageAlign;
	}

	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}
}
