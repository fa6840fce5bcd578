package com.alibaba.mobileim.gingko.model.message.template;

import java.util.ArrayList;

/**
 * A box of a flex-grid template (FlexGridTemplateMsg): a "fix" box places its children on a grid by
 * location and span, a "flex" box lines them up by direction; sizes and paddings are numbers kept as text.
 */
public class Box {

	private String type;
	private String xSpan;
	private String ySpan;
	private String xLocation;
	private String yLocation;
	private String align;
	private String bgColor;
	private String flexDirection;
	private String justifyContent;
	private String alignItems;
	private String paddingTop;
	private String paddingRight;
	private String paddingDown;
	private String paddingLeft;
	private String[] action;
	private ArrayList<Box> childrenItem;

	/** "fix" or "flex" for boxes; a BoxItem's kind, e.g. "lbl" or "btn". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Width in grid columns, or "FIT". */
	public String getxSpan() {
		return xSpan;
	}

	public void setxSpan(String xSpan) {
		this.xSpan = xSpan;
	}

	public String getySpan() {
		return ySpan;
	}

	public void setySpan(String ySpan) {
		this.ySpan = ySpan;
	}

	public String getxLocation() {
		return xLocation;
	}

	public void setxLocation(String xLocation) {
		this.xLocation = xLocation;
	}

	public String getyLocation() {
		return yLocation;
	}

	public void setyLocation(String yLocation) {
		this.yLocation = yLocation;
	}

	/** "fs" (start) or "fe" (end). */
	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/** "row" or "column". */
	public String getFlexDirection() {
		return flexDirection;
	}

	public void setFlexDirection(String flexDirection) {
		this.flexDirection = flexDirection;
	}

	public String getJustifyContent() {
		return justifyContent;
	}

	public void setJustifyContent(String justifyContent) {
		this.justifyContent = justifyContent;
	}

	public String getAlignItems() {
		return alignItems;
	}

	public void setAlignItems(String alignItems) {
		this.alignItems = alignItems;
	}

	public String getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(String paddingTop) {
		this.paddingTop = paddingTop;
	}

	public String getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(String paddingRight) {
		this.paddingRight = paddingRight;
	}

	public String getPaddingDown() {
		return paddingDown;
	}

	public void setPaddingDown(String paddingDown) {
		this.paddingDown = paddingDown;
	}

	public String getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(String paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}

	public ArrayList<Box> getChildrenItem() {
		return childrenItem;
	}

	public void setChildrenItem(ArrayList<Box> childrenItem) {
		this.childrenItem = childrenItem;
	}
}
