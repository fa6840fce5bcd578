/*
 * Wraps one fragment and sends each query or lifecycle event to the plugin stored by PointcutBase,
 * but only when that plugin implements the interface the method needs. Otherwise a fixed default
 * is returned or, for void methods, nothing happens. One plugin can serve several groups by
 * implementing several interfaces: conversation info, header view, intent, activity lifecycle,
 * priority, colour, selection, item views, fragment lifecycle, toolbar, list items and sort order.
 * The plugin is looked up on every call, so setPlugin must run before callers can get non-default
 * answers. Several methods pass the stored target to the plugin, while others pass a fragment the
 * caller supplies.
 */
package com.alibaba.mobileim.aop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.aop.pointcuts.conversation.ActivityPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.AopConversationInfo;
import com.alibaba.mobileim.aop.pointcuts.conversation.IntentPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.PriorityPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.SelectablePointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.SortOrderPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.FragmentLifecyclePointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.ListItemPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.HeaderViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.ToolbarPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.BackgroundColorPointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.ItemViewPointcut;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

import java.util.Collections;
import java.util.List;

/**
 * The type argument fixes target as a support Fragment, which the conversation pointcuts receive
 * as their first argument.
 */
public class FragmentPointcutProxy extends PointcutBase<Fragment> {


    public FragmentPointcutProxy(Fragment target) {
        super(target);
    }

