/*
 * Builds and fills chat list rows for template messages whose JSON payload is rendered in an
 * embedded hybrid web view, either as a URL to load or as inline HTML. createView caches the row's
 * subviews in a TemplateWebHolder kept as the view's tag. bindView reads that holder back and
 * calls loadContent, which shows a loading indicator, installs a fresh TemplateWebClient and H5
 * callback, and stores the indicator on the web view under a keyed tag before starting the load.
 * TemplateWebClient hides that indicator when the page finishes and sends URL loads to the
 * chatting fragment instead. The payload's sender name is passed to the base adapter's
 * applyLayout.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebViewClient;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWebViewManager extends BaseMessageAdapter {

	/**
	 * Context used to construct each TemplateWebClient in loadContent; both constructors set it.
	 */
	private Context context2;
	private OnLongClickListener longClickListener;
	private OnClickListener clickListener;
	private OnClickListener sendStateClickListener;
	/**
	 * Null when built with the three-argument constructor. Every use checks for it, so URL clicks
	 * and H5 page requests are then dropped and no web view is intercepted.
	 */
	private AspectChattingFragment chattingFragment;

	public View getView(int position, View convertView, ViewGroup parent,
			AvatarLoader avatarLoader) {
		// Rows whose tag is not a TemplateWebHolder came from another row type and are rebuilt
		// rather than rebound.
		if (convertView == null
				|| !(convertView.getTag() instanceof TemplateWebHolder)) {
			convertView = createView();
		}
		TemplateWebHolder holder = (TemplateWebHolder) convertView.getTag();
		if (holder == null) {
			return null;
		}

		bindView(convertView, position, avatarLoader);
		return convertView;
	}

	private class TemplateWebClient extends XBHybridWebViewClient {
		public TemplateWebClient(Context context) {
			super(context);
		}

		/**
		 * Returning true stops the WebView from navigating by itself; the URL goes to the fragment
		 * instead, so a link tap never replaces the rendered card.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (chattingFragment != null) {
				chattingFragment.onUrlClicked(chattingFragment, url, true);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Finds the loading view through the keyed tag that loadContent set before starting the
		 * load; that ordering is what lets this callback reach the indicator of the right row.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			((View) view.getTag(AppContext.getResId("id", "pubplat_list_position")))
					.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	class LoadingState {
		Integer position;
		View view;
	}

	/**
	 * Created only by the three-argument constructor, so it is null when the fragment constructor
	 * is used; release clears and drops it.
	 */
	private LinkedHashMap<String, LoadingState> pendingLoads;

	private final int maxWidth = 80;

	private final int mode = 1;

	private final int defaultMode = 0;

	boolean enabled;

	private Handler handler;

	/**
	 * Unlike the fragment constructor, this one creates pendingLoads and a Handler and leaves
	 * chattingFragment and the head and send-state listeners null.
	 */
	public TemplateWebViewManager(Context context, List<YWMessage> messages,
			OnLongClickListener longClickListener) {
		super(context, messages);
		this.context2 = context;
		this.pendingLoads = new LinkedHashMap<String, LoadingState>();
		this.handler = new Handler();

		this.longClickListener = longClickListener;
	}

	/**
	 * @param context
	 * @param messages
	 * @param longClickListener
	 *            长按监听
	 * @param clickListener
	 *            头像点击监听
	 * @param sendStateClickListener
	 *            发送错误消息点击监听
	 */
	public TemplateWebViewManager(AspectChattingFragment chattingFragment,
			Context context, List<YWMessage> messages,
			OnLongClickListener longClickListener, OnClickListener clickListener,
			OnClickListener sendStateClickListener) {
		super(context, messages);
		this.context2 = context;
		this.chattingFragment = chattingFragment;
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.sendStateClickListener = sendStateClickListener;
	}

	public View createView() {
		TemplateWebHolder holder = new TemplateWebHolder();
		View convertView = View.inflate(context,
				AppContext.getResId("layout", "aliwx_template_webview_item"), null);
		holder.contentLayout = convertView
				.findViewById(AppContext.getResId("id", "content_layout"));
		holder.webView = (XBHybridWebView) convertView.findViewById(AppContext
				.getResId("id", "webview"));
		holder.timeView = (TextView) convertView.findViewById(AppContext.getResId(
				"id", "show_time"));
		holder.lineView = (ImageView) convertView.findViewById(AppContext.getResId(
				"id", "line"));
		holder.leftHead = (WXNetworkImageView) convertView
				.findViewById(AppContext.getResId("id", "left_head"));
		holder.rightHead = (WXNetworkImageView) convertView
				.findViewById(AppContext.getResId("id", "right_head"));
		holder.sendState = convertView.findViewById(AppContext.getResId("id",
				"send_state"));
		holder.sendProgress = convertView.findViewById(AppContext.getResId("id",
				"send_state_progress"));
		holder.leftName = (TextView) convertView.findViewById(AppContext.getResId("id",
				"left_from"));
		holder.rightFrom = (TextView) convertView.findViewById(AppContext.getResId(
				"id", "right_from"));
		holder.leftFrom = (TextView) convertView.findViewById(AppContext.getResId(
				"id", "left_name"));
		holder.loadingView = convertView.findViewById(AppContext.getResId("id",
				"plugin_msg_loading"));

		// Listeners are attached once at creation because they do not depend on the bound message.
		if (clickListener != null) {
			holder.leftHead.setOnClickListener(clickListener);
			holder.rightHead.setOnClickListener(clickListener);
		}
		if (sendStateClickListener != null) {
			holder.sendState.setOnClickListener(sendStateClickListener);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public boolean bindView(View view, int position, AvatarLoader avatarLoader) {
		TemplateWebHolder holder = (TemplateWebHolder) view.getTag();
		// Hidden first so a recycled row drops its old timestamp; bindMessageTime may show them
		// again for this position.
		holder.timeView.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);
		if (messages != null && position < messages.size() && holder != null) {
			YWMessage message = messages.get(position);
			if (message != null && message instanceof TemplateMessage) {
				// Both the layout and the web view carry the row position as their plain tag for
				// the long-click listener. This plain tag is separate from the keyed tag that
				// loadContent sets on the web view, so the two do not overwrite each other.
				holder.contentLayout.setOnLongClickListener(longClickListener);
				holder.contentLayout.setTag(Integer.valueOf(position));
				holder.webView.setOnLongClickListener(longClickListener);
				holder.webView.setTag(Integer.valueOf(position));
				TemplateMessage tempMessage = (TemplateMessage) message;
				// loadContent returns the payload's sender name, not the content, and that name is
				// what applyLayout receives.
				String tmpContent = loadContent(holder,
						String.valueOf(tempMessage.getTmp()),
						tempMessage.getTmpid());
				if (avatarLoader != null) {
					applyLayout(avatarLoader, holder, tempMessage,
							AccountManager.getInstance().getUserId(), tmpContent);
					bindMessageTime(position, holder.timeView,
							holder.lineView);
				}

			}
		}
		return true;
	}

	/**
	 * Prepares the web view for this bind and starts loading the template payload. Template id
	 * 20001 loads the JSON "text" with loadUrl and makes the web view visible. Id 20002 renders
	 * "text" as HTML through loadDataWithBaseURL with no base URL, and any other id loads nothing.
	 * It returns a non-empty "from" value, otherwise null.
	 */
	private String loadContent(TemplateWebHolder holder, String tmp, int tmpid) {
		// Shown before any load starts; TemplateWebClient.onPageFinished hides it once the page is
		// done.
		holder.loadingView.setVisibility(View.VISIBLE);
		// A new client and H5 callback are installed on every bind, so a recycled web view always
		// reports to this manager's fragment.
		holder.webView.setWebViewClient(new TemplateWebClient(context2));
		holder.webView.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {

			@Override
			public void openH5Page(Context paramContext, String paramString,
					boolean reload) {
				if (chattingFragment != null) {
					chattingFragment.onOpenH5Page(paramString, reload);
				}

			}

			@Override
			public boolean interceptWebView(Context paramContext, WebView paramWebView) {
				// Without a fragment this returns false, so nothing is intercepted.
				return chattingFragment != null
						&& chattingFragment.onInterceptWebView(paramWebView);
			}
		});
		// Must be set before loadUrl or loadDataWithBaseURL so onPageFinished can find the
		// indicator through this key.
		holder.webView.setTag(AppContext.getResId("id", "pubplat_list_position"),
				holder.loadingView);
		// 20001: the text is a URL to load
		if (tmpid == 20001) {
			if (tmp != null) {
				try {
					JSONObject jsonObject = new JSONObject(tmp);
					if (jsonObject != null) {
						if (jsonObject.has("text")) {
							String text = jsonObject.getString("text");
							holder.webView.loadUrl(text);
							holder.webView.setVisibility(View.VISIBLE);
						}
						if (jsonObject.has("from")) {
							String fromname = jsonObject.getString("from");
							if (!TextUtils.isEmpty(fromname))
								return fromname;
						}
					}
				} catch (JSONException e) {
					// A malformed payload is logged and yields a null sender name; a URL or HTML
					// already handed to the web view keeps loading.
					DiagnosticLog.errorWithThrowable(
							"TextHtmlViewManager",
							e.getMessage(), e);
				}
			}
		// 20002: the text is HTML markup
		} else if (tmpid == 20002) {
			if (tmp != null) {
				try {
					JSONObject jsonObject = new JSONObject(tmp);
					if (jsonObject != null) {
						if (jsonObject.has("text")) {
							String text = jsonObject.getString("text");
							holder.webView.loadDataWithBaseURL(null, text,
									"text/html", "utf-8", null);
						}
						if (jsonObject.has("from")) {
							String fromname = jsonObject.getString("from");
							if (!TextUtils.isEmpty(fromname))
								return fromname;
						}
					}
				} catch (JSONException e) {
					DiagnosticLog.errorWithThrowable(
							"TextHtmlViewManager",
							e.getMessage(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Adds the web view and its loading indicator to the holder fields that applyLayout works on.
	 */
	static class TemplateWebHolder extends TemplateViewHolder {
		XBHybridWebView webView;
		View loadingView;
	}

	/**
	 * A map that was never created, as with the fragment constructor, skips the clear; afterwards
	 * the field is null either way.
	 */
	public void release() {
		if (this.pendingLoads != null) {
			pendingLoads.clear();
		}
		pendingLoads = null;
	}
}
