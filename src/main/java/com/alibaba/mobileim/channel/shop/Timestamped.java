/*
 * Exposes a text label and a long timestamp for an item.
 */
package com.alibaba.mobileim.channel.shop;

public interface Timestamped {
	public String getLabel();
	public long getTimestamp();
}
