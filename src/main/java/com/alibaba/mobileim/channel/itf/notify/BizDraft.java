/*
 * Holds the fields read from a BIZ object before they are copied onto a plugin.
 */
package com.alibaba.mobileim.channel.itf.notify;

class BizDraft {
	String title = "";
	String summary = "";
	String bizType = "";
	String itemId = "";
	String action = "";
	int bizMode = 0;
	int tmpId;
	int expTime = 0;
	String icon	= "";
	String body = "";
}
