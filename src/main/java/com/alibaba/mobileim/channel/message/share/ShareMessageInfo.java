package com.alibaba.mobileim.channel.message.share;

/**
 * The fields of a share message (subtype 55): a shared text, image or link, and the feed it
 * came from. ShareContentParser fills them from the share's JSON body.
 */
public interface ShareMessageInfo {

	long getMsgId();

	String getAuthorName();

	/** 9 shares a text, 10 and 11 a titled item; 9 and 10 may carry an image to upload first. */
	int getShareMsgSubtype();

	void setShareMsgSubtype(int shareMsgSubtype);

	String getTitle();

	void setTitle(String title);

	String getText();

	void setText(String text);

	String getLink();

	void setLink(String link);

	/** Image URL, or a local path while the image is not uploaded yet. */
	String getImage();

	void setImage(String image);

	int getImgWidth();

	void setImgWidth(int imgWidth);

	int getImgHeight();

	void setImgHeight(int imgHeight);

	/** Id of the feed account the share comes from; 0 for none. */
	long getSnsId();

	void setSnsId(long snsId);

	/** Id of the shared feed; 0 for none. */
	long getFeedId();

	void setFeedId(long feedId);

	/** The share's item list, kept as the JSON array text it came in. */
	String getShareMsgItems();

	void setShareMsgItems(String shareMsgItems);
}
