/*
 * Adapts one profile ext entry to the Offer interface, mapping its fields onto getters with
 * different names: name to getTitle, displayContent to getSubtitle, type to getAvatarUrl, action
 * to getSignature and index to getCount.
 */
package com.alibaba.mobileim.channel.shop;

public class ProfileExtItem implements Offer {

	
	private String name;
	private String displayContent;
	private Integer type;
	private String action;
	private int index;
	@Override
	public String getTitle() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getSubtitle() {
		return displayContent;
	}
	public void setDisplayContent(String displayContent) {
		this.displayContent = displayContent;
	}
	@Override
	public int getAvatarUrl() {
		// Unboxes the Integer type, so a call before setType throws NullPointerException.
		return type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	@Override
	public String getSignature() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	@Override
	public int getCount() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	
	
}
