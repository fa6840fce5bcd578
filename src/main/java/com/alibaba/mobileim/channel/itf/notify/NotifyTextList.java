package com.alibaba.mobileim.channel.itf.notify;

import java.util.ArrayList;

public class NotifyTextList {
	/**
	 * The list is never null after construction; parsers append to it directly.
	 */
	public ArrayList<String> items;
	
	public NotifyTextList() {
		items = new ArrayList<String>();
	}
}
