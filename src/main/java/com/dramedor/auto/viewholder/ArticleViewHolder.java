/*
 * Binds one article to a list row and turns taps on that row into navigation, dialogs and praise
 * requests. bindItem fills the author, time, location, counters, title, up to three tags, up to
 * three comment previews and either a three-column image grid or a single cover image, showing or
 * hiding each part according to the data. onClick fetches the row's article again from the
 * holder's item list by adapter position and dispatches on the view id to the private helpers.
 * Several helpers check the app-wide login user and state and send the user to LoginActivity when
 * that check fails. The praise helpers disable the heart button, call ArticleImpl, and on success
 * update both the Article object and the counter text so later binds match the screen.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleRecImageAdapter;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleAttach;
import com.dramedor.auto.model.ArticleCmt;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.activity.ArticleSpecifiedTypeActivity;
import com.dramedor.auto.ui.activity.DetailActivity;
import com.dramedor.auto.ui.activity.ImageArticleActivity;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.activity.OtherUserCenterActivity;
import com.dramedor.auto.ui.activity.UserCenterActivity;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.ui.widget.ReportDialog;
import com.dramedor.auto.ui.widget.ShareDialog;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.database2.UserDao;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Item holder for article rows; the public fields are the row's widgets, looked up once in
 * findViews and reused for every bind.
 */
public class ArticleViewHolder extends BaseViewHolder
{
    public CircleImageView headImage;// 用户头像
    public ImageView zodiacIcon;// 星座
    public TextView userName;// 用户名
    public TextView uploadTime;// 上传时间
    public TextView address;// 地址
    /**
     * Its image follows the article's praise flag, and it is made unclickable while a praise or
     * cancel request is pending.
     */
    public ImageButton heartButton;
    public ImageButton messageButton;
    public ImageButton reportButton;
    public ImageButton rmbButton;
    public ImageButton shareButton;
    public TextView clickCount;// 点击量
    public TextView praiseCount;// 点赞数
    public TextView commentCount;// 回复数

    public TextView title;
    public FrameLayout imageLayout;// 图片的布局
    public FrameLayout singleImageLayout;// 单张图片的布局
    public RecyclerView imageRecyclerView;// 多张图片
    public ImageView singleImage;// 单张图片
    public RelativeLayout tagLayout;//标签布局
    /**
     * Hold the first three tags from the comma-separated tag string; any tags beyond the third are
     * not shown.
     */
    public TextView tag1, tag2, tag3;

    // 评论
    public TextView commenter1;// 第一条评论的用户
    public TextView comment1;// 第一条评论内容
    public TextView commenter2;// 第二条评论的用户
    public TextView comment2;// 第二条评论内容
    public TextView commenter3;// 第三条评论的用户
    public TextView comment3;// 第三条评论内容
    /**
     * Rows wrapping each commenter and comment pair; bindItem toggles these rather than the text
     * views, so hiding a row hides both the commenter and the text.
     */
    public LinearLayout commentLayout1, commentLayout2, commentLayout3;

    /**
     * Visible when the parsed comment summary has at least one entry, hidden when it is empty or
     * absent.
     */
    public TextView moreComments;// 更多评论


    public ArticleViewHolder(View itemView, List list)
    {
        super(itemView, list);
    }

