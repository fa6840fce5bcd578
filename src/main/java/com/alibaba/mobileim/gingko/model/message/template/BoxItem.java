package com.alibaba.mobileim.gingko.model.message.template;

/**
 * A leaf of a flex-grid template (a label, button, image or line) with its text, style and end location.
 */
public class BoxItem extends Box {

	private String content;
	private String color;
	private String textSize;
	private String textDecoration;
	private String buttonStyle;
	private String imageRender;
	private String lineSyle;
	private String xLocationEnd;
	private String yLocationEnd;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTextSize() {
		return textSize;
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	/** May contain "ul" (underline), "lt" (line-through) and "bold". */
	public String getTextDecoration() {
		return textDecoration;
	}

	public void setTextDecoration(String textDecoration) {
		this.textDecoration = textDecoration;
	}

	/** "bb" or "bg". */
	public String getButtonStyle() {
		return buttonStyle;
	}

	public void setButtonStyle(String buttonStyle) {
		this.buttonStyle = buttonStyle;
	}

	/** "fill" or "al". */
	public String getImageRender() {
		return imageRender;
	}

	public void setImageRender(String imageRender) {
		this.imageRender = imageRender;
	}

	/** "stock" (solid) or "dot". */
	public String getLineSyle() {
		return lineSyle;
	}

	public void setLineSyle(String lineSyle) {
		this.lineSyle = lineSyle;
	}

	public String getxLocationEnd() {
		return xLocationEnd;
	}

	public void setxLocationEnd(String xLocationEnd) {
		this.xLocationEnd = xLocationEnd;
	}

	public String getyLocationEnd() {
		return yLocationEnd;
	}

	public void setyLocationEnd(String yLocationEnd) {
		this.yLocationEnd = yLocationEnd;
	}
}
