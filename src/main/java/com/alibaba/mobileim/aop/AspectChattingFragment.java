package com.alibaba.mobileim.aop;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.aop.model.TradeCardData;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AopViewParam;
import com.alibaba.mobileim.ui.route.TaobaoLauncher;

/**
 * The chat fragment's customisation points that the message list (ChattingListAdapter) and the
 * template views ask: bubbles, colours, custom message views and click hooks. Each returns the
 * kit's own behaviour here (0 or -1: the kit's resource, null: the kit's view, false: not
 * handled); an app's chat fragment overrides the ones it customises.
 */
public abstract class AspectChattingFragment extends Fragment {

	// ---- bubbles and colours (a resource id; 0: the kit's own) ----

	public int getMessageBubbleBackground(Conversation conversation, YWMessage message, boolean isRight) {
		return 0;
	}

	public int getLeftTextBubbleBackground() {
		return 0;
	}

	public int getRightTextBubbleBackground() {
		return 0;
	}

	public int getLeftImageBubbleBackground() {
		return 0;
	}

	public int getRightImageBubbleBackground() {
		return 0;
	}

	public int getCustomLeftBubbleBackground(Conversation conversation) {
		return 0;
	}

	public int getCustomRightBubbleBackground(Conversation conversation) {
		return 0;
	}

	public int getGeoLeftBubbleBackground(Conversation conversation) {
		return 0;
	}

	public int getGeoRightBubbleBackground(Conversation conversation) {
		return 0;
	}

	public int getLeftTextColor() {
		return 0;
	}

	public int getRightTextColor() {
		return 0;
	}

	public int getLeftLinkColor() {
		return 0;
	}

	public int getRightLinkColor() {
		return 0;
	}

	// ---- custom message views (null: the kit's view) ----

	/** The custom type (0..getCustomViewTypeCount()-1) of the message; -1: none. */
	public int getCustomViewType(YWMessage message) {
		return -1;
	}

	public int getCustomViewTypeCount() {
		return 0;
	}

	public boolean isCenterViewType(int viewType) {
		return false;
	}

	public View getCustomMessageView(AspectChattingFragment fragment, YWMessage message) {
		return null;
	}

	public View getCustomMessageViewByType(AspectChattingFragment fragment, YWMessage message, View convertView,
			int viewType, AopViewParam param) {
		return null;
	}

	public View getCustomViewWithoutHead(AspectChattingFragment fragment, YWMessage message, Conversation conversation) {
		return null;
	}

	public View getGeoMessageView(AspectChattingFragment fragment, YWMessage message) {
		return null;
	}

	public View getUrlView(AspectChattingFragment fragment, YWMessage message, String url, Conversation conversation) {
		return null;
	}

	public TradeCardData getTradeCardData(AspectChattingFragment fragment, YWMessage message, String url,
			Conversation conversation) {
		return null;
	}

	public void onBindSysMessage(AspectChattingFragment fragment, BaseAdapter adapter, YWMessage message,
			Conversation conversation, View sysMessageView) {
	}

	public void onBindLeftContent(YWMessage message, ViewGroup content, AspectChattingFragment fragment,
			Conversation conversation) {
	}

	public void onBindRightContent(YWMessage message, ViewGroup content, AspectChattingFragment fragment,
			Conversation conversation) {
	}

	/** The player's settings for the voice message; null: the kit's. */
	public Object getAudioPlayConfig(AspectChattingFragment fragment, YWMessage message) {
		return null;
	}

	// ---- clicks (true: handled, the kit does nothing more) ----

	public boolean onMessageClick(AspectChattingFragment fragment, YWMessage message) {
		return false;
	}

	public boolean onMessageLongClick(AspectChattingFragment fragment, YWMessage message) {
		return false;
	}

	public void onCustomMessageClick(AspectChattingFragment fragment, YWMessage message) {
	}

	public void onCustomMessageLongClick(AspectChattingFragment fragment, YWMessage message) {
	}

	public void onGeoMessageClick(AspectChattingFragment fragment, YWMessage message) {
	}

	public void onGeoMessageLongClick(AspectChattingFragment fragment, YWMessage message) {
	}

	public boolean onUrlClick(YWMessage message, String url, Conversation conversation) {
		return false;
	}

	public boolean onUrlClicked(AspectChattingFragment fragment, String url, boolean fromTemplate) {
		return false;
	}

	public boolean onGoodsItemClick(AspectChattingFragment fragment, String itemId, Conversation conversation) {
		return false;
	}

	/** A web template's page opens a page (H5Page createNewPage): the kit's web page opener shows it. */
	public void onOpenH5Page(String url, boolean reload) {
		TaobaoLauncher.openWebview(getActivity(), url);
	}

	public boolean onInterceptWebView(WebView webView) {
		return false;
	}

	/** The list stopped moving (its pending loads ran). */
	public void onListIdle() {
	}
}
