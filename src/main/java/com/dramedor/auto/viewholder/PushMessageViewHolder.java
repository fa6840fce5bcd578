/*
 * Renders one PushMessage as a title and a formatted time. No view in the row responds to clicks.
 */
package com.dramedor.auto.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.PushMessage;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.TimeUtils;

import java.util.List;

public class PushMessageViewHolder extends BaseViewHolder {

	private CircleImageView headImage; 
	private TextView replyText;
	private TextView articleText;
	private TextView timeText;
	private TextView nameText;
	private TextView lookText;

	public PushMessageViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	/**
	 * Only the time and article views are looked up, the two that bindItem writes.
	 */
	@Override
	public void findViews(View view) {
		timeText = (TextView) view.findViewById(R.id.receiver_app_rec_tv_time);
		articleText = (TextView) view.findViewById(R.id.receiver_app_rec_tv_article);

	}

	@Override
	public void bindItem(int position, Object item) {
		PushMessage message = (PushMessage) item;
		// The message time goes through TimeUtils.formatPublishTime. A null item leaves both texts
		// as the recycled view had them.
		if(message != null) {
			timeText.setText(TimeUtils.formatPublishTime(message.getTime()));
			articleText.setText(message.getTitle());
		}
	}

	@Override
	protected void setUpViews() {

	}

	@Override
	public void onClick(View view) {

	}
}
