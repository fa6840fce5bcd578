/*
 * Shared base for chat-list adapters that render template messages. It holds the context and the
 * message list, and gives subclasses binding helpers to call while filling a row. setTextTemplate
 * and applyItemStyle style a TextView from a SubItem's color and attr fields, and
 * bindButtonTemplate picks a button background from a BoxItem. bindMessageTime shows or hides the
 * time label for a list position. applyLayout arranges avatars, bubble background, send-state
 * markers and the author label on a TemplateViewHolder, depending on whether the given user wrote
 * the message and whether its layout is "side". The dp/sp/px helpers are static and only read the
 * display metrics of the context passed to them.
 */
package com.alibaba.mobileim.kit.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.gingko.model.message.template.BoxItem;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.utility.MemoryUtil;

import java.util.List;

public abstract class BaseMessageAdapter {

	protected Context context;
	/**
	 * Rows are looked up by list position; bindMessageTime casts the entry at that position to
	 * Message, so entries it is called for must be of that type.
	 */
	protected List<YWMessage> messages;
	protected Bitmap bitmap;
	protected MemoryUtil imageHelper;
	/**
	 * Set only through setUserId; applyLayout takes its own userId argument instead of reading
	 * this field.
	 */
	protected String userId;

	public BaseMessageAdapter(Context ctx, List<YWMessage> messages) {
		super();
		this.context = ctx;
		this.messages = messages;
		this.imageHelper = MemoryUtil.getInstance(2);
	}

