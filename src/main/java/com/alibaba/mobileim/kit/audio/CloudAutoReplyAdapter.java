/*
 * Binds list rows for cloud auto-reply template messages. getView reuses a row or inflates one
 * through createItemView, which stores a ViewHolder as the row's tag. bindItem then builds one
 * TextView per SubItem for template id 20013, and bindMessageLayout, bindMessageTime and the from
 * label complete the row. Tapping an actionable item takes one of two paths. A single p2s
 * conversation action is parsed on a background thread into a message, which handler posts back
 * for messageListener.sendMessage. Any other actions are read back from the view tag written by
 * setActionTag and passed to ActionHelper, whose IntentCallback starts the returned Intent.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.MessageBuilder;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.chat.presenter.ChattingPresenter;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionCallback;
import com.alibaba.mobileim.gingko.plugin.action.ActionHelper;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.utility.ImageCache;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.vallator.dvr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAutoReplyAdapter extends BaseMessageAdapter {

	/**
	 * Unlike the base TemplateViewHolder, this holder has no right-side author label.
	 * contentLayout is a LinearLayout because bindItem fills it with one TextView per item.
	 */
	class ViewHolder {
		protected TextView timeView;
		protected ImageView lineView;
		protected WXNetworkImageView leftHead;
		protected WXNetworkImageView rightHead;
		protected LinearLayout contentLayout;
		public View sendState;
		public View sendProgress;
		protected TextView leftName;
		private TextView leftFrom;
	}

	
	/**
	 * Created with the adapter, so it posts to the looper of the constructing thread. The click
	 * path uses it to hand the built message back from the background executor.
	 */
	private Handler handler= new Handler();
	private View.OnLongClickListener longClickListener;
	private View.OnClickListener avatarClickListener;
	private View.OnClickListener resendClickListener;
	/**
	 * Receives the message built from a p2s conversation action; it is called without a null
	 * check.
	 */
	private ChattingPresenter messageListener;

	/**
	 * Any of the three view listeners may be null. The long-click listener is checked in bindItem,
	 * the other two in createItemView.
	 */
	public CloudAutoReplyAdapter(Context ctx, List<YWMessage> messages,
				    View.OnLongClickListener longClickListener,View.OnClickListener avatarClickListener,
				    View.OnClickListener resendClickListener, ChattingPresenter messageListener) {
		super(ctx, messages);
		this.messageListener = messageListener;
		this.longClickListener = longClickListener;
		this.avatarClickListener = avatarClickListener;
		this.resendClickListener = resendClickListener;
	}

	/**
	 * Inflates one row and attaches the avatar and resend listeners once per inflated view, so
	 * recycled rows keep them. The holder becomes the root view's tag, which getView checks to
	 * decide whether a convertView can be reused.
	 */
	public View createItemView() {
		View rowView = View.inflate(context, AppContext.getResourceId("layout","aliwx_template_cloud_auto_reply_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.timeView = (TextView) rowView.findViewById(AppContext.getResourceId("id","show_time"));
		holder.lineView = (ImageView) rowView.findViewById(AppContext.getResourceId("id","line"));
		holder.leftHead = (WXNetworkImageView) rowView.findViewById(AppContext.getResourceId("id","left_head"));
		holder.rightHead = (WXNetworkImageView) rowView.findViewById(AppContext.getResourceId("id","right_head"));
		if(this.avatarClickListener !=null){
			holder.leftHead.setOnClickListener(avatarClickListener);
			holder.rightHead.setOnClickListener(avatarClickListener);
		}
		holder.sendState = rowView.findViewById(AppContext.getResourceId("id","send_state"));
		holder.sendProgress = rowView.findViewById(AppContext.getResourceId("id","send_state_progress"));
		holder.contentLayout = (LinearLayout) rowView
					.findViewById(AppContext.getResourceId("id","content_layout"));
		if (this.resendClickListener != null) {
			holder.sendState.setOnClickListener(this.resendClickListener);
		}
		holder.leftFrom = (TextView) rowView.findViewById(AppContext.getResourceId("id","left_from"));
		holder.leftName = (TextView) rowView.findViewById(AppContext.getResourceId("id","left_name"));
		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * 设置item布局
	 *
	 * @param convertView
	 * @param position
	 */
	public boolean bindItem(View convertView, int position, AvatarLoader avatarLoader) {
		YWMessage message = null;
		TemplateMessage msg = null;
		BaseTemplateMsg templateMsg = null;
		int tmpid = 0;
		// The holder comes from the tag set in createItemView. Time and divider are hidden before
		// any check; for a valid template message, bindMessageTime later shows the time again.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.timeView.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);

		// A missing list or an out-of-range position ends binding early while still reporting
		// true.
		if (messages == null || position >= messages.size() || holder == null) {
			return true;
		}
		message = messages.get(position);

		// Non-template messages keep tmpid 0 and a null template, so neither the item block nor
		// the layout block below runs for them.
		if (message instanceof TemplateMessage) {
			msg = (TemplateMessage) message;
			templateMsg = msg.getTemplateMsg();
			tmpid = msg.getTmpid();
		}

		holder.contentLayout.setVisibility(View.VISIBLE);
		// The position is stored under the pubplat_list_position key on every binding; the
		// long-click branch also stores it as the plain tag.
		holder.contentLayout.setTag(
				AppContext.getResourceId("id","pubplat_list_position"), position);
		// 20013: template id of cloud auto-reply messages
		if(tmpid == 20013
				&&templateMsg instanceof CloudAutoReplyTemplateMsg){
    		if (longClickListener != null) {
    			holder.contentLayout.setOnLongClickListener(longClickListener);
    			holder.contentLayout.setTag(position);
    		}
    		holder.contentLayout
					.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_weitao_msg_bg"));
			CloudAutoReplyTemplateMsg cloudAutoReplyTemplateMsg = (CloudAutoReplyTemplateMsg)templateMsg;
			final ArrayList<SubItem> items = cloudAutoReplyTemplateMsg.getItems();
			// Children from an earlier message are removed because rows are recycled; otherwise
			// items would pile up. Padding is reset to 0 here, and bindMessageLayout later adds 10
			// dp of top padding for the non-side layout.
			holder.contentLayout.removeAllViews();
			holder.contentLayout.setPadding(0, 0, 0, 0);
			for(int i = 0;i<items.size();i++){
				TextView text = new TextView(context);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are given in dp: at density 2.0, 10 dp becomes 20 px on the left and
				// right, and 15 dp becomes 30 px below each item.
				params1.leftMargin= dpToPx(context,10);
				params1.rightMargin= dpToPx(context,10);
				params1.bottomMargin= dpToPx(context, 15); 
				String[] actions = items.get(i).getAction();
				// The single array is passed as the varargs argument, so the list holds its
				// non-empty entries in order; {"a", "", null} yields ["a"].
				List<String> list = flattenActions(actions);
				
				
				// The action list must be tagged before bindSubItem runs, because its click
				// handler reads the list back from this tag.
				setActionTag(text, list);
				bindSubItem(items.get(i), text);
				holder.contentLayout.addView(text,params1);
			}
		}
		
		// Layout, time and sender label are bound only when the message is a TemplateMessage and
		// an avatar loader is given; the empty branch leaves those views as they were.
		if (!(msg instanceof TemplateMessage) || avatarLoader == null) {
		} else {

			// The current account's id decides own versus others' messages here, not the userId
			// field.
			String userId = AccountManager.getInstance().getUserId();
			bindMessageLayout(avatarLoader, holder, msg, userId);
			bindMessageTime(position, holder.timeView, holder.lineView);
            String from = null;
            if(templateMsg != null){
            	from = templateMsg.getFrom();
            }
			// The from label is always on the left, whoever sent the message; an empty or missing
			// value hides it.
			if(!TextUtils.isEmpty(from)){
				holder.leftFrom.setText(from);
				holder.leftFrom.setVisibility(View.VISIBLE);
			}else{
				holder.leftFrom.setVisibility(View.GONE);
			}
        }
		return true;
	}

	/**
	 * Same own/other and side/non-side split as the base class's applyLayout, but it compares
	 * against the author user id. It also tags the heads with the appkey and the retry marker with
	 * the message. Own messages anchor the bubble between both heads in either layout; other
	 * users' messages get those rules only in side layout.
	 */
	private void bindMessageLayout(AvatarLoader avatarLoader, ViewHolder holder, TemplateMessage message, String userId) {

		String layout = message.getLayout();
		boolean isSide = false;
		if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
			isSide = true;
		}

		holder.sendState.setVisibility(View.GONE);
		holder.sendProgress.setVisibility(View.GONE);
		if (TextUtils.equals(userId, message.getAuthorUserId())) {// 自己

			if (isSide) {
				avatarLoader.setHeadByUserId(holder.rightHead,
						message.getAuthorId(),
						message.getAuthorAppkey(), true);

				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(
						AppContext.getResourceId("id", "head"),
						message.getAuthorUserId());
	    		// A second tag keeps the author's appkey on the head view next to the user id.
	    		holder.rightHead.setTag(R.dimen.aliwx_common_grey_btn_width, message.getAuthorAppkey());
				holder.leftHead.setVisibility(View.INVISIBLE);


				holder.contentLayout
						.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_comment_r_nested"));
				//发送消息图标
				if (message.getHasSend() == YWMessageType.SendState.init) {
					holder.sendState.setVisibility(View.VISIBLE);
					// The message itself becomes the retry marker's tag, so the view passed to the
					// resend click listener carries the message to resend.
					holder.sendState.setTag(message);
				} else if (message.getHasSend() == YWMessageType.SendState.sending) {
					holder.sendProgress.setVisibility(View.VISIBLE);
				}

			} else {
				holder.rightHead.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.GONE);
				holder.leftName.setVisibility(View.GONE);
				holder.contentLayout
						.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_weitao_msg_bg"));
				// Non-side bubbles get 10 dp of top padding, replacing the zero padding set in
				// bindItem; at density 2.0 that is 20 px.
				holder.contentLayout.setPadding(0, dpToPx(context, 10), 0, 0);
			}
			RelativeLayout.LayoutParams linearParams = 
					(RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
    		linearParams.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id","left_head"));
    		linearParams.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id","right_head"));
    		
    		// This check covers own messages in both layouts, so non-side own messages also show
    		// the retry marker or progress.
    		if (message.getHasSend() == YWMessageType.SendState.init) {// 未发送
    			holder.sendState.setVisibility(View.VISIBLE);
    			holder.sendState.setTag(message);

    		} else if (message.getHasSend() == YWMessageType.SendState.sending) {// 发送中
    			holder.sendProgress.setVisibility(View.VISIBLE);
    		}
    		
		} else {// 别人
			if (isSide) {
				// leftName is shown here because bindAuthorName only sets its text when the author
				// qualifies and never hides it.
				holder.leftName.setVisibility(View.VISIBLE);
				holder.leftHead.setTag(
						AppContext.getResourceId("id","head"),
						message.getAuthorUserId());
	    		holder.leftHead.setTag(R.dimen.aliwx_common_grey_btn_width, message.getAuthorAppkey());
				avatarLoader.setHeadByUserId(holder.leftHead,
						message.getAuthorUserId(),
						message.getAuthorAppkey(), false);
				holder.leftHead.setVisibility(View.VISIBLE);
				holder.rightHead.setVisibility(View.INVISIBLE);

				holder.contentLayout
						.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_comment_l_nested"));

				bindAuthorName(holder.leftName, message);
				RelativeLayout.LayoutParams linearParams = 
						(RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
	    		linearParams.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id","left_head"));
	    		linearParams.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id","right_head"));


			} else {
				// Non-side messages from others hide both heads and the name, and use the plain
				// bubble.
				holder.leftName.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout
						.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_weitao_msg_bg"));
				holder.contentLayout.setPadding(0, dpToPx(context, 10), 0, 0);
				holder.rightHead.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Renders one item label through ImageCache.getSmilySpan, sized by the
	 * aliwx_smily_column_width dimension; if the result is empty the view is left untouched. Text
	 * is 15 sp. Items with at least one action are blue (#0F93FF) and clickable, and all others
	 * are black.
	 */
	public void bindSubItem(final SubItem item, final TextView textView) {
		if (item != null && textView != null) {
			final int columnWidth = (int) context.getResources().getDimension(
					AppContext.getResourceId("dimen","aliwx_smily_column_width"));
			CharSequence labelSequence = ImageCache.getInstance().getSmilySpan(context,
					item.getLabel(), columnWidth, true);
			if (!TextUtils.isEmpty(labelSequence)) {
				SpannableStringBuilder coloredLabel = new SpannableStringBuilder(labelSequence);
				textView.setTextSize(15);
				// 如果是可点击的
				if (item.getAction() != null && item.getAction().length > 0) {
					textView.setTextColor(Color.parseColor("#0F93FF"));
					textView.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Exactly one action that begins with the p2s conversation
									// prefix is turned into a message; any other action set goes
									// to ActionHelper.
									if // 打开会话
										(item.getAction().length == 1
											&& !TextUtils.isEmpty(item.getAction()[0])
											&& item.getAction()[0].startsWith("wangwang://p2sconversation/package")) {
										// URI parsing and message building run on the background
										// executor; only the sendMessage call is posted back
										// through handler to the adapter's thread.
										BackgroundExecutor.getInstance().execute(new Runnable() {
										
											@Override
											public void run() {
												Uri uri = Uri.parse(item.getAction()[0]);
												if (uri != null) {
													Set<String> parms = parseQueryKeys(uri);
													String serviceType = null, toId = null;
													// 将扩展业务字段组装起来
													JSONObject jsonObject = new JSONObject();
													// serviceType and toId are matched
													// case-insensitively and kept apart, while every
													// other query parameter is copied into the JSON as a
													// string. Example: ?serviceType=s&toId=u&k=v gives
													// toId u and the JSON {"k":"v","serviceType":"s"}.
													for (String key : parms) {
														if // 服务类型标识
														(key.equalsIgnoreCase("serviceType")) {
															serviceType = uri.getQueryParameter(key);
														} else if (key.equalsIgnoreCase("toId")) {
															toId = uri.getQueryParameter(key);
														} else {
															String value = uri.getQueryParameter(key);
															try {
																jsonObject.put(key, value);
															} catch (JSONException e) {

																DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
															}
														}
													}

													String conversationId = ImUtils.toConversationId(toId);
													try {
														// serviceType is added after the loop. With
														// Android's JSONObject, putting a null value (the
														// URI had no serviceType) removes the key instead of
														// storing null.
														jsonObject.put("serviceType", serviceType);
													} catch (JSONException e) {
														DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
													}
													// the p2s request: its fields as the content of a text message to toId
													final YWMessage p2sMessage = MessageBuilder.createMessage(jsonObject.toString(), AccountManager.getInstance().getLongUserId(), conversationId, 0, AccountManager.getInstance().getServerTime() / 1000);
													handler.post(new Runnable() {

														@Override
														public void run() {
															messageListener.sendMessage(p2sMessage);
														}
													});
												}
											}
										});
									} else {
										// The list stored by setActionTag is read back at click
										// time and passed to ActionHelper, whose callback starts
										// any returned Intent.
										Object object = textView.getTag(AppContext.getResourceId("id","template_item_action"));
										 
										 
										if (object != null && object instanceof List) {
											@SuppressWarnings("unchecked")
											List<String> resultActions = (List<String>) object;
											ActionHelper.sendActionsWithCallback(CloudAutoReplyAdapter.this.context, resultActions, new IntentCallback());
										}
									}
								}
							});
				} else {
					textView.setTextColor(Color.BLACK);
				}
				textView.setText(coloredLabel);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}


		/**
		 * Reuses convertView only when its tag is this adapter's ViewHolder, so rows inflated
		 * elsewhere are never rebound here. Returns null for a negative or out-of-range position,
		 * so callers must handle null.
		 */
		public View getView(int position, View convertView, ViewGroup parent, AvatarLoader avatarLoader) {
			if (null == convertView || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = createItemView();
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				return null;
			} else if (messages == null      
					|| position < 0
					|| position >= messages.size()) {
				return null;
			}
			bindItem(convertView, position, avatarLoader);
			return convertView;
		}

	/**
	 * Wraps the given actions into a JSON object under the "action" key.
	 */
	private String toActionJson(List<String> list) {
		// Example: ["a", "b"] gives {"action":["a","b"]}. A JSONException is printed and the
		// object built so far is returned.
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
		    for (int i = 0; i < list.size(); i++) {
				array.put(i, list.get(i));
			}
			object.put("action", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}


	/**
	 * Only onResult does anything: it starts the returned Intent from the adapter's context and
	 * prints an ActivityNotFoundException if nothing handles it. Errors and completion results are
	 * ignored.
	 */
	private class IntentCallback implements ActionCallback {

		@Override
		public void onError(int code, String msg) {

		}

		@Override
		public void onResult(int resultCode, Intent result) {

			try {
				CloudAutoReplyAdapter.this.context.startActivity(result);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(Map<String, Object> result) {

		}
	}


	/**
	 * Concatenates all given arrays in order, skipping a null outer argument, null or empty
	 * arrays, and null or empty strings.
	 */
	private List<String> flattenActions(String[]... actions) {
		List<String> list = new ArrayList<String>();
		if(actions != null){
			for (String[] a : actions) {
				if(a != null&&a.length>0){
					for (String i : a) {
						if(!TextUtils.isEmpty(i)){
							list.add(i);
						}
					}
				}
			}
		}
		
		return list;
	}

	
	/**
	 * Uses the same key the click handler in bindSubItem reads; the list is stored as passed.
	 */
	private void setActionTag(View view, List<String> actions) {
		view.setTag(AppContext.getResourceId("id","template_item_action"), actions);
	}




	/**
	 * Returns a new set containing the query keys.
	 */
	private Set<String> parseQueryKeys(Uri uri) {
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}
		// Walks the still-encoded query one '&'-separated segment at a time. Each key runs up to
		// the first '=' inside its segment, or over the whole segment when it has none, and is
		// then decoded. For "a=1&b&c=3" the segments end at 3, 5 and 9, giving keys a, b and c. A
		// repeated key keeps its first position, and "a&&b" yields an empty key between them.
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}
		Set<String> keys = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// An '=' found past this segment's end belongs to a later parameter, so the key runs
			// to the '&' instead.
			if (separator > end || separator == -1) {
				separator = end;
			}

			String key = query.substring(start, separator);
			keys.add(Uri.decode(key));

			// A trailing '&' ends the loop without an empty key, because start then equals the
			// query length.
			start = end + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(keys);
	}

}