    /**
     * Casts each lookup to the widget type that the bind and click code expect; if the item layout
     * uses a different widget type for an id, the cast fails with ClassCastException.
     */
    @Override
    public void findViews(View itemView)
    {
        headImage = (CircleImageView) itemView.findViewById(R.id.imageitem_head_image);
        zodiacIcon = (ImageView) itemView.findViewById(R.id.imageitem_user_name_zono);
        userName = (TextView) itemView.findViewById(R.id.imageitem_user_name);
        uploadTime = (TextView) itemView.findViewById(R.id.imageitem_user_time);
        address = (TextView) itemView.findViewById(R.id.imageitem_user_address);
        heartButton = (ImageButton) itemView.findViewById(R.id.imageitem_heart);
        messageButton = (ImageButton) itemView.findViewById(R.id.imageitem_message);
        reportButton = (ImageButton) itemView.findViewById(R.id.imageitem_report);
        rmbButton = (ImageButton) itemView.findViewById(R.id.imageitem_rmb);
        shareButton = (ImageButton) itemView.findViewById(R.id.imageitem_share);
        clickCount = (TextView) itemView.findViewById(R.id.imageitem_click_count);
        praiseCount = (TextView) itemView.findViewById(R.id.imageitem_praise_count);
        commentCount = (TextView) itemView.findViewById(R.id.imageitem_comment_count);
        title = (TextView) itemView.findViewById(R.id.imageitem_title);
        imageLayout = (FrameLayout) itemView.findViewById(R.id.imageitem_fr_image);
        singleImageLayout = (FrameLayout) itemView.findViewById(R.id.imageitem_fr_single);
        imageRecyclerView = (RecyclerView) itemView.findViewById(R.id.imageitem_fr_image_recview);
        singleImage = (ImageView) itemView.findViewById(R.id.imageitem_fr_single_image);
        tag1 = (TextView) itemView.findViewById(R.id.imageitem_tv_tag1);
        tag2 = (TextView) itemView.findViewById(R.id.imageitem_tv_tag2);
        tag3 = (TextView) itemView.findViewById(R.id.imageitem_tv_tag3);
        commenter1 = (TextView) itemView.findViewById(R.id.imageitem_commenter_1);
        comment1 = (TextView) itemView.findViewById(R.id.imageitem_comment_1);
        commenter2 = (TextView) itemView.findViewById(R.id.imageitem_commenter_2);
        comment2 = (TextView) itemView.findViewById(R.id.imageitem_comment_2);
        commenter3 = (TextView) itemView.findViewById(R.id.imageitem_commenter_3);
        comment3 = (TextView) itemView.findViewById(R.id.imageitem_comment_3);
        commentLayout1 = (LinearLayout) itemView.findViewById(R.id.imageitem_comment_layput_1);
        commentLayout2 = (LinearLayout) itemView.findViewById(R.id.imageitem_comment_layput_2);
        commentLayout3 = (LinearLayout) itemView.findViewById(R.id.imageitem_comment_layput_3);
        moreComments = (TextView) itemView.findViewById(R.id.imageitem_get_comment);
        tagLayout = (RelativeLayout) itemView.findViewById(R.id.imageitem_rl_tag);
    }

    /**
     * Routes each listed widget to this holder's onClick, which tells them apart only by view id,
     * so a widget added here needs a matching case there.
     */
    @Override
    protected void setUpViews()
    {
        headImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        rmbButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        praiseCount.setOnClickListener(this);
        commentCount.setOnClickListener(this);
        title.setOnClickListener(this);
        commenter1.setOnClickListener(this);
        comment1.setOnClickListener(this);
        commenter2.setOnClickListener(this);
        comment2.setOnClickListener(this);
        commenter3.setOnClickListener(this);
        comment3.setOnClickListener(this);
        tag1.setOnClickListener(this);
        tag2.setOnClickListener(this);
        tag3.setOnClickListener(this);
    }

