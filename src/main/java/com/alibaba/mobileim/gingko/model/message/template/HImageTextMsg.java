package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A horizontal image-and-text template: an image beside a text block.
 */
public class HImageTextMsg extends BaseTemplateMsg {

	private SubItem image;
	private String imageAlign;
	private MultiTxt multitxt;
	private String[] action;

	/** tmp is the template data; only its "from" is read here, the rest is set by TemplateReader. */
	public HImageTextMsg(JSONObject tmp) {
		super(tmp);
	}

	public SubItem getImage() {
		return image;
	}

	public void setImage(SubItem image) {
		this.image = image;
	}

	public String getImageAlign() {
		return imageAlign;
	}

	public void setImageAlign(String imageAlign) {
		this.imageAlign = imageAlign;
	}

	public MultiTxt getMultitxt() {
		return multitxt;
	}

	public void setMultitxt(MultiTxt multitxt) {
		this.multitxt = multitxt;
	}

	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}
}
