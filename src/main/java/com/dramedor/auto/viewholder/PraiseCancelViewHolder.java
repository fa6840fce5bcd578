/*
 * Shows one favorited article in a list row and lets the user remove it from favorites. bindItem
 * fills the cover, an optional zodiac icon, the favorite time, the uploader nickname and the
 * title, shows the cancel area and sets the star to shoucang. Tapping the cancel button opens a
 * confirmation dialog, and confirming runs cancelFavorite2. That method calls
 * ArticleImpl.cancelFavorite for the current user and reports the outcome as EventBus events; it
 * does not change the list itself.
 */
package com.dramedor.auto.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.event.ArticleIntroHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PraiseCancelViewHolder extends BaseViewHolder {

	private ImageView starImage;
    private ImageView zodiacImage;
	private TextView timeText;

	private FrameLayout cancelLayout;
    private ImageButton cancelButton;

    private ImageView coverImage;
	private TextView nameText;
	private TextView titleText;
	

	public PraiseCancelViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	@Override
	public void findViews(View view) {
		starImage = (ImageView) view.findViewById(R.id.praise_iv_star);
        zodiacImage = (ImageView) view.findViewById(R.id.praise_iv_zono);

		timeText = (TextView) view.findViewById(R.id.praise_tv_time);
		
		// These view ids are shared with PraiseViewHolder; this holder differs by showing
		// cancelLayout and handling clicks on cancelButton.
		cancelLayout = (FrameLayout) view.findViewById(R.id.praise_tv_cancel);
        cancelButton = (ImageButton) view.findViewById(R.id.praise_ib_cancel);

		coverImage = (ImageView) view.findViewById(R.id.praise_image_cover);
		nameText = (TextView) view.findViewById(R.id.praise_tv_name);
		titleText = (TextView) view.findViewById(R.id.praise_tv_title);
        
	}

	@Override
	protected void setUpViews() {
		// cancelButton is assigned in findViews, so findViews must have run before this.
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void bindItem(int position, Object item) {
		ArticleIntro info = (ArticleIntro) item;
		
		if(info != null){
			// With no cover URL any pending load is cleared and the placeholder color is shown.
			if(!TextUtils.isEmpty(info.getCoverImage())) {
				// The same grey ColorDrawable is the placeholder while loading and the image when
				// there is no URL, so both cases look alike.
				Glide.with((Context) context).load(info.getCoverImage())
				.placeholder(new ColorDrawable(0xff555555))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(coverImage);
			} else {
				Glide.clear(coverImage);
				coverImage.setImageDrawable(new ColorDrawable(0xff555555));
			}

            if (!TextUtils.isEmpty(info.getZodiacNo())) {
                zodiacImage.setVisibility(View.VISIBLE);
				zodiacImage.setImageResource(ZoneUtils.getZoneIconRes(context,info.getZodiacNo()));
			} else {
				zodiacImage.setVisibility(View.GONE);
			}

			// The favorite time, not the upload time, is what passes through formatPublishTime
			// here.
			timeText.setText(TimeUtils.formatPublishTime(info.getFavoriteTime()));
			nameText.setText(info.getUploaderNick());
			titleText.setText(info.getTitle());
			cancelLayout.setVisibility(View.VISIBLE);
			starImage.setImageResource(R.mipmap.shoucang);
		}
	}

	@Override
	public void onClick(View view) {
		// The item is read from the list at click time; it is final so the dialog listener can
		// still use it after onClick returns.
		final ArticleIntro info = (ArticleIntro) items.get(getAdapterPosition());
        switch (view.getId()) {
            case R.id.praise_ib_cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog dialog = builder.create();
                String cancelSentence = context.getString(R.string.cancel_article_favorite);
                // Only the positive button starts the request.
                builder.setTitle(cancelSentence).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        cancelFavorite2(info);
                    }
                }).setNegativeButton(context.getString(R.string.delete_information_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
                break;
        }
	}

    /**
     * 取消收藏
     */
    private void cancelFavorite2(final ArticleIntro articleIntro) {
        // The user comes from CurrentUserDao; without a current user the method returns silently
        // and nothing is sent or shown.
        CurrentLoginUser currentUser = CurrentUserDao.getInstance().getCurrentUser(context);
        if (currentUser == null) {
            return;
        }

        String userId = currentUser.userId;
        String token =  currentUser.token;
        String articleId = articleIntro.getArticleId();
        // The request carries the current user's id and token together with the article id of the
        // row's item.
        ArticleImpl.getInstance().cancelFavorite(context, userId, token, articleId, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Success posts an ArticleIntroHolder wrapping this same item and leaves any
                // change to the list to subscribers of that event.
                ArticleIntroHolder holder = new ArticleIntroHolder(articleIntro);
                EventBus.getDefault().post(holder);
            }

            @Override
            public void onFailure(Object data, Object error) {
                String errorCode = error.toString();
                // Only this error code is handled: it shows rem_article_delete and posts an
                // ArticleHolder for a new Article that carries just the article id. Any other code
                // shows nothing.
                if (errorCode.equals("020109")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete) , Toast.LENGTH_SHORT);
                    Article article = new Article();
                    article.setId(articleIntro.getArticleId());
                    EventBus.getDefault().post(new ArticleHolder(article));
                }
            }

            // The lifecycle and network-error callbacks are empty, so this holder shows no
            // progress and no network message.
            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onNetWorkError() {

            }
        });

    }

}
