package com.alibaba.mobileim.aop.spi.chatting;

import android.graphics.Bitmap;

/**
 * Avatar look of the chat page: shape, size and visibility of left/right avatars.
 */
public interface AvatarAdvice {

	Bitmap processLeftAvatar(Bitmap photo);

	Bitmap processRightAvatar(Bitmap photo);

	float getAvatarCornerRadius();

	int getAvatarSize();

	boolean isLeftAvatarHidden();

	boolean isRightAvatarHidden();
}
