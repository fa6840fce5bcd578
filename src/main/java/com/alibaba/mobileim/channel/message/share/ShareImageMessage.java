package com.alibaba.mobileim.channel.message.share;

/**
 * A share whose image is uploaded before it is sent; the image is then pointed at its uploaded URL.
 */
public interface ShareImageMessage {

	String getImage();

	void setImage(String image);
}
