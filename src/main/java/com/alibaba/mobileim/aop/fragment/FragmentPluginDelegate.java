/*
 * Connects one chat fragment to an optional plugin. Each public method fetches the current plugin
 * from getHandler() and uses instanceof to test whether it implements the pointcut interface that
 * owns that callback; if so it casts and forwards the call, and if not it returns a fixed
 * fallback. The class declares no fields of its own, and the handler is fetched again on every
 * call, so the interfaces the plugin implements decide, call by call, which methods take effect.
 * Fallbacks vary by method: null for views, messages and text, 0 or false for most counts and
 * flags, -1 or WRAP_CONTENT for style values, and true for canHandle and shouldStartIntent.
 */
package com.alibaba.mobileim.aop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.aop.model.GoodsDetails;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.pointcuts.chat.ActionCallback;
import com.alibaba.mobileim.aop.pointcuts.chat.AdapterPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageStylePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.BubblePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.ContentViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.CountPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.ChatLifecyclePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.GoodsViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.GoodsPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.GridPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.IntentHandler;
import com.alibaba.mobileim.aop.pointcuts.chat.IntentViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.ItemStylePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageItemViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageCreatePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageDeletePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageListener;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageFilterPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageTextPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.MessageViewPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.StartEndPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.TextPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.TitlePointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.TouchPointcut;
import com.alibaba.mobileim.aop.pointcuts.chat.UrlCallback;
import com.alibaba.mobileim.aop.pointcuts.chat.ViewFactory;
import com.alibaba.mobileim.aop.pointcuts.chat.WebPointcut;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AopViewParam;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;

import java.util.List;

/**
 * Forwards chat fragment callbacks to the plugin handler when it implements the matching pointcut,
 * otherwise returns a default value.
 */
public class FragmentPluginDelegate extends PointcutBase<Fragment> {
    /**
     * Hands the fragment to PointcutBase. Later, handleMessageText, onUrlLoaded, onWebViewReady,
     * createContentView, createView and the goods methods read it back as target instead of taking
     * a fragment argument.
     */
    public FragmentPluginDelegate(Fragment target) {
        super(target);
    }

    /**
     * The parameter named target shadows the inherited field, so the fragment passed in, not the
     * one from the constructor, reaches the plugin. Unlike most booleans here the fallback is
     * true: a missing plugin, or one without BubblePointcut, counts as able to handle the
     * fragment, and only a BubblePointcut can say no.
     */
    public boolean canHandle(Fragment target) {
        Plugin handler = getHandler();
        if (handler instanceof BubblePointcut) {
            return ((BubblePointcut)handler).canHandle(target);
        }
        return true;
    }

