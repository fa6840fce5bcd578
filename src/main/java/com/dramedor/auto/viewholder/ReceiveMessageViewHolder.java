/*
 * Shows one received comment notice in a list row and opens the commenter's user page when the
 * avatar or the name is tapped. bindItem loads the avatar, the publish time, the nickname, the
 * article title, a fixed reply label and a read or unread label. onClick looks up the message at
 * the adapter position and starts OtherUserCenterActivity with that message's user id. findViews
 * must run before setUpViews, which attaches listeners to headImage and nameText.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.ReceiveMessageBean;
import com.dramedor.auto.ui.activity.OtherUserCenterActivity;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.TimeUtils;

import java.util.List;

public class ReceiveMessageViewHolder extends BaseViewHolder {

	private CircleImageView headImage; 
	private TextView replyText;
	private TextView articleText;
	private TextView timeText;
	private TextView nameText;
	private TextView lookText;

	public ReceiveMessageViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	@Override
	public void findViews(View view) {
		headImage = (CircleImageView) view.findViewById(R.id.receiver_rec_civ_head);
		nameText = (TextView) view.findViewById(R.id.receiver_rec_tv_name);
		replyText = (TextView) view.findViewById(R.id.receiver_rec_tv_reply);
		articleText = (TextView) view.findViewById(R.id.receiver_rec_tv_article);
		timeText = (TextView) view.findViewById(R.id.receiver_rec_tv_time);
		lookText = (TextView) view.findViewById(R.id.receiver_rec_tv_look);
	}

	@Override
	protected void setUpViews() {
		headImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
	}

	@Override
	public void bindItem(int position, Object item) {
		ReceiveMessageBean info = (ReceiveMessageBean) item;
		
		if(info != null){
			if(!TextUtils.isEmpty(info.getHeadpic())) {
				// When a user is logged in with login state 1 and is the message's author, the
				// avatar skips the memory cache, so a changed picture at the same URL is not
				// served from memory. Every other case uses the memory cache, and all three loads
				// keep the disk result cache.
				if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1) {
					if (DvrApp.getInstance().loginUser.userId.equals(info.getUserId())) {
						Glide.with((Context) context).load(info.getHeadpic()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
					} else {
						Glide.with((Context) context).load(info.getHeadpic()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
					}
				} else {
					Glide.with((Context) context).load(info.getHeadpic()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
				}
			} else {
				// With no avatar URL any pending load is cleared and the default touxiang image is
				// shown.
				Glide.clear(headImage);
				headImage.setImageResource(R.mipmap.touxiang);
			}
			timeText.setText(TimeUtils.formatPublishTime(info.getPublishTime()));
			nameText.setText(info.getNickName());
			articleText.setText(info.getArticleTitle());
			// The reply label is the same fixed string for every message; only the title, name and
			// time come from the item.
			replyText.setText(context.getString(R.string.receive_from_comment));
			// An isRead of 0 shows rem_not_read; any other value shows receive_look_detail.
			if(info.getIsRead() == 0) {
				lookText.setText(context.getString(R.string.rem_not_read));
			} else {
				lookText.setText(context.getString(R.string.receive_look_detail));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The avatar case falls through to the name case, so tapping either opens the same user
		// page.
		case R.id.receiver_rec_civ_head:
		case R.id.receiver_rec_tv_name:
		    int position = getAdapterPosition();
			ReceiveMessageBean message = (ReceiveMessageBean) items.get(position);
			Intent intent = new Intent(context, OtherUserCenterActivity.class);
			intent.putExtra(AppConstants.IntentExtras.USER_ID, message.getUserId());
			context.startActivity(intent);
			break;
		}
	}
}
