/*
 * Contract for message rows. getItemCount and getItemType describe the view types, and
 * createItemView wraps a content view for one type using an AopViewParam. The side-view builders
 * and the click, long-click, selection and deselection callbacks each take the fragment and
 * message, while isItemEnabled is keyed by position instead.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

public interface MessageItemViewPointcut {
    int getItemCount();
    int getItemType(YWMessage message);

    View createItemView(Fragment fragment,YWMessage ywMessage, View contentView, int type, AopViewParam aopViewParam);
    boolean isItemEnabled(int pos);
    View createLeftView(Fragment fragment,YWMessage ywMessage);
    View createRightView(Fragment fragment,YWMessage ywMessage);
    void onItemClick(Fragment fragment,YWMessage ywMessage);
    void onItemLongClick(Fragment fragment,YWMessage ywMessage);
    void onItemSelected(Fragment fragment,YWMessage ywMessage);
    void onItemDeselected(Fragment fragment,YWMessage ywMessage);
}
