/*
 * Adds the fields of a share message to Message, so one object serves both as a message-table row
 * and as the ShareMessageInfo and ShareImageMessage views. The share fields are plain in-memory
 * values: neither Message.getContentValues nor the cursor constructor touches them, so they have
 * to be set after construction.
 */
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.channel.message.share.ShareImageMessage;
import com.alibaba.mobileim.channel.message.share.ShareMessageInfo;

/**
 * A share message (subtype 55) as the kit keeps it: the message row plus the share fields read
 * from its body by ShareMessageDecoder.
 */
public class ShareMessage extends Message implements ShareMessageInfo, ShareImageMessage {

	/**
	 * Kind of share within subtype 55.
	 */
	private int shareMsgSubtype;
	private String title;
	private String text;
	private String link;
	private String image;
	/**
	 * Size of the shared image, kept apart from the width and height that Message stores for image
	 * messages.
	 */
	private int imgWidth;
	private int imgHeight;
	/**
	 * The sns and feed ids are longs, unlike the int image size.
	 */
	private long snsId;
	private long feedId;
	/**
	 * Held as one string and not parsed here.
	 */
	private String shareMsgItems;

	/**
	 * Both constructors leave every share field null or 0.
	 */
	public ShareMessage() {
	}

	public ShareMessage(long msgId) {
		super(msgId);
	}

	@Override
	public int getShareMsgSubtype() {
		return shareMsgSubtype;
	}

	@Override
	public void setShareMsgSubtype(int shareMsgSubtype) {
		this.shareMsgSubtype = shareMsgSubtype;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int getImgWidth() {
		return imgWidth;
	}

	@Override
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	@Override
	public int getImgHeight() {
		return imgHeight;
	}

	@Override
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	@Override
	public long getSnsId() {
		return snsId;
	}

	@Override
	public void setSnsId(long snsId) {
		this.snsId = snsId;
	}

	@Override
	public long getFeedId() {
		return feedId;
	}

	@Override
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	@Override
	public String getShareMsgItems() {
		return shareMsgItems;
	}

	@Override
	public void setShareMsgItems(String shareMsgItems) {
		this.shareMsgItems = shareMsgItems;
	}
}