	/**
	 * Builds spans over the whole label, so color and strike-through cover the complete text. The
	 * color must be "#" followed by 6 hex digits (RRGGBB) or 8 (AARRGGBB), each pair parsed in
	 * base 16; "#FF8000" gives red 255, green 128, blue 0. Any other length leaves color at 0 and
	 * adds no color span, and a non-hex pair throws NumberFormatException out of this method.
	 */
	protected void setTextTemplate(SubItem bTemplate,
			TextView textView) {
		SpannableStringBuilder sp = new SpannableStringBuilder(bTemplate.getLabel());
		if (!TextUtils.isEmpty(bTemplate.getColor()) && bTemplate.getColor().startsWith("#")) {
			String sub = bTemplate.getColor().substring(1);
			int color = 0;
			if (sub.length() == 6) {
				int red = Integer.valueOf(sub.substring(0, 2), 16);
				int green = Integer.valueOf(sub.substring(2, 4), 16);
				int blue = Integer.valueOf(sub.substring(4, 6), 16);
				color = Color.rgb(red, green, blue);
			} else if (sub.length() == 8) {
				int alpha = Integer.valueOf(sub.substring(0, 2), 16);
				int red = Integer.valueOf(sub.substring(2, 4), 16);
				int green = Integer.valueOf(sub.substring(4, 6), 16);
				int blue = Integer.valueOf(sub.substring(6, 8), 16);
				color = Color.argb(alpha, red, green, blue);
			}
			// A result of 0 also comes from "#00000000", so fully transparent black is treated
			// like an unparsed color and not applied.
			if (color != 0) {
				ForegroundColorSpan span = new ForegroundColorSpan(color);
				sp.setSpan(span, 0, bTemplate.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Any attr containing a capital "S" adds strike-through, for example "BS"; because
		// contains is case-sensitive, a lower-case "s" does not.
		if (!TextUtils.isEmpty(bTemplate.getAttr()) && bTemplate.getAttr().contains("S")) {
			StrikethroughSpan ss = new StrikethroughSpan();
			sp.setSpan(ss, 0, bTemplate.getLabel().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(sp);
		// The view is made visible on every call, so a view hidden by an earlier binding shows
		// again.
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the styles "bg" (grey background) and "bb" (blue background) change the look, both with
	 * white text. Any other or null style keeps whatever background and text color the view
	 * already has.
	 */
	protected void bindButtonTemplate(BoxItem bTemplate,
			TextView textView) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(bTemplate.getContent());
		if ("bg".equals(bTemplate.getButtonStyle())) {
			textView.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_common_grey_btn_bg"));
			textView.setTextColor(Color.WHITE);
		} else if ("bb".equals(bTemplate.getButtonStyle())) {
			textView.setBackgroundResource(AppContext.getResourceId("drawable","aliwx_common_blue_btn_bg"));
			textView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px
	 */
	public static int spToPx(Context context, float spValue) {
		// scaledDensity also includes the user's font-size preference, unlike density. Adding 0.5
		// before the cast rounds to the nearest pixel: 15 sp at scaledDensity 1.5 gives 22.5 + 0.5
		// = 23.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dpToPx(Context context, float dpValue) {
		// Same rounding with density: 10 dp at density 2.0 gives 20.5, which the cast turns into
		// 20.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int dip2px(Context context, float dpValue) {
		// Gives exactly the dpToPx result, a dp value converted to pixels.
		return dpToPx(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		// Delegates to pxToDp, so it has the same rounding.
		return pxToDp(context, pxValue);
	}

	public static int pxToDp(Context context, float pxValue) {
		// Divides by density and then rounds: 45 px at density 1.5 gives 30 + 0.5, which the cast
		// turns into 30.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}


	/**
	 * Shows the message's visible-time string, or hides the label when that string is empty; the
	 * divider line is hidden in both cases. Fresh RelativeLayout params copied from the current
	 * ones are set on each call, so margins from an earlier binding of a recycled row are
	 * replaced.
	 */
	protected void bindMessageTime(int position, TextView timeView, View lineView) {
		Message message = (Message) messages.get(position);
		String time = message.getMessageTimeVisable();

		if (TextUtils.isEmpty(time)) {
			timeView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.GONE);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(time);
			// Only the first row gets the top padding dimension as its top margin. Every other row
			// gets 0, and both cases keep the bottom margin and horizontal centering.
			if (position == 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						timeView.getLayoutParams());
				params.topMargin = context.getResources().getDimensionPixelSize(
						AppContext.getResourceId("dimen","aliwx_detail_profile_padding_top"));
				params.bottomMargin = context.getResources().getDimensionPixelSize(
						AppContext.getResourceId("dimen","aliwx_detail_profile_padding_bottom"));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				timeView.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						timeView.getLayoutParams());
				params.topMargin = 0;
				params.bottomMargin = context.getResources().getDimensionPixelSize(
						AppContext.getResourceId("dimen","aliwx_detail_profile_padding_bottom"));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				timeView.setLayoutParams(params);
			}
		}
	}
	
	
	/**
	 * applyLayout dereferences every field here except timeView and lineView, so all of those must
	 * be set before calling it.
	 */
	public static class TemplateViewHolder {
		public TextView timeView;
		public ImageView lineView;
		public WXNetworkImageView leftHead;
		public WXNetworkImageView rightHead;
		public View contentLayout;// 控制气泡的背景
		public View sendState;
		public View sendProgress;
		public TextView leftFrom;
		public TextView rightFrom;
		public TextView leftName;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Decides the row's side by comparing userId with the author id. For own messages, "side"
	 * layout shows the right avatar with a right-nested bubble; otherwise both avatars are removed
	 * and the plain bubble is used. Send state init shows the retry marker and sending shows
	 * progress. Other users' messages mirror this on the left, and in side layout the author name
	 * is bound as well.
	 */
	public void applyLayout(AvatarLoader avatarLoader, TemplateViewHolder holder, TemplateMessage message,
			String userId, String authorName) {
		
		String layout = message.getLayout();
		boolean isSide = false;
		if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
			isSide = true;
		}

		// only another user's message in side layout shows the text on the left
		boolean leftSide = true;
		// Both markers are reset first, so a recycled row never keeps the send state of a previous
		// message.
		holder.sendState.setVisibility(View.GONE);
		holder.sendProgress.setVisibility(View.GONE);
		if (TextUtils.equals(userId, message.getAuthorId())) {// 自己
			if (isSide) {
				avatarLoader.setHeadByUserId(holder.rightHead, message.getAuthorId(),
						message.getAuthorAppkey(), true);
				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(AppContext.getResourceId("id", "head"), message.getAuthorId());
				// INVISIBLE rather than GONE keeps the left head's space, so the bubble anchored
				// between the two heads stays inset on both sides.
				holder.leftHead.setVisibility(View.INVISIBLE);

				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_r_nested"));
				// The rules are added to the existing params object in place, placing the bubble
				// between the two head views.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id", "right_head"));
				params.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id", "left_head"));
			} else {
		
				holder.rightHead.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
			}
			if (message.getHasSend() == YWMessageType.SendState.init) {
				holder.sendState.setVisibility(View.VISIBLE);
			} else if (message.getHasSend() == YWMessageType.SendState.sending) {
				holder.sendProgress.setVisibility(View.VISIBLE);
			}
			leftSide = false;
		} else {// 别人
			if (isSide) {
				holder.leftHead.setTag(AppContext.getResourceId("id", "head"), message.getAuthorId());
				avatarLoader.setHeadByUserId(holder.leftHead, message.getAuthorId(),
						message.getAuthorAppkey(), false);
				holder.leftHead.setVisibility(View.VISIBLE);
				holder.rightHead.setVisibility(View.INVISIBLE);

				holder.contentLayout
						.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_comment_l_nested"));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF, AppContext.getResourceId("id", "left_head"));
				params.addRule(RelativeLayout.LEFT_OF, AppContext.getResourceId("id", "right_head"));
				bindAuthorName(holder.leftName, message);
			} else {
				holder.contentLayout.setBackgroundResource(AppContext.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				holder.leftHead.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.GONE);
				holder.leftName.setVisibility(View.GONE);
				leftSide = false;
			}
		}
		if (authorName != null) {
			if (leftSide) {
				holder.leftFrom.setText(authorName);
				holder.leftFrom.setVisibility(View.VISIBLE);
				holder.rightFrom.setVisibility(View.GONE);
			} else {
				holder.rightFrom.setText(authorName);
				holder.rightFrom.setVisibility(View.VISIBLE);
				holder.leftFrom.setVisibility(View.GONE);
			}
		} else {
			holder.rightFrom.setVisibility(View.GONE);
			holder.leftFrom.setVisibility(View.GONE);
		}
	}
	

	/**
	 * A name is shown when the short form of the author id differs from the id itself, or else
	 * when the contact found for the id is a shop. Otherwise the view's visibility and text are
	 * left untouched.
	 */
	protected void bindAuthorName(TextView v, YWMessage message) {
		String userId = message.getAuthorUserId();
		boolean isReal = !TextUtils.equals(ImUtils.getShortUserId(userId), userId);
		if (!isReal) {
			Object msgManagerImpl = AccountManager.getInstance().findContact(userId);
			if (msgManagerImpl instanceof IWxContact) {
				IWxContact contact=(IWxContact) msgManagerImpl;
				if (contact != null
						&& contact.isShop())
					isReal = true;
			}
		}
		if (isReal) {
			v.setVisibility(View.VISIBLE);
			// Prefers the author's user name and falls back to the short id when the name is
			// empty.
			if(!TextUtils.isEmpty(message.getAuthorUserName())){
				v.setText(message.getAuthorUserName());
			}
			else{
				v.setText(ImUtils.getShortUserId(userId));
			}
		}
	}

	/**
	 * Unlike setTextTemplate, this styles the whole TextView rather than a span. It accepts any
	 * string Color.parseColor understands, such as "#RRGGBB" or a name like "red"; an unparsable
	 * string is caught and leaves the text color unchanged. A null item does nothing.
	 */
	protected void applyItemStyle(SubItem item, TextView textView){
		if (item != null) {
			String style = item.getColor();
			if (!TextUtils.isEmpty(style)) {
				try {
					int color = Color.parseColor(style);
					textView.setTextColor(color);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			String attr = item.getAttr();
			if (!TextUtils.isEmpty(attr) && attr.contains("S")) {
				// Strike-through is set as a paint flag here, so it stays on this view for later
				// texts until the flags are changed.
				textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}
	
}
