/*
 * Shows one article entry in a list row in read-only form. It uses the same view ids as
 * PraiseCancelViewHolder but hides the cancel area, sets the star to dianzan_hover and attaches no
 * click listeners, so the row offers no actions from this holder. Binding fills the cover, an
 * optional zodiac icon, the favorite time, the uploader nickname and the title, clearing or hiding
 * views when their data is empty.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ZoneUtils;

import java.util.List;

public class PraiseViewHolder extends BaseViewHolder {

    private ImageView zodiacImage;
	private ImageView starImage;
	private TextView timeText;
	private FrameLayout cancelLayout;
	private ImageView coverImage;
	private TextView nameText;
	private TextView titleText;

	public PraiseViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	@Override
	public void findViews(View view) {
		starImage = (ImageView) view.findViewById(R.id.praise_iv_star);
        zodiacImage = (ImageView) view.findViewById(R.id.praise_iv_zono);
		timeText = (TextView) view.findViewById(R.id.praise_tv_time);
		cancelLayout = (FrameLayout) view.findViewById(R.id.praise_tv_cancel);
		coverImage = (ImageView) view.findViewById(R.id.praise_image_cover);
		nameText = (TextView) view.findViewById(R.id.praise_tv_name);
		titleText = (TextView) view.findViewById(R.id.praise_tv_title);
	}


    /**
     * No listeners are attached here, so nothing in this holder routes clicks to the empty onClick
     * below.
     */
    @Override
    protected void setUpViews() {

    }

    @Override
	public void bindItem(int position, Object item) {
		ArticleIntro info = (ArticleIntro) item;
		
		if(info != null){
			// With no cover URL any pending load is cleared and the placeholder color is shown.
			if(!TextUtils.isEmpty(info.getCoverImage())) {
				Glide.with((Context) context).load(info.getCoverImage())
				.placeholder(new ColorDrawable(0xff555555))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(coverImage);
			} else {
				Glide.clear(coverImage);
				coverImage.setImageDrawable(new ColorDrawable(0xff555555));
			}
            // Both branches set visibility, so a reused row never shows an icon from an earlier
            // item.
            if (!TextUtils.isEmpty(info.getZodiacNo())) {
                zodiacImage.setVisibility(View.VISIBLE);
                zodiacImage.setImageResource(ZoneUtils.getZoneIconRes(context,info.getZodiacNo()));
            } else {
                zodiacImage.setVisibility(View.GONE);
            }
			timeText.setText(TimeUtils.formatPublishTime(info.getFavoriteTime()));
			nameText.setText(info.getUploaderNick());
			titleText.setText(info.getTitle());
			// Hidden on every bind because the shared layout also holds the cancel control that
			// PraiseCancelViewHolder shows.
			cancelLayout.setVisibility(View.GONE);
			starImage.setImageResource(R.mipmap.dianzan_hover);
		}
	}

	@Override
	public void onClick(View view) {
		
	}

}