    /**
     * Fills every part of the row from one Article; each section sets both content and visibility,
     * because the same views are rebound to different articles as the list scrolls.
     */
    @Override
    public void bindItem(int position, Object obj) throws IllegalArgumentException
    {
        // A non-Article object fails here with ClassCastException; a null one skips the whole body
        // and leaves the row showing whatever was bound before.
        final Article article = (Article) obj;
        if (null != article)
        {
            final String zono = article.getZodiacNo();
            // An empty or null zodiac value hides the icon, so a recycled row does not show the
            // previous author's sign.
            if (!TextUtils.isEmpty(zono))
            {
                zodiacIcon.setVisibility(View.VISIBLE);
                zodiacIcon.setImageResource(ZoneUtils.getZoneIconRes(context, zono));
            }
            else
            {
                zodiacIcon.setVisibility(View.GONE);
            }
            String url = article.getUserHeadpic();
            if (!TextUtils.isEmpty(url))
            {
                // Whether the logged-in user wrote this article decides how the avatar is loaded.
                if ((DvrApp.getInstance().loginUser != null) && DvrApp.getInstance().getLoginState() == 1)
                {
                    if ((DvrApp.getInstance().loginUser).userId.equals(article.getUserId()))
                    {
                        // For the user's own article the memory cache is skipped, so each bind
                        // goes back to the disk cache or network instead of reusing an in-memory
                        // bitmap; this branch sets no error image.
                        Glide.with((Context) context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);

                    }
                    else
                    {
                        // Other authors' avatars fall back to the default drawable if loading
                        // fails.
                        Glide.with((Context) context).load(url).error(R.mipmap.touxiang).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
                    }
                }
                else
                {
                    // Logged out: the same load as for other authors, with the default avatar on
                    // error.
                    Glide.with((Context) context).load(url).error(R.mipmap.touxiang).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
                }
            }
            else
            {
                // No avatar URL: the default drawable is set directly, so the view does not keep
                // the previous row's picture.
                headImage.setImageResource(R.mipmap.touxiang);
            }
            String name = article.getNickName();
            userName.setText(name);
            String time = article.getUploadTime();
            // TimeUtils turns the raw upload time string into the displayed publish time.
            uploadTime.setText(TimeUtils.formatPublishTime(time));
            // 显示地址
            if (article.getLocationStatus() == 1)
            {
                // Only a location status of 1 shows the address. The map_china string is removed
                // and map_qu is replaced by map_qu1; a null or empty address is still made
                // visible, just with no text.
                String s = article.getLocationAddress();
                if (!TextUtils.isEmpty(s))
                {
                    if (s.contains(context.getString(R.string.map_china)))
                    {
                        s = s.replace(context.getString(R.string.map_china), "");
                    }
                    if (s.contains(context.getString(R.string.map_qu)))
                    {
                        s = s.replace(context.getString(R.string.map_qu), context.getString(R.string.map_qu1));
                    }
                }
                address.setVisibility(View.VISIBLE);
                address.setText(s);
            }
            else
            {
                address.setVisibility(View.GONE);
            }
            int click = article.getClickCount();
            // The int counters become text by concatenation; for example, 42 becomes "42".
            clickCount.setText(click + "");
            int praise = article.getPraiseCount();
            praiseCount.setText(praise + "");
            int comment = article.getCommentCount();
            commentCount.setText(comment + "");
            int isPraised = article.getPraiseFlag();
            // Only a flag of exactly 1 shows the praised icon; any other value shows the plain
            // heart.
            if (isPraised == 1)
            {
                heartButton.setImageResource(R.mipmap.dianzan_hover);
            }
            else
            {
                heartButton.setImageResource(R.mipmap.dianzan);
            }
            String contentS = article.getTitle();
            // A null or empty title hides the title view so it takes no space.
            if (!TextUtils.isEmpty(contentS))
            {
                title.setVisibility(View.VISIBLE);
                title.setText(contentS);
            }
            else
            {
                title.setVisibility(View.GONE);
            }
            /***********************标签***************************/
            String tags = article.getTags();
            // A null tag string hides the whole tag row. A string with no comma becomes one tag,
            // so an empty string shows tag1 with no text. With commas, split drops trailing empty
            // pieces: "a,b,," gives two tags, while ",," gives zero and falls to the last branch,
            // which hides the row.
            if (tags != null)
            {
                tagLayout.setVisibility(View.VISIBLE);
                String[] tagArr = null;
                if (!tags.contains(","))
                {
                    tagArr = new String[]{tags};
                }
                else
                {
                    tagArr = tags.split(",");
                }
                if (tagArr.length == 1)
                {
                    tag1.setVisibility(View.VISIBLE);
                    // Unused tag slots are set INVISIBLE rather than GONE, so they keep their
                    // space in the RelativeLayout.
                    tag2.setVisibility(View.INVISIBLE);
                    tag3.setVisibility(View.INVISIBLE);
                    tag1.setText(tagArr[0]);
                }
                else if (tagArr.length == 2)
                {
                    tag1.setVisibility(View.VISIBLE);
                    tag2.setVisibility(View.VISIBLE);
                    tag3.setVisibility(View.INVISIBLE);
                    tag1.setText(tagArr[0]);
                    tag2.setText(tagArr[1]);
                }
                else if (tagArr.length >= 3)
                {
                    // Tags past the third are ignored; "a,b,c,d" shows a, b and c.
                    tag1.setVisibility(View.VISIBLE);
                    tag2.setVisibility(View.VISIBLE);
                    tag3.setVisibility(View.VISIBLE);
                    tag1.setText(tagArr[0]);
                    tag2.setText(tagArr[1]);
                    tag3.setText(tagArr[2]);
                }
                else
                {
                    tagLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                tagLayout.setVisibility(View.GONE);
            }
            /***********************评论***************************/
            String comms = article.getCommentSummary();
            if (comms != null)
            {
                // The anonymous TypeToken subclass keeps the generic List<ArticleCmt> type, so
                // Gson builds ArticleCmt elements instead of maps.
                Type type = new TypeToken<List<ArticleCmt>>()
                {
                }.getType();
                List comments = new Gson().fromJson(comms, type);
                // All three rows start hidden; each branch below then opens only the rows it
                // fills.
                commentLayout1.setVisibility(View.GONE);
                commentLayout2.setVisibility(View.GONE);
                commentLayout3.setVisibility(View.GONE);
                // With one or two entries the rows are shown as they are, even if a comment's text
                // is empty.
                if (comments.size() == 1)
                {
                    moreComments.setVisibility(View.VISIBLE);
                    comment1.setText(((ArticleCmt) comments.get(0)).getCmt());
                    commenter1.setText(((ArticleCmt) comments.get(0)).getUser());
                    commentLayout1.setVisibility(View.VISIBLE);
                    commentLayout2.setVisibility(View.GONE);
                    commentLayout3.setVisibility(View.GONE);
                }
                else if (comments.size() == 2)
                {

                    moreComments.setVisibility(View.VISIBLE);
                    comment1.setText(((ArticleCmt) comments.get(0)).getCmt());
                    commenter1.setText(((ArticleCmt) comments.get(0)).getUser());
                    comment2.setText(((ArticleCmt) comments.get(1)).getCmt());
                    commenter2.setText(((ArticleCmt) comments.get(1)).getUser());
                    commentLayout1.setVisibility(View.VISIBLE);
                    commentLayout2.setVisibility(View.VISIBLE);
                    commentLayout3.setVisibility(View.GONE);
                }
                else if (comments.size() >= 3)
                {

                    moreComments.setVisibility(View.VISIBLE);
                    // With three or more entries only the first three are used, and each row is
                    // shown only if its comment text is non-empty; a list of five with an empty
                    // second comment shows rows 1 and 3.
                    if (!TextUtils.isEmpty(((ArticleCmt) comments.get(0)).getCmt()))
                    {
                        commentLayout1.setVisibility(View.VISIBLE);
                        comment1.setText(((ArticleCmt) comments.get(0)).getCmt());
                        commenter1.setText(((ArticleCmt) comments.get(0)).getUser());
                    }
                    else
                    {
                        commentLayout1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(((ArticleCmt) comments.get(1)).getCmt()))
                    {
                        commentLayout2.setVisibility(View.VISIBLE);
                        comment2.setText(((ArticleCmt) comments.get(1)).getCmt());
                        commenter2.setText(((ArticleCmt) comments.get(1)).getUser());
                    }
                    else
                    {
                        commentLayout2.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(((ArticleCmt) comments.get(2)).getCmt()))
                    {
                        commentLayout3.setVisibility(View.VISIBLE);
                        comment3.setText(((ArticleCmt) comments.get(2)).getCmt());
                        commenter3.setText(((ArticleCmt) comments.get(2)).getUser());
                    }
                    else
                    {
                        commentLayout3.setVisibility(View.GONE);
                    }
                }
                else if (comments.size() == 0)
                {
                    // An empty list hides the more-comments link as well as every row.
                    moreComments.setVisibility(View.GONE);
                    commentLayout1.setVisibility(View.GONE);
                    commentLayout2.setVisibility(View.GONE);
                    commentLayout3.setVisibility(View.GONE);
                }
            }
            else
            {
                // A null summary gets the same fully hidden state as an empty list.
                moreComments.setVisibility(View.GONE);
                commentLayout1.setVisibility(View.GONE);
                commentLayout2.setVisibility(View.GONE);
                commentLayout3.setVisibility(View.GONE);
            }
            /***********************多图片***************************/
            final List<ArticleAttach> attachList = article.getAttachList();
            // More than one attachment uses the grid; a new adapter and layout manager are set on
            // every bind, replacing the ones left from the row's previous article.
            if (attachList.size() > 1)
            { // 显示多个图片
                imageLayout.setVisibility(View.VISIBLE);
                singleImageLayout.setVisibility(View.GONE);
                ArticleRecImageAdapter adapter = new ArticleRecImageAdapter(imageRecyclerView, attachList);
                adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // Opens the image viewer with every attachment URL in list order and the
                        // tapped cell's position; with five images, tapping the fourth sends
                        // position 3.
                        Intent intent = new Intent(context, ImageArticleActivity.class);
                        String[] urlArr = new String[attachList.size()];
                        for (int i = 0; i < attachList.size(); i++)
                        {
                            ArticleAttach attach = attachList.get(i);
                            urlArr[i] = attach.getUrl();
                        }
                        intent.putExtra(AppConstants.IntentExtras.IMAGE_URLS, urlArr);
                        intent.putExtra(AppConstants.IntentExtras.IMAGE_POSITION, position);
                        context.startActivity(intent);
                    }
                });
                // Three columns, so six images fill two rows.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                imageRecyclerView.setLayoutManager(gridLayoutManager);
                imageRecyclerView.setAdapter(adapter);
            }
            else if (attachList.size() == 1)
            { // 只显示一张图显示一个图片
                imageLayout.setVisibility(View.GONE);
                singleImageLayout.setVisibility(View.VISIBLE);
                // The attachment only has to be non-null here; the picture loaded is the article's
                // cover image, not the attachment's own URL, which is used only when the image is
                // tapped.
                final ArticleAttach aa = attachList.get(0);
                if (null != aa)
                {
                    String singleUrl = article.getCoverImage();
                    // A solid colour placeholder fills the frame until the cover arrives; SOURCE
                    // caching keeps the original download on disk.
                    Glide.with((Context) context).load(singleUrl).placeholder(new ColorDrawable(0xFF555555)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(singleImage);
                    singleImageLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The viewer gets the attachment URLs and starts at index 0; a null
                            // attachment leaves a null slot in the array.
                            Intent intent = new Intent(context, ImageArticleActivity.class);
                            String[] urlArr = new String[attachList.size()];
                            for (int i = 0; i < attachList.size(); i++)
                            {
                                ArticleAttach attac = attachList.get(i);
                                if (null != attac)
                                {
                                    urlArr[i] = attac.getUrl();
                                }
                            }
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_URLS, urlArr);
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_POSITION, 0);
                            context.startActivity(intent);
                        }
                    });
                }
            }
            else if (attachList.size() == 0)
            { // 没有附件图片
                // With no attachments the single-image frame is hidden as well, so no earlier
                // image or click handler stays in use.
                imageLayout.setVisibility(View.GONE);
                singleImageLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Adapter positions are one higher than indexes into items, so position 1 maps to the
        // first article; the article is read at click time, not captured at bind time.
        int adapterPosition = getAdapterPosition() - 1;
        Article article = (Article) items.get(adapterPosition);
        switch (v.getId())
        {
            // Avatar and name share one action by falling through to openUserCenter.
            case R.id.imageitem_head_image:
                // 用户头像
            case R.id.imageitem_user_name:
                // 用户名
                openUserCenter(article);
                break;
            case R.id.imageitem_report:
                // 举报
                openReport(article);
                break;
            case R.id.imageitem_heart:
                // 点赞
                togglePraise(article);
                break;
            // The comment button and each comment row id or text id fall through to openDetail.
            case R.id.imageitem_message:
                //评论
            case R.id.imageitem_comment_layput_1:
            case R.id.imageitem_comment_layput_2:
            case R.id.imageitem_comment_layput_3:
            case R.id.imageitem_commenter_1:
            case R.id.imageitem_comment_1:
            case R.id.imageitem_commenter_2:
            case R.id.imageitem_comment_2:
            case R.id.imageitem_commenter_3:
            case R.id.imageitem_comment_3:
                openDetail(article);
                break;
            case R.id.imageitem_share:
                //分享
                openShare(article);
                break;
            // Each tag view searches by the text bindItem placed on it.
            case R.id.imageitem_tv_tag1:
                openTagSearch(tag1.getText().toString());
                break;
            case R.id.imageitem_tv_tag2:
                openTagSearch(tag2.getText().toString());
                break;
            case R.id.imageitem_tv_tag3:
                openTagSearch(tag3.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 打开指定标签的文章列表
     */
    private void openTagSearch(String item)
    {
        // The tag is sent as both the page title and the search key.
        Intent intent = new Intent(context, ArticleSpecifiedTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.IntentExtras.TAG_TITLE, item);
        bundle.putString(AppConstants.IntentExtras.TAG, item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开详情页
     */
    private void openDetail(final Article mArticle)
    {
        // Being logged in means a non-null login user and a login state of 1; the same check gates
        // sharing, praising and the own-profile branch of openUserCenter.
        if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1)
        {
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, mArticle.getId());
            // The COMMENT extra is set to true alongside the article id for the detail screen.
            intent.putExtra(AppConstants.IntentExtras.COMMENT, true);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转分享
     */
    private void openShare(final Article mArticle)
    {
        if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1)
        {
            // A null article opens no dialog, even when logged in.
            if (mArticle != null)
            {
                ShareDialog dialog = new ShareDialog(context, mArticle);
                dialog.show();
            }
        }
        else
        {
            //未登录到登录页面
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 举报
     */
    private void openReport(final Article article)
    {

        // Reporting opens its dialog without any login check.
        ReportDialog reportDialog = new ReportDialog(context, article);
        reportDialog.show();

    }

    /**
     * 点赞
     */
    private void togglePraise(Article mArticle)
    {
        if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1)
        {
            // Disabling the heart stops a second tap from sending another request before this one
            // returns; onSuccess, onFailure and onNetWorkError in both request helpers turn it
            // back on.
            heartButton.setClickable(false);
            // Flag 0 sends a praise and flag 1 cancels it.
            if (mArticle.getPraiseFlag() == 0)
            {
                savePraise2(mArticle);
            }
            else if (mArticle.getPraiseFlag() == 1)
            {
                cancelPraise2(mArticle);
            }
        }
        else
        {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转用户中心
     */
    private void openUserCenter(Article mArticle)
    {
        // The user's own article opens UserCenterActivity with the stored record from UserDao as
        // mUser and the login user as clUser; any other article, or a logged-out user, opens
        // OtherUserCenterActivity with the author's id.
        if ((DvrApp.getInstance().loginUser != null) && DvrApp.getInstance().getLoginState() == 1 && mArticle.getUserId().equals(DvrApp.getInstance().loginUser.userId))
        {
            Intent intent2 = new Intent(context, UserCenterActivity.class);
            intent2.putExtra("mUser", UserDao.getInstance().getUserById(context, DvrApp.getInstance().loginUser.userId));
            intent2.putExtra("clUser", DvrApp.getInstance().loginUser);
            context.startActivity(intent2);
        }
        else
        {
            Intent intent = new Intent(context, OtherUserCenterActivity.class);
            intent.putExtra(AppConstants.IntentExtras.USER_ID, mArticle.getUserId());
            context.startActivity(intent);
        }
    }

    /**
     * Reads the user id and token from the login user, so it relies on togglePraise's login check
     * having passed.
     */
    private void cancelPraise2(final Article mArticle)
    {
        String userId = DvrApp.getInstance().loginUser.userId;
        String clToken = DvrApp.getInstance().loginUser.token;
        ArticleImpl.getInstance().cancelPraise(context, userId, clToken, mArticle.getId(), new HttpCallback()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onAfter()
            {

            }

            @Override
            public void onSuccess(Object object)
            {
                // Updates the Article in place as well as the views, so the next bind of this row
                // shows the new state; 10 praises become 9.
                heartButton.setClickable(true);
                heartButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.dianzan));
                mArticle.setPraiseFlag(0);// 未点赞过
                int praiseNum = mArticle.getPraiseCount() - 1;
                mArticle.setPraiseCount(praiseNum);
                praiseCount.setText(praiseNum + "");
            }

            @Override
            public void onFailure(Object msg, Object code)
            {
                heartButton.setClickable(true);
                Logger.log(msg.toString());
                // This one failure code shows the deleted-article message and posts an
                // ArticleHolder carrying the article on the default EventBus; other codes are only
                // logged.
                if (code.toString().equals("020109"))
                {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    ArticleHolder holder = new ArticleHolder(mArticle);
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onNetWorkError()
            {
                // Shows the timeout message and leaves the article, icon and count unchanged.
                heartButton.setClickable(true);
                ToastUtils.showToast(context, context.getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Mirror of cancelPraise2 for adding a praise; it also reads the login user's id and token, so
     * it relies on togglePraise's login check.
     */
    private void savePraise2(final Article mArticle)
    {
        String userId = DvrApp.getInstance().loginUser.userId;
        String clToken = DvrApp.getInstance().loginUser.token;
        ArticleImpl.getInstance().savePraise(context, userId, clToken, mArticle.getId(), new HttpCallback()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onAfter()
            {

            }

            @Override
            public void onSuccess(Object object)
            {
                heartButton.setClickable(true);
                heartButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.dianzan_hover));
                mArticle.setPraiseFlag(1);// 已点赞过
                // One more praise, so 9 becomes 10, stored on the Article so a later bind shows
                // the same count.
                int praiseNum = mArticle.getPraiseCount() + 1;
                mArticle.setPraiseCount(praiseNum);
                praiseCount.setText(praiseNum + "");

            }

            @Override
            public void onFailure(Object msg, Object code)
            {
                heartButton.setClickable(true);
                Logger.log(msg.toString());
                // Same handling as in cancelPraise2: only this code shows the deleted-article
                // message and posts an ArticleHolder event.
                if (code.toString().equals("020109"))
                {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    ArticleHolder holder = new ArticleHolder(mArticle);
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onNetWorkError()
            {
                heartButton.setClickable(true);
                ToastUtils.showToast(context, context.getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
            }
        });
    }
}