    /**
     * Null is returned whenever the plugin is absent or does not implement AopConversationInfo.
     */
    public String getTitle(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).getTitle(target,conversation);
        }
        return null;
    }

    public int getCount(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).getCount(target,conversation);
        }
        return 0;
    }

    public String getSubtitle(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).getSubtitle(target,conversation);
        }
        return null;
    }

    public void onClick(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
             ((AopConversationInfo) plugin).onClick(target,conversation);
        }
    }

    /**
     * Without an AopConversationInfo plugin this returns Collections.emptyList(), which is
     * immutable, so the result is non-null but cannot be added to.
     */
    public List<String> getItems(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).getItems(target,conversation);
        }
        return Collections.emptyList();
    }

    public void bindItemValue(Fragment target ,Conversation conversation, String item) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            ((AopConversationInfo) plugin).bindItemValue(this.target,conversation,item);
        }
    }

    /**
     * The fragment parameter shadows the target field, so the plugin sees the fragment the caller
     * passes rather than the one given at construction.
     */
    public boolean shouldIntercept(Fragment target,Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).shouldIntercept(target,conversation);
        }
        return false;
    }

    /**
     * Returns false without a matching plugin, so nothing counts as handled by default.
     */
    public boolean shouldHandle(Fragment target,Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof AopConversationInfo) {
            return ((AopConversationInfo) plugin).shouldHandle(target,conversation);
        }
        return false;
    }

    /**
     * The inflater comes from target.getActivity(), so the fragment must already be attached to an
     * activity when this runs. Without a HeaderViewPointcut plugin no view is created and null is
     * returned.
     */
    public View createHeaderView() {
        Plugin plugin = getHandler();
        if (plugin instanceof HeaderViewPointcut) {
            HeaderViewPointcut headerView = (HeaderViewPointcut) plugin;
            final LayoutInflater inflater = (LayoutInflater) target.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return headerView.createHeaderView(target,target.getActivity(),inflater);
        }
        return null;
    }

    /**
     * Does nothing unless the plugin implements HeaderViewPointcut.
     */
    public void setHeaderVisible(View headerView, boolean visible) {
        Plugin plugin = getHandler();
        if (plugin instanceof HeaderViewPointcut) {
             ((HeaderViewPointcut) plugin).setHeaderVisible(target,headerView,visible);
        }
    }

    /**
     * Both isEnabledFor and isAvailableFor default to false and forward the given fragment, not
     * target.
     */
    public boolean isEnabledFor(Fragment fragment) {
        Plugin plugin = getHandler();
        if (plugin instanceof HeaderViewPointcut) {
            return ((HeaderViewPointcut) plugin).isEnabledFor(fragment);
        }
        return false;
    }

    public boolean isAvailableFor(Fragment fragment) {
        Plugin plugin = getHandler();
        if (plugin instanceof HeaderViewPointcut) {
            return ((HeaderViewPointcut) plugin).isAvailableFor(fragment);
        }
        return false;
    }

    /**
     * Null means there is no IntentPointcut plugin. The fragment passed on is the argument, not
     * the stored target.
     */
    public Intent createIntent(Fragment target,Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof IntentPointcut) {
            return ((IntentPointcut) plugin).createIntent(target,conversation);
        }
        return null;
    }

    /**
     * The ActivityPointcut methods from here through onDestroyView take no fragment. They only
     * forward the call and do nothing for a plugin of another type.
     */
    public void attachList(Activity activity, ListView listView) {
        Plugin plugin = getHandler();
        if (plugin instanceof ActivityPointcut) {
            ((ActivityPointcut) plugin).attachList(activity,listView);
        }
    }

    public void onResume() {
        Plugin plugin = getHandler();
        if (plugin instanceof ActivityPointcut) {
            ((ActivityPointcut) plugin).onResume();
        }
    }

    public void onPause() {
        Plugin plugin = getHandler();
        if (plugin instanceof ActivityPointcut) {
            ((ActivityPointcut) plugin).onPause();
        }
    }

    public void onStop() {
        Plugin plugin = getHandler();
        if (plugin instanceof ActivityPointcut) {
            ((ActivityPointcut) plugin).onStop();
        }
    }

    public void onDestroyView() {
        Plugin plugin = getHandler();
        if (plugin instanceof ActivityPointcut) {
            ((ActivityPointcut) plugin).onDestroyView();
        }
    }

    /**
     * Priority defaults to 0 without a PriorityPointcut plugin.
     */
    public int getPriority(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof PriorityPointcut) {
            return ((PriorityPointcut) plugin).getPriority(target,conversation);
        }
        return 0;
    }




    /**
     * The fallback is the hex colour string #f4fbff, so null is returned only if the plugin itself
     * returns it.
     */
    public String getBackgroundColor() {
        Plugin plugin = getHandler();
        if (plugin instanceof BackgroundColorPointcut) {
            return ((BackgroundColorPointcut) plugin).getBackgroundColor();
        }
        return "#f4fbff";
    }

    public boolean isSelectable(Fragment fragment) {
        Plugin plugin = getHandler();
        if (plugin instanceof SelectablePointcut) {
            return ((SelectablePointcut) plugin).isSelectable(target);
        }
        return false;
    }

    /**
     * The context, convertView and parent are handed to the plugin unchanged. The result is null
     * when no ItemViewPointcut plugin is set.
     */
    public View createItemView(Context context, Conversation conversation, View convertView, ViewGroup parent) {
        Plugin plugin = getHandler();
        if (plugin instanceof ItemViewPointcut) {
            return  ((ItemViewPointcut) plugin).createItemView(context,conversation,convertView,parent);
        }
        return null;
    }



    /**
     * The FragmentLifecyclePointcut calls forward their fragment argument as given and do nothing
     * for other plugins.
     */
    public void onRestoreState(Bundle savedInstanceState,Fragment target) {
        Plugin plugin = getHandler();
        if (plugin instanceof FragmentLifecyclePointcut) {
            ((FragmentLifecyclePointcut) plugin).onRestoreState(savedInstanceState,target);
        }
    }

    public void onFragmentDetached(Fragment target) {
        Plugin plugin = getHandler();
        if (plugin instanceof FragmentLifecyclePointcut) {
            ((FragmentLifecyclePointcut) plugin).onFragmentDetached(target);
        }
    }

    public void onFragmentAttached(Fragment target) {
        Plugin plugin = getHandler();
        if (plugin instanceof FragmentLifecyclePointcut) {
            ((FragmentLifecyclePointcut) plugin).onFragmentAttached(target);
        }
    }

    /**
     * Null when the plugin does not implement ToolbarPointcut.
     */
    public View createToolbar(Context context) {
        Plugin plugin = getHandler();
        if (plugin instanceof ToolbarPointcut) {
            return ((ToolbarPointcut) plugin).createToolbar(context);
        }
        return null;
    }

    /**
     * Defaults to 0, unlike getItemLimit below, whose fallback is -1. Both consult
     * ListItemPointcut.
     */
    public int getMaxCount() {
        Plugin plugin = getHandler();
        if (plugin instanceof ListItemPointcut) {
            return ((ListItemPointcut) plugin).getMaxCount();
        }
        return 0;
    }

    public int getItemLimit(Conversation conversation) {
        Plugin plugin = getHandler();
        if (plugin instanceof ListItemPointcut) {
            return ((ListItemPointcut) plugin).getItemLimit(conversation);
        }
        return -1;
    }

    /**
     * Forwards convertView, position and the AopViewParam untouched. Returns null without a
     * ListItemPointcut plugin.
     */
    public View createListItemView(Fragment target, Conversation conversation, View convertView ,int position, AopViewParam param, ViewGroup parent) {
        Plugin plugin = getHandler();
        if (plugin instanceof ListItemPointcut) {
            return ((ListItemPointcut) plugin).createListItemView(target,conversation,convertView,position,param,parent);
        }
        return null;
    }

    /**
     * Checks PriorityPointcut, the same interface as getPriority, and defaults to true. It is the
     * only boolean in this class whose fallback is true.
     */
    public boolean isMultiSelect() {
        Plugin plugin = getHandler();
        if (plugin instanceof PriorityPointcut) {
            return ((PriorityPointcut) plugin).isMultiSelect();
        }
        return true;
    }

    /**
     * Sort order defaults to 0 without a SortOrderPointcut plugin.
     */
    public int getSortOrder() {
        Plugin plugin = getHandler();
        if (plugin instanceof SortOrderPointcut) {
            return ((SortOrderPointcut) plugin).getSortOrder();
        }
        return 0;
    }
}
