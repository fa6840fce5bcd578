/*
 * Plugin contract for message presentation. It provides layout values per conversation (view type,
 * margin, padding and gravity) and an item height per message with a boolean flag. It also has two
 * Bitmap transforms, one for images and one for thumbnails, and decorateLeft and decorateRight
 * hooks that receive the message's RelativeLayout. Avatar visibility, scale and four fixed
 * paddings take no arguments.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageStylePointcut extends Plugin {
    int getViewType(Conversation conversation);
    int getItemHeight(Conversation conversation,YWMessage ywMessage,boolean isReSignTasg);
    Bitmap processBitmap(Bitmap bitmap);
    void decorateLeft(YWMessage ywMessage, RelativeLayout layout, Fragment presenter, Conversation conversation);
    int getMargin(Conversation conversation);
    Bitmap processThumbnail(Bitmap bitmap);
    void decorateRight(YWMessage ywMessage, RelativeLayout layout, Fragment presenter, Conversation conversation);
    boolean isShowAvatar();
    float getScale();
    int getPadding(Conversation conversation);
    int getGravity(Conversation conversation);
    int getPaddingLeft();
    int getPaddingTop();
    int getPaddingRight();
    int getPaddingBottom();
}
