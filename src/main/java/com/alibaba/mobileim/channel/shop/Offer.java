/*
 * Read-only accessors for an offer entry, plus three type constants valued 1, 2 and 3.
 */
package com.alibaba.mobileim.channel.shop;

public interface Offer {
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;
	public String getTitle();
	public String getSubtitle();
	public int getAvatarUrl();
	public String getSignature();
	public int getCount();
}
