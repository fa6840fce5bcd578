/*
 * Renders one ArticleComment in a comment list and opens the author's profile when the avatar or
 * name is tapped. findViews caches the row's views, and setUpViews registers this holder as click
 * listener on the avatar and name. bindItem fills the text, reply labels, zodiac icon and avatar,
 * and onClick maps the tapped row back to its comment in items. setUpViews dereferences fields
 * that findViews assigns, so findViews has to run first.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.ArticleComment;
import com.dramedor.auto.ui.activity.OtherUserCenterActivity;
import com.dramedor.auto.ui.activity.UserCenterActivity;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.vallator.tdraccount.sdk.database2.UserDao;

import java.util.List;

public class CommentViewHolder extends BaseViewHolder {

	public CircleImageView headImage; 
	public ImageView zodiacImage; 
	public FrameLayout replyButton;
	public TextView nameText;
	public TextView timeText;
	public TextView contentText;
	public TextView replyText;
	public TextView replyUserText;

	public CommentViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	@Override
	protected void setUpViews() {
		headImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
	}

	@Override
	public void findViews(View view) {
		headImage = (CircleImageView) view.findViewById(R.id.detail_rec_civ_head);
		zodiacImage = (ImageView) view.findViewById(R.id.detail_iv_zono);
		replyButton = (FrameLayout) view.findViewById(R.id.detail_rec_iv_huifu);
		nameText = (TextView) view.findViewById(R.id.detail_rec_tv_name);
		timeText = (TextView) view.findViewById(R.id.detail_rec_tv_time);
		contentText = (TextView) view.findViewById(R.id.detail_rec_tv_comment);
		replyText = (TextView) view.findViewById(R.id.detail_rec_tv_reply);
		replyUserText = (TextView) view.findViewById(R.id.detail_rec_tv_reply_user);
	}

	@Override
	public void bindItem(int position, Object item) {
		ArticleComment comment = (ArticleComment) item;
		if (comment != null) {
			// A getIsReply() of 1 shows the reply label plus the replied-to nickname. Any other
			// value hides both, which also clears what a recycled row showed.
			if (comment.getIsReply() == 1) {
				replyText.setVisibility(View.VISIBLE);
				replyUserText.setVisibility(View.VISIBLE);
				replyUserText.setText(comment.getReplyUserNick());
            } else {
				replyText.setVisibility(View.GONE);
				replyUserText.setVisibility(View.GONE);
            }
			if (!TextUtils.isEmpty(comment.getZodiacNo())) {
                zodiacImage.setVisibility(View.VISIBLE);
				// The icon resource is resolved from the zodiac number through ZoneUtils. An empty
				// number hides the icon instead.
				zodiacImage.setImageResource(ZoneUtils.getZoneIconRes(context,comment.getZodiacNo()));
			} else {
				zodiacImage.setVisibility(View.GONE);
			}
			nameText.setText(comment.getUserNick());
			timeText.setText(TimeUtils.formatPublishTime(comment.getCommentTime()));
			contentText.setText(comment.getContent());
            if (!TextUtils.isEmpty(comment.getUserHeadpic())) {
				// The logged-in user's own avatar is loaded with the memory cache skipped, so a
				// picture under the same URL is read again rather than served from memory. Other
				// avatars, and every avatar when nobody is logged in, use the memory cache. All
				// three paths keep the transformed result on disk.
				if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1) {
					if (DvrApp.getInstance().loginUser.userId.equals(comment.getUserId())) {
						Glide.with((Context) context).load(comment.getUserHeadpic()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
					} else {
						Glide.with((Context) context).load(comment.getUserHeadpic()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
					}
				} else {
					Glide.with((Context) context).load(comment.getUserHeadpic()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
				}
			} else {
				// A comment without a head picture URL falls back to the bundled default avatar.
				headImage.setImageResource(R.mipmap.touxiang);
			}
		}
		// This runs even for a null item, so the reply button is disabled on every bound row.
		replyButton.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detail_rec_civ_head:
		case R.id.detail_rec_tv_name:
			// The adapter position is shifted down by one before indexing items, so position 1
			// reads items[0].
			int position = getAdapterPosition()-1;
			final ArticleComment comment = (ArticleComment) items.get(position);
			// The user's own comments open UserCenterActivity with the stored user record as mUser
			// and the login user as clUser. Anyone else's comments open OtherUserCenterActivity
			// keyed by the author's user id.
			if(DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1
					&& comment.getUserId().equals(DvrApp.getInstance().loginUser.userId)){
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("mUser", UserDao.getInstance().getUserById(context,DvrApp.getInstance().loginUser.userId));
				intent.putExtra("clUser", DvrApp.getInstance().loginUser);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, OtherUserCenterActivity.class);
				intent.putExtra(AppConstants.IntentExtras.USER_ID, comment.getUserId());
				context.startActivity(intent);
			}
			break;
		}
	}
}
