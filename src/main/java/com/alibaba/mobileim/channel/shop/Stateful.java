/*
 * Exposes one int state through getTitle, with two predefined values.
 */
package com.alibaba.mobileim.channel.shop;

public interface Stateful {
	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	public int getTitle();
}
