/*
 * Builds and fills chat list rows for template messages whose JSON payload carries a plain text
 * body. createView inflates the row, caches its subviews in a TemplateTextHolder stored as the
 * view's tag, and wires the optional head and send-state listeners. bindView reads that holder
 * back and parses the message's template JSON through fillText. It then hands the sender name to
 * the base adapter's applyLayout and bindMessageTime. getView reuses a recycled row only when its
 * tag is this holder type, so rows built for other message kinds are rebuilt rather than rebound.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTextViewManager extends BaseMessageAdapter {
	private OnLongClickListener longClickListener;
	private OnClickListener headClickListener;
	private OnClickListener sendStateClickListener;

	public TemplateTextViewManager(Context context, List<YWMessage> messages, OnLongClickListener longClickListener) {
		// Delegates with no head or send-state listener, so createView leaves those views without
		// click handlers.
		this(context, messages, longClickListener, null, null);
	}

	/**
	 * @param context
	 * @param messages
	 * @param longClickListener
	 *            长按监听
	 * @param headClickListener
	 *            头像点击监听
	 * @param sendStateClickListener
	 *            发送错误消息点击监听
	 */
	public TemplateTextViewManager(Context context, List<YWMessage> messages, OnLongClickListener longClickListener,
			OnClickListener headClickListener,
			OnClickListener sendStateClickListener) {
		super(context, messages);
		this.longClickListener = longClickListener;
		this.headClickListener = headClickListener;
		this.sendStateClickListener = sendStateClickListener;
	}
	
	public View createView() {
		TemplateTextHolder holder = new TemplateTextHolder();
		View convertView = View.inflate(context, AppContext.getResId("layout", "aliwx_template_text_item"), null);
		holder.contentLayout = convertView.findViewById(AppContext.getResId("id", "content_layout"));
		holder.contentText = (TextView) convertView.findViewById(AppContext.getResId("id", "content"));
		holder.timeView = (TextView) convertView.findViewById(AppContext.getResId("id", "show_time"));
		holder.lineView = (ImageView) convertView.findViewById(AppContext.getResId("id", "line"));
		holder.leftHead = (WXNetworkImageView) convertView.findViewById(AppContext.getResId("id", "left_head"));
		holder.rightHead = (WXNetworkImageView) convertView.findViewById(AppContext.getResId("id", "right_head"));
		holder.sendState = convertView.findViewById(AppContext.getResId("id", "send_state"));
		holder.sendProgress = convertView.findViewById(AppContext.getResId("id", "send_state_progress"));
		holder.leftName = (TextView) convertView.findViewById(AppContext.getResId("id", "left_from"));
		holder.leftFrom = (TextView) convertView.findViewById(AppContext.getResId("id", "left_name"));
		holder.rightFrom = (TextView) convertView.findViewById(AppContext.getResId("id", "right_from"));

		// Listeners are set once when the row is created, not on every bind, because they do not
		// depend on the message; a null listener simply leaves those views unwired.
		if (headClickListener != null) {
			holder.leftHead.setOnClickListener(headClickListener);
			holder.rightHead.setOnClickListener(headClickListener);
		}
		if (sendStateClickListener != null) {
			holder.sendState.setOnClickListener(sendStateClickListener);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public boolean bindView(View view, int position, int platformCode , AvatarLoader avatarLoader) {
		TemplateTextHolder holder = (TemplateTextHolder) view.getTag();
		// Time and divider are hidden first so a recycled row never keeps a stale timestamp;
		// bindMessageTime decides per position whether to show them again.
		holder.timeView.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);
		// A position past the end of the list, or a message that is not a TemplateMessage, leaves
		// the rest of the row as it was last bound, and the method still returns true.
		if (messages != null && position < messages.size() && holder != null) {
			YWMessage message = messages.get(position);
			if (message != null && message instanceof TemplateMessage) {
				holder.contentText.setOnLongClickListener(longClickListener);
				// The row position goes into the plain tag of both long-pressable views, so the
				// shared long-click listener can map the pressed view back to its message.
				holder.contentText.setTag(Integer.valueOf(position));
				holder.contentLayout.setOnLongClickListener(longClickListener);
				holder.contentLayout.setTag(Integer.valueOf(position));
				TemplateMessage tempMessage = (TemplateMessage) message;
				String userId = AccountManager.getInstance().getUserId();
				// String.valueOf turns a null payload into the text "null". That text is not a
				// JSON object, so with code 20003 it ends in fillText's logged-exception path and
				// yields no sender name.
				String fromName = fillText(String.valueOf(tempMessage.getTmp()), holder ,platformCode);
				// getView passes a null loader, so on that path only the content text is filled,
				// and the layout and time binding are skipped.
				if(avatarLoader != null){
					applyLayout(avatarLoader , holder, tempMessage, userId, fromName);
					bindMessageTime(position, holder.timeView, holder.lineView);
				}
				
			}
		}
		return true;
	}
	
	public View getView(int position, View convertView, ViewGroup parent, int platformCode) {
		if (convertView == null || !(convertView.getTag() instanceof TemplateTextHolder)) {
			convertView = createView();
		}
		TemplateTextHolder holder = (TemplateTextHolder) convertView.getTag();
		if (holder == null) {
			return null;
		}
		bindView(convertView, position, platformCode , null);
		return convertView;
	}
	
	/**
	 * Fills the content text from the template JSON and returns its sender name. Only platform
	 * code 20003 is parsed; any other code leaves the content view untouched and returns null. For
	 * example, {"text":"hi","from":"shop"} shows "hi" and returns "shop", while a missing or empty
	 * "from" returns null.
	 */
	private String fillText(String tempString, TemplateTextHolder holder, int platformCode) {
		JSONObject jsonObject;
		// 20003: plain text template
		if (platformCode == 20003 && tempString != null) {
			try {
				jsonObject = new JSONObject(tempString);
				if (jsonObject != null) {
					String text = null;
					if (jsonObject.has("text")) {
						text = jsonObject.getString("text");
						holder.contentText.setText(text);
						holder.contentText.setVisibility(View.VISIBLE);
					}
					if (jsonObject.has("from")) {
						String fromname = jsonObject.getString("from");
						if (!TextUtils.isEmpty(fromname))
							return fromname;
					}
					
				}
			} catch (JSONException e) {
				// A malformed payload is logged and treated as having no sender; any text set
				// before the failure stays on screen.
				DiagnosticLog.errorWithThrowable("TextHtmlViewManager", e.getMessage(), e);
			}
		}
		return null;
	}
	/**
	 * Adds the content text view to the holder fields that createView fills and applyLayout works
	 * on.
	 */
	static class TemplateTextHolder extends TemplateViewHolder {
		TextView contentText;

	}
	
}
