package com.alibaba.mobileim.ui.chat;

/**
 * Where an app registers its chat customisations (custom message rows, bubble styles, its own link
 * handling) before a chat opens; each is null, the kit's behaviour, until set.
 */
public class ChattingCustomFactory {
	private static final ChattingCustomFactory instance = new ChattingCustomFactory();
	private CustomChatHelper customChatHelper;
	private BubbleStyleProvider bubbleStyleProvider;
	private LinkHandler linkHandler;

	public static ChattingCustomFactory getInstance() {
		return instance;
	}

	public CustomChatHelper getCustomChatHelper() {
		return customChatHelper;
	}

	public void setCustomChatHelper(CustomChatHelper customChatHelper) {
		this.customChatHelper = customChatHelper;
	}

	public BubbleStyleProvider getBubbleStyleProvider() {
		return bubbleStyleProvider;
	}

	public void setBubbleStyleProvider(BubbleStyleProvider bubbleStyleProvider) {
		this.bubbleStyleProvider = bubbleStyleProvider;
	}

	public LinkHandler getLinkHandler() {
		return linkHandler;
	}

	public void setLinkHandler(LinkHandler linkHandler) {
		this.linkHandler = linkHandler;
	}
}
