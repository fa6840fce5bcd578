/*
 * Fixed answers for conversation-list items, the list header, custom buttons and avatars. Views
 * come back as null, and counts, IDs and states as 0, with getItemViewType's -1 the one exception.
 * isItemClickable is the only boolean returning true, void hooks do nothing, and
 * getItemBackgroundColor returns a fixed color string. No arguments are read and no fields are
 * kept.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.conversation.CustomButtonAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemAvatarAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemBackgroundAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemClickAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemLongClickAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemTypeAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ItemViewAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ListHeaderAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ListLifecycleAdvice;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

/**
 * Aop默认实现
 */
public class DefaultItemViewAop extends AopBase implements ItemViewAdvice,
        ItemClickAdvice,
        ItemLongClickAdvice,
        ItemBackgroundAdvice,
        ItemTypeAdvice,
        ListHeaderAdvice,
        ListLifecycleAdvice,
        CustomButtonAdvice,
        ItemAvatarAdvice
{
	public DefaultItemViewAop(AopContext aopContext) {
		super(aopContext);
	}

    @Override
    public View createHeaderView(Context context) {
        return null;
    }

    /**
     * convertView is neither reused nor returned and parent is not touched; null comes back.
     */
    @Override
    public View getSimpleItemView(Context context, Conversation c, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View createTopView(Fragment fragment, Context context, LayoutInflater mInflater) {
        return null;
    }

    /**
     * Same as getSimpleItemView: the recycled convertView, position, viewParam and parent are all
     * ignored.
     */
    @Override
    public View getCustomItemView(Fragment fragment, Conversation c, View convertView, int position, AopViewParam viewParam,ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewTypeCount() {
        return 0;
    }

    @Override
    public boolean isItemClickable() {
        return true;
    }

    /**
     * -1 sits outside any zero-based type index and matches the count of 0 reported by
     * getItemViewTypeCount.
     */
    @Override
    public int getItemViewType(Conversation c) {
        return -1;
    }

    /**
     * A fixed six-digit "#RRGGBB" string, the form android.graphics.Color.parseColor accepts,
     * returned without reading any state.
     */
    @Override
    public String getItemBackgroundColor() {
        return "#e1f5fe";
    }

    /**
     * onItemAvatarClicked, onItemViewLongPressed, onItemViewBound and onListCreated are empty;
     * none keeps a reference to its fragment, view or bundle.
     */
    @Override
    public void onItemAvatarClicked(Fragment f) {

    }

    @Override
    public void onItemViewLongPressed(Fragment f) {

    }

    @Override
    public boolean isCustomMenuEnabled(Fragment f) {
        return false;
    }

    /**
     * The flag changes nothing; the bound view is left as it was.
     */
    @Override
    public void onItemViewBound(Fragment fragment, View parent, boolean flag) {

    }

    @Override
    public void onListCreated(Bundle bundle, Fragment fragment) {

    }

    @Override
    public boolean isMoreButtonReplaced(Fragment f) {
        return false;
    }

    @Override
    public boolean isHeaderHidden(Fragment f) {
        return false;
    }

    @Override
    public int getDividerResId() {
        return 0;
    }

    @Override
    public int getCustomButtonState(Fragment fragment, Conversation c) {
        return 0;
    }
}
