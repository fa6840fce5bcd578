/*
 * Pairs a display text with a tag list, both starting empty rather than null.
 */
package com.alibaba.mobileim.channel.itf.notify;

public class NotifyContent {
	public String text = "";
	public NotifyTextList tags = new NotifyTextList();
	
	public NotifyContent() {}
}