    /**
     * The plugin receives convertView and position unchanged and may reuse the recycled view.
     * Without a MessageItemViewPointcut the result is null, so the caller gets no view of its own
     * from the plugin.
     */
    public View createItemView(Fragment fragment, YWMessage yWMessage, View convertView, int position, AopViewParam mViewParam) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).createItemView(fragment, yWMessage, convertView, position, mViewParam);
        }
        return null;
    }

    /**
     * The fallback of -1 lies outside the non-negative range Android adapters use for view types,
     * so it cannot be mistaken for a real type returned by a MessageItemViewPointcut.
     */
    public int getItemType(YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).getItemType(yWMessage);
        }
        return -1;
    }

    /**
     * A pure forward with no fallback: nothing happens when the plugin lacks
     * MessageItemViewPointcut. onItemDeselected is routed to the same pointcut.
     */
    public void onItemSelected(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            ((MessageItemViewPointcut)handler).onItemSelected(fragment, yWMessage);
        }
    }

    /**
     * Answered by MessageItemViewPointcut. getCount, further down, asks CountPointcut instead, so
     * the two counts can differ for the same plugin.
     */
    public int getItemCount() {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).getItemCount();
        }
        // Without an MessageItemViewPointcut the plugin contributes no items.
        return 0;
    }

    /**
     * A null handler returns null at once, and the instanceof test returns the same for a plugin
     * without MessageItemViewPointcut. Either way only that pointcut can supply a right-side view,
     * as in createLeftView.
     */
    public View createRightView(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler == null) {
            return null;
        }

        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).createRightView(fragment, yWMessage);
        }
        return null;
    }

    /**
     * Click, long click, select and deselect all go to the same MessageItemViewPointcut and are
     * silently dropped when the plugin lacks it.
     */
    public void onItemClick(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            ((MessageItemViewPointcut)handler).onItemClick(fragment, yWMessage);
        }
    }

    public View createLeftView(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).createLeftView(fragment, yWMessage);
        }
        return null;
    }

    public void onItemLongClick(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            ((MessageItemViewPointcut)handler).onItemLongClick(fragment, yWMessage);
        }
    }

    /**
     * The position is passed through unchecked. Any bounds test against getItemCount is left to
     * the plugin.
     */
    public boolean isItemEnabled(int position) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            return ((MessageItemViewPointcut)handler).isItemEnabled(position);
        }
        // Without an MessageItemViewPointcut every position reports disabled, whatever the position
        // value.
        return false;
    }

    public void onItemDeselected(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageItemViewPointcut) {
            ((MessageItemViewPointcut)handler).onItemDeselected(fragment, yWMessage);
        }
    }

    /**
     * Only the conversation is passed here. isStartAllowed also receives the fragment, so a
     * StartEndPointcut can make the permission depend on the screen while the count depends on the
     * conversation alone.
     */
    public int getStartCount(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof StartEndPointcut) {
            return ((StartEndPointcut)handler).getStartCount(conversation);
        }
        // Start and end counts default to 0, and isStartAllowed/isEndAllowed default to false.
        // Without a StartEndPointcut no range is applied at either end.
        return 0;
    }

    public boolean isStartAllowed(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof StartEndPointcut) {
            return ((StartEndPointcut)handler).isStartAllowed(fragment, conversation);
        }
        return false;
    }

    /**
     * Mirrors getStartCount for the other end of the range, reading the same StartEndPointcut.
     */
    public int getEndCount(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof StartEndPointcut) {
            return ((StartEndPointcut)handler).getEndCount(conversation);
        }
        return 0;
    }

    public boolean isEndAllowed(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof StartEndPointcut) {
            return ((StartEndPointcut)handler).isEndAllowed(fragment, conversation);
        }
        return false;
    }

    /**
     * Without a TouchPointcut this returns false, the value Android touch handlers use to mean the
     * event was not consumed.
     */
    public boolean onTouchEvent(Fragment fragment, Conversation conversation, MotionEvent event) {
        Plugin handler = getHandler();
        if (handler instanceof TouchPointcut) {
            return ((TouchPointcut)handler).onTouchEvent(fragment, conversation, event);
        }
        return false;
    }

    /**
     * Goes to UrlCallback and carries the fragment given by the caller. onUrlLoaded, below, goes
     * to WebPointcut and always passes the stored target.
     */
    public void onUrlResult(Fragment fragment, String url, boolean result) {
        Plugin handler = getHandler();
        if (handler instanceof UrlCallback) {
            ((UrlCallback)handler).onUrlResult(fragment, url, result);
        }
    }

    /**
     * Takes no arguments, so an ActionCallback plugin gets no context from this call.
     */
    public void onCallback() {
        Plugin handler = getHandler();
        if (handler instanceof ActionCallback) {
            ((ActionCallback)handler).onCallback();
        }
    }

    /**
     * Both this and shouldShowBubble fall back to false, so with no BubblePointcut neither hiding
     * nor showing is requested. A plugin can return true from both, and this class does not settle
     * which one wins.
     */
    public boolean shouldHideBubble(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof BubblePointcut) {
            return ((BubblePointcut)handler).shouldHideBubble(fragment, yWMessage);
        }
        return false;
    }

    public boolean shouldShowBubble(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof BubblePointcut) {
            return ((BubblePointcut)handler).shouldShowBubble(fragment, yWMessage);
        }
        return false;
    }

    /**
     * onFragmentStart, onFragmentStop, onFragmentDestroy, onNewIntent, onRestoreInstanceState,
     * onDetach and onBackPressed all go to ChatLifecyclePointcut, so a plugin gets all of these
     * lifecycle events or none.
     */
    public void onFragmentStart(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onFragmentStart(fragment, conversation);
        }
    }

    /**
     * The explicit null check and the instanceof fallback both return false, so only a
     * ChatLifecyclePointcut can report the back press as taken.
     */
    public boolean onBackPressed(Fragment fragment) {
        Plugin handler = getHandler();
        if (handler == null) {
            return false;
        }
        if (handler instanceof ChatLifecyclePointcut) {
            return ((ChatLifecyclePointcut)handler).onBackPressed(fragment);
        }
        return false;
    }

    /**
     * Reads CountPointcut, separate from the MessageItemViewPointcut behind getItemCount, and
     * likewise falls back to 0.
     */
    public int getCount() {
        Plugin handler = getHandler();
        if (handler instanceof CountPointcut) {
            return ((CountPointcut)handler).getCount();
        }
        return 0;
    }

    /**
     * The plugin receives the stored target, not a parameter. Falling back to false means the text
     * is reported as unhandled when there is no MessageTextPointcut.
     */
    public boolean handleMessageText(YWMessage yWMessage, String currentText, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageTextPointcut) {
            return ((MessageTextPointcut)handler).handleMessageText(target, yWMessage, currentText, conversation);
        }
        return false;
    }

    /**
     * Sent and received messages both go to MessageListener. With no listener, both events are
     * dropped.
     */
    public void onMessageSent(Conversation conversation, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageListener) {
            ((MessageListener)handler).onMessageSent(conversation, yWMessage);
        }
    }

    public void onMessageReceived(Conversation conversation, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageListener) {
            ((MessageListener)handler).onMessageReceived(conversation, yWMessage);
        }
    }

    /**
     * The inflater comes from target.getActivity(), so target must be attached to an activity when
     * the plugin implements ContentViewPointcut. Without that pointcut the activity is never
     * touched and null comes back.
     */
    public View createContentView(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ContentViewPointcut) {
            ContentViewPointcut contentViewFactory = (ContentViewPointcut) handler;
            LayoutInflater mLayoutInflater = (LayoutInflater) target.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return contentViewFactory.createContentView(target, target.getActivity(), mLayoutInflater, conversation);
        }
        return null;
    }

    /**
     * Falls back to false, so content a plugin never supplies is also reported as not visible.
     */
    public boolean isContentVisible(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ContentViewPointcut) {
            return ((ContentViewPointcut)handler).isContentVisible(fragment, conversation);
        }
        return false;
    }

    public void onUrlLoaded(String url, boolean success) {
        Plugin handler = getHandler();
        if (handler instanceof WebPointcut) {
            ((WebPointcut)handler).onUrlLoaded(target, url, success);
        }
    }

    /**
     * One of only two booleans that fall back to true: with no IntentHandler the intent is allowed
     * to start. onIntentResult reports to the same pointcut.
     */
    public boolean shouldStartIntent(Conversation conversation, Intent intent) {
        Plugin handler = getHandler();
        if (handler instanceof IntentHandler) {
            return ((IntentHandler)handler).shouldStartIntent(conversation, intent);
        }
        return true;
    }

    /**
     * createIntentView and isIntentValid share IntentViewPointcut. Without it the view is null and
     * the intent counts as invalid.
     */
    public View createIntentView(Fragment fragment, Intent intent) {
        Plugin handler = getHandler();
        if (handler instanceof IntentViewPointcut) {
            return ((IntentViewPointcut)handler).createIntentView(fragment, intent);
        }
        return null;
    }

    public boolean isIntentValid(Fragment fragment, Intent intent) {
        Plugin handler = getHandler();
        if (handler instanceof IntentViewPointcut) {
            return ((IntentViewPointcut)handler).isIntentValid(fragment, intent);
        }
        return false;
    }

    /**
     * Passes the stored target together with the WebView to WebPointcut, the same pointcut that
     * receives onUrlLoaded.
     */
    public boolean onWebViewReady(android.webkit.WebView webView) {
        Plugin handler = getHandler();
        if (handler instanceof WebPointcut) {
            return ((WebPointcut)handler).onWebViewReady(target, webView);
        }
        return false;
    }

    public GoodsInfo createGoodsInfo(Fragment fragment, YWMessage yWMessage, String currentText, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof GoodsViewPointcut) {
            return ((GoodsViewPointcut)handler).createGoodsInfo(fragment, yWMessage, currentText, conversation);
        }
        // Null goods info when there is no GoodsViewPointcut; the view factory below shares the
        // same pointcut and default.
        return null;
    }

    public View createGoodsView(Fragment fragment, YWMessage yWMessage, String currentText, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof GoodsViewPointcut) {
            return ((GoodsViewPointcut)handler).createGoodsView(fragment, yWMessage, currentText, conversation);
        }
        return null;
    }

    /**
     * Unlike handleMessageText, this takes the fragment as a parameter and asks TextPointcut, and
     * no message is involved.
     */
    public boolean handleText(Fragment fragment, String currentText, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof TextPointcut) {
            return ((TextPointcut)handler).handleText(fragment, currentText, conversation);
        }
        return false;
    }

    /**
     * withAutoReply reaches the plugin unchanged. What it changes is up to the
     * MessageCreatePointcut.
     */
    public YWMessage createMessage(Fragment fragment, Conversation conversation, boolean withAutoReply) {
        Plugin handler = getHandler();
        if (handler instanceof MessageCreatePointcut) {
            return ((MessageCreatePointcut)handler).createMessage(fragment, conversation, withAutoReply);
        }
        // Without a MessageCreatePointcut no message is built, and null is returned. Callers must
        // check it before sending.
        return null;
    }

    public String getMessageText(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageCreatePointcut) {
            return ((MessageCreatePointcut)handler).getMessageText(fragment, conversation);
        }
        // Null text, not an empty string, when there is no MessageCreatePointcut.
        return null;
    }

    /**
     * Shares MessageCreatePointcut with createMessage and getMessageText and, like them, yields
     * null without it.
     */
    public YWMessage createReplyMessage(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageCreatePointcut) {
            return ((MessageCreatePointcut)handler).createReplyMessage(fragment, conversation);
        }
        return null;
    }

    /**
     * Asks MessageViewPointcut, which is a different interface from MessageItemViewPointcut behind
     * createItemView, so a plugin may supply one kind of view without the other.
     */
    public View createMessageView(Fragment fragment, YWMessage yWMessage, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageViewPointcut) {
            return ((MessageViewPointcut)handler).createMessageView(fragment, yWMessage, conversation);
        }
        return null;
    }

    /**
     * The label is read from MessageDeletePointcut, the same interface that answers
     * isMessageDeletable, and is null without it.
     */
    public String getMessageLabel(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageDeletePointcut) {
            return ((MessageDeletePointcut)handler).getMessageLabel(fragment, yWMessage);
        }
        return null;
    }

    public boolean isMessageAllowed(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        if (handler instanceof MessageFilterPointcut) {
            return ((MessageFilterPointcut)handler).isMessageAllowed(fragment, yWMessage);
        }
        // Without a MessageFilterPointcut every message is reported as not allowed.
        return false;
    }

    public boolean isMessageDeletable(Fragment fragment, YWMessage yWMessage) {
        Plugin handler = getHandler();
        // Deletability is answered by MessageDeletePointcut, not MessageFilterPointcut. A
        // plugin that implements only the permission pointcut therefore always gets false here.
        if (handler instanceof MessageDeletePointcut) {
            return ((MessageDeletePointcut)handler).isMessageDeletable(fragment, yWMessage);
        }
        return false;
    }

    /**
     * Gives the plugin the adapter, message, conversation and bound view together. Nothing is
     * bound when there is no AdapterPointcut.
     */
    public void onBindAdapter(Fragment fragment, BaseAdapter adapter, YWMessage yWMessage, Conversation conversation, View view) {
        Plugin handler = getHandler();
        if (handler instanceof AdapterPointcut) {
            ((AdapterPointcut)handler).onBindAdapter(fragment, adapter, yWMessage, conversation, view);
        }
    }

    public void onIntentResult(Fragment fragment, View result, Conversation conversation, Intent intent) {
        Plugin handler = getHandler();
        if (handler instanceof IntentHandler) {
            ((IntentHandler)handler).onIntentResult(fragment, result, conversation, intent);
        }
    }

    /**
     * Passes the BaseChatPresenter along as messageLoader, so a ChatLifecyclePointcut can act on
     * the loader when a new intent arrives.
     */
    public void onNewIntent(Fragment fragment, android.content.Intent intent, BaseChatPresenter messageLoader) {
        Plugin handler = getHandler();
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onNewIntent(fragment, intent, messageLoader);
        }
    }

    /**
     * The argument order is savedState first, then fragment and conversation, unlike the
     * fragment-first order of the other lifecycle forwards.
     */
    public void onRestoreInstanceState(android.os.Bundle savedState, Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onRestoreInstanceState(savedState, fragment, conversation);
        }
    }

    /**
     * The icon, text size and color, click flags, offsets and size limits all come from
     * ItemStylePointcut. Without it the icon view is null and every number and flag falls back to
     * 0 or false.
     */
    public View getIconView() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getIconView();
        }
        return null;
    }

    public void onFragmentStop(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onFragmentStop(fragment, conversation);
        }
    }

    public int getTextSize() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getTextSize();
        }
        return 0;
    }

    public void onFragmentDestroy(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onFragmentDestroy(fragment, conversation);
        }
    }

    /**
     * Works like createContentView but asks ViewFactory and also passes the intent. It has the
     * same rule: target must be attached to an activity whenever the plugin implements
     * ViewFactory.
     */
    public View createView(Conversation conversation, Intent intent) {
        Plugin handler = getHandler();
        if (handler instanceof ViewFactory) {
            ViewFactory viewHandler = (ViewFactory) handler;
            LayoutInflater mLayoutInflater = (LayoutInflater) target.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return viewHandler.createView(target, target.getActivity(), mLayoutInflater, conversation, intent);
        }
        return null;
    }

    /**
     * Rows, columns and both offsets come from GridPointcut. With the 0 fallbacks, a grid sized
     * from these values has 0 × 0 = 0 cells.
     */
    public int getRowCount() {
        Plugin handler = getHandler();
        if (handler instanceof GridPointcut) {
            return ((GridPointcut)handler).getRowCount();
        }
        return 0;
    }

    public int getColumnCount() {
        Plugin handler = getHandler();
        if (handler instanceof GridPointcut) {
            return ((GridPointcut)handler).getColumnCount();
        }
        return 0;
    }

    /**
     * The plugin receives the stored target. The fallback is null rather than an empty list, so a
     * caller must check for null before iterating.
     */
    public List<GoodsDetails> getGoodsList(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof GoodsPointcut) {
            return ((GoodsPointcut)handler).getGoodsList(target, conversation);
        }
        return null;
    }

    /**
     * The selection goes to GoodsPointcut together with the stored target. Without that pointcut
     * it is not recorded anywhere in this class.
     */
    public void onGoodsSelected(GoodsDetails goodsDetails, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof GoodsPointcut) {
            ((GoodsPointcut)handler).onGoodsSelected(target, goodsDetails, conversation);
        }
    }

    /**
     * getDefaultGoods and getSelectedGoods both read GoodsPointcut and return null without it.
     * This class keeps no selection itself, so the answer depends entirely on the plugin.
     */
    public GoodsDetails getDefaultGoods() {
        Plugin handler = getHandler();
        if (handler instanceof GoodsPointcut) {
            return ((GoodsPointcut)handler).getDefaultGoods();
        }
        return null;
    }

    public GoodsDetails getSelectedGoods() {
        Plugin handler = getHandler();
        if (handler instanceof GoodsPointcut) {
            return ((GoodsPointcut)handler).getSelectedGoods();
        }
        return null;
    }

    public int getOffsetX() {
        Plugin handler = getHandler();
        if (handler instanceof GridPointcut) {
            return ((GridPointcut)handler).getOffsetX();
        }
        return 0;
    }

    public int getOffsetY() {
        Plugin handler = getHandler();
        if (handler instanceof GridPointcut) {
            return ((GridPointcut)handler).getOffsetY();
        }
        return 0;
    }

    /**
     * The 0 fallback, read as an Android color int, is 0x00000000, fully transparent black.
     */
    public int getTextColor() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getTextColor();
        }
        return 0;
    }

    public void onDetach() {
        Plugin handler = getHandler();
        // No-op without a ChatLifecyclePointcut, like the other lifecycle forwards.
        if (handler instanceof ChatLifecyclePointcut) {
            ((ChatLifecyclePointcut)handler).onDetach();
        }
    }

    public boolean isShowAvatar() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).isShowAvatar();
        }
        // Without a MessageStylePointcut the avatar is reported as hidden.
        return false;
    }

    /**
     * A float fallback of -1, below any real scale, lets a caller tell "no plugin value" apart
     * from a scale supplied by a MessageStylePointcut.
     */
    public float getScale() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getScale();
        }
        return -1;
    }

    public int getItemHeight(Conversation conversation, YWMessage yWMessage, boolean isLT) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getItemHeight(conversation, yWMessage, isLT);
        }
        // WRAP_CONTENT is -2 in ViewGroup.LayoutParams, so with no MessageStylePointcut a height
        // used directly lets the item size to its content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Left and right padding fall back to -1, while top and bottom fall back to WRAP_CONTENT, that
     * is -2.
     */
    public  int getPaddingLeft() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getPaddingLeft();
        }
        return -1;
    }

    /**
     * The fallback is WRAP_CONTENT (-2), not the -1 used by getPaddingLeft, so a caller that
     * detects the no-plugin case must test for -2 here.
     */
    public int getPaddingTop() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getPaddingTop();
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getViewType(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getViewType(conversation);
        }
        // -1 view type when there is no MessageStylePointcut.
        return -1;
    }

    /**
     * The margin, the padding and the per-conversation view type and gravity all take the
     * conversation and fall back to -1 without a MessageStylePointcut.
     */
    public int getMargin(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getMargin(conversation);
        }
        return -1;
    }

    public int getPaddingRight() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getPaddingRight();
        }
        return -1;
    }

    /**
     * Like getPaddingTop, this falls back to -2 rather than -1.
     */
    public int getPaddingBottom() {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getPaddingBottom();
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getPadding(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getPadding(conversation);
        }
        return -1;
    }

    public int getGravity(Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            return ((MessageStylePointcut)handler).getGravity(conversation);
        }
        // -1 gravity when there is no MessageStylePointcut.
        return -1;
    }

    public void decorateLeft(YWMessage yWMessage, RelativeLayout layout, Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        // Decorating is a no-op without a MessageStylePointcut, leaving the layout as passed in.
        // The same holds for decorateRight.
        if (handler instanceof MessageStylePointcut) {
            ((MessageStylePointcut)handler).decorateLeft(yWMessage, layout, fragment, conversation);
        }
    }

    public void decorateRight(YWMessage yWMessage, RelativeLayout layout, Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof MessageStylePointcut) {
            ((MessageStylePointcut)handler).decorateRight(yWMessage, layout, fragment, conversation);
        }
    }

    /**
     * Falls back to null, not an empty string, when the plugin lacks TitlePointcut.
     */
    public String getTitle(Fragment fragment, Conversation conversation) {
        Plugin handler = getHandler();
        if (handler instanceof TitlePointcut) {
            return ((TitlePointcut)handler).getTitle(fragment, conversation);
        }
        return null;
    }

    /**
     * isClickable, isLongClickable and isEnabled all fall back to false, so with no
     * ItemStylePointcut an item reports itself as not clickable and not enabled.
     */
    public boolean isClickable() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).isClickable();
        }
        return false;
    }

    public boolean isLongClickable() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).isLongClickable();
        }
        return false;
    }

    public boolean isEnabled() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).isEnabled();
        }
        return false;
    }

    /**
     * The left, top and right offsets default to 0; no bottom offset is forwarded.
     */
    public int getLeftOffset() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getLeftOffset();
        }
        return 0;
    }

    public int getTopOffset() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getTopOffset();
        }
        return 0;
    }

    public int getRightOffset() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getRightOffset();
        }
        return 0;
    }

    /**
     * The minimum width and height fall back to 0, which sets no lower bound.
     */
    public int getMinWidth() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getMinWidth();
        }
        return 0;
    }

    public int getMinHeight() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getMinHeight();
        }
        return 0;
    }

    /**
     * The maximum width also falls back to 0, the same as the minimum. Any caller that applies it
     * as a limit must treat 0 as the no-plugin case.
     */
    public int getMaxWidth() {
        Plugin handler = getHandler();
        if (handler instanceof ItemStylePointcut) {
            return ((ItemStylePointcut)handler).getMaxWidth();
        }
        return  0;
    }
}
