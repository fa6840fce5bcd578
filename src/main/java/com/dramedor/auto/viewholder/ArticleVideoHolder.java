/*
 * Binds one video article into a feed row and handles taps on that row. findViews caches the child
 * views, setUpViews makes this holder their click listener, and bindItem fills them from an
 * Article: avatar, zodiac icon, publish time, location, counters, praise state, up to three tags,
 * up to three summary comments parsed from JSON, and the first attachment's video with its cover.
 * onClick looks up the Article in items and maps the tapped view id to an action. Several actions
 * send a logged-out user to LoginActivity instead. Praise toggling calls ArticleImpl
 * asynchronously, and the Article and the visible count change only when the server answers.
 */
package com.dramedor.auto.viewholder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants.IntentExtras;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleAttach;
import com.dramedor.auto.model.ArticleCmt;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.activity.ArticleSpecifiedTypeActivity;
import com.dramedor.auto.ui.activity.DetailActivity;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.activity.OtherUserCenterActivity;
import com.dramedor.auto.ui.activity.UserCenterActivity;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_vallator;
import com.dramedor.auto.ui.widget.ReportDialog;
import com.dramedor.auto.ui.widget.ShareDialog;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.database2.UserDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频类文章
 */

public class ArticleVideoHolder extends BaseViewHolder {
    private static final String TAG = "ArticleVideoHolder";

    public JCVideoPlayerStandard_vallator videoPlayer;//视频播放器
    public CircleImageView headImage;//头像
    public ImageView zodiacIcon;//星座icon
    public TextView userName;//用户昵称
    public TextView uploadTime;//文章发布时长
    public TextView locationAddress;//地理位置
    public ImageButton praiseButton;//点赞按钮
    public ImageButton reportButton;//举报按钮
    public ImageButton rewardButton;//赠送按钮
    public ImageButton shareButton;//分享按钮
    public ImageButton commentButton;//评论按钮
    public TextView clickCountView;//点击量
    public TextView praiseCountView;//点赞量
    public TextView commentCountView;//评论量
    public TextView titleView;//文章标题
    public TextView tagView1;//标签名称1
    public TextView tagView2;//标签名称2
    public TextView tagView3;//标签名称3
    public RelativeLayout tagLayout;//标签布局
    public TextView commenterName1;//评论者1
    public TextView commentText1;//评论1
    public TextView commenterName2;//评论者2
    public TextView commentText2;//评论2
    public TextView commenterName3;//评论者3
    public TextView commentText3;//评论3
    //更多评论
    public TextView commentMoreView;
    public LinearLayout commentLayout1;//评论布局1
    public LinearLayout commentLayout2;//评论布局2
    public LinearLayout commentLayout3;//评论布局3
    public FrameLayout videoFrame;//视频父布局

    /**
     * items is the list that onClick indexes into to find the Article behind a tapped row, so it
     * must be the same list the adapter binds from.
     */
    public ArticleVideoHolder(View convertView, List items) {
        super(convertView, items);
    }

    @Override
    public void findViews(View convertView) {
        // Each lookup is cast to its field's widget type, so an id whose layout view has another
        // type throws ClassCastException while the holder is being built.
        videoPlayer = (JCVideoPlayerStandard_vallator) convertView.findViewById(R.id.video_view);
        headImage = (CircleImageView) convertView.findViewById(R.id.videoitem_head_image);
        zodiacIcon = (ImageView) convertView.findViewById(R.id.videoitem_user_name_zono);
        userName = (TextView) convertView.findViewById(R.id.videoitem_user_name);
        uploadTime = (TextView) convertView.findViewById(R.id.videoitem_user_time);
        locationAddress = (TextView) convertView.findViewById(R.id.videoitem_user_address);
        praiseButton = (ImageButton) convertView.findViewById(R.id.videoitem_heart);
        reportButton = (ImageButton) convertView.findViewById(R.id.videoitem_report);
        rewardButton = (ImageButton) convertView.findViewById(R.id.videoitem_rmb);
        shareButton = (ImageButton) convertView.findViewById(R.id.videoitem_share);
        commentButton = (ImageButton) convertView.findViewById(R.id.videoitem_message);
        clickCountView = (TextView) convertView.findViewById(R.id.videoitem_click_count);
        praiseCountView = (TextView) convertView.findViewById(R.id.videoitem_praise_count);
        commentCountView = (TextView) convertView.findViewById(R.id.videoitem_comment_count);
        titleView = (TextView) convertView.findViewById(R.id.videoitem_title);
        videoFrame = (FrameLayout) convertView.findViewById(R.id.videoitem_fr_video);
        tagView1 = (TextView) convertView.findViewById(R.id.videoitem_tv_tag1);
        tagView2 = (TextView) convertView.findViewById(R.id.videoitem_tv_tag2);
        tagView3 = (TextView) convertView.findViewById(R.id.videoitem_tv_tag3);
        commenterName1 = (TextView) convertView.findViewById(R.id.videoitem_commenter_1);
        commentText1 = (TextView) convertView.findViewById(R.id.videoitem_comment_1);
        commenterName2 = (TextView) convertView.findViewById(R.id.videoitem_commenter_2);
        commentText2 = (TextView) convertView.findViewById(R.id.videoitem_comment_2);
        commenterName3 = (TextView) convertView.findViewById(R.id.videoitem_commenter_3);
        commentText3 = (TextView) convertView.findViewById(R.id.videoitem_comment_3);
        commentLayout1 = (LinearLayout) convertView.findViewById(R.id.videoitem_comment_layput_1);
        commentLayout2 = (LinearLayout) convertView.findViewById(R.id.videoitem_comment_layput_2);
        commentLayout3 = (LinearLayout) convertView.findViewById(R.id.videoitem_comment_layput_3);
        commentMoreView = (TextView) convertView.findViewById(R.id.videoitem_get_comment);
        tagLayout = (RelativeLayout) convertView.findViewById(R.id.videoitem_rl_tag);
    }

    @Override
    protected void setUpViews() {
        // Every listener is this holder, and onClick tells the views apart only by id, so a view
        // registered here acts only if onClick has a case for its id.
        headImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        commenterName1.setOnClickListener(this);
        commentText1.setOnClickListener(this);
        commenterName2.setOnClickListener(this);
        commentText2.setOnClickListener(this);
        commenterName3.setOnClickListener(this);
        commentText3.setOnClickListener(this);
        tagView1.setOnClickListener(this);
        tagView2.setOnClickListener(this);
        tagView3.setOnClickListener(this);
    }

    @Override
    public void bindItem(int position, Object item) throws IllegalArgumentException {
        // A null item skips the whole bind, so every view keeps what it showed before.
        final Article content = (Article) item;
        if (null != content) {
            //星座
            String zono = content.getZodiacNo();
            // An empty or null zodiac number hides the icon; otherwise ZoneUtils maps the number
            // to a drawable resource.
            if (!TextUtils.isEmpty(zono)){
                zodiacIcon.setVisibility(View.VISIBLE);
                zodiacIcon.setImageResource(ZoneUtils.getZoneIconRes(context, zono));
            }else {
                zodiacIcon.setVisibility(View.GONE);
            }
            //头像
            String picUrl = content.getUserHeadpic();
            if (!TextUtils.isEmpty(picUrl)) {
                // Logged in means loginUser is non-null and the login state is 1. On the user's
                // own article the avatar skips Glide's memory cache, so each bind reads it again
                // from the disk result cache or the network, and no error image is set. In every
                // other case a failed load falls back to the touxiang image.
                if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1) {
                    if (DvrApp.getInstance().loginUser.userId.equals(content.getUserId())) {
                        Glide.with(context).load(picUrl)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(headImage);
                    } else {
                        Glide.with(context).load(picUrl).error(R.mipmap.touxiang)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
                    }
                } else {
                    Glide.with(context).load(picUrl).error(R.mipmap.touxiang)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).into(headImage);
                }
            } else {
                // With no URL the default avatar is set directly and Glide is not used.
                headImage.setImageResource(R.mipmap.touxiang);
            }
            //昵称 时间 地点
            String nickName = content.getNickName();
            userName.setText(nickName);
//            时间
            String uploadTime = content.getUploadTime();
            // The raw upload-time string goes to TimeUtils, which turns it into the displayed
            // elapsed-time text.
            this.uploadTime.setText(TimeUtils.formatPublishTime(uploadTime));
//            地点
            if (content.getLocationStatus() == 1) {
                String address = content.getLocationAddress();
                if (!TextUtils.isEmpty(address)) {
                    // Each replace acts on every occurrence: the map_china text is removed and
                    // each map_qu text becomes map_qu1. The view is made visible even when the
                    // address is empty or null, and then it shows no text.
                    if (address.contains(context.getString(R.string.map_china))) {
                        address = address.replace(context.getString(R.string.map_china), "");
                    }
                    if (address.contains(context.getString(R.string.map_qu))) {
                        address = address.replace(context.getString(R.string.map_qu), context.getString(R.string.map_qu1));
                    }
                }
                locationAddress.setVisibility(View.VISIBLE);
                locationAddress.setText(address);
            } else {
                locationAddress.setVisibility(View.GONE);
            }
            //播放量
            int clickCount = content.getClickCount();
            // The counts are turned into strings first because TextView.setText(int) would treat
            // an int as a string resource id.
            clickCountView.setText(clickCount + "");
            //点赞量
            int praiseCount = content.getPraiseCount();
            praiseCountView.setText(praiseCount + "");
            //评论量
            int commentCount = content.getCommentCount();
            commentCountView.setText(commentCount + "");

//            0未点赞，1已点赞
            int praiseFlag = content.getPraiseFlag();
            // Only flag 1 selects the highlighted praise icon; any other value shows the plain
            // one. The praise callbacks later keep this icon and the flag in step.
            praiseButton.setImageResource(praiseFlag == 1 ? R.mipmap.dianzan_hover : R.mipmap.dianzan);
            //标题
            String title = content.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            //标签部分 1个标签，2个标签，3个标签，无标签
            String tagsStr = content.getTags();
            // Tags arrive as one comma-separated string. Up to three of them fill the three tag
            // views, and a null string hides the whole tag area.
            if (tagsStr != null) {
                tagLayout.setVisibility(View.VISIBLE);
                String[] tags;
                // A string with no comma becomes a single tag without splitting, so an empty
                // string gives one blank tag.
                if (!tagsStr.contains(",")) {
                    tags = new String[]{tagsStr};
                } else {
                    // split drops trailing empty strings: "a,b," gives [a, b], and ",," gives an
                    // empty array. The empty array is the only way to reach the final else, which
                    // hides the tag area.
                    tags = tagsStr.split(",");
                }
                // Unused tag views are set INVISIBLE, not GONE, so they still take their space in
                // the layout while the tags before them are shown.
                if (tags.length == 1) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView2.setVisibility(View.INVISIBLE);
                    tagView3.setVisibility(View.INVISIBLE);
                    tagView1.setText(tags[0]);
                } else if (tags.length == 2) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView2.setVisibility(View.VISIBLE);
                    tagView3.setVisibility(View.INVISIBLE);
                    tagView1.setText(tags[0]);
                    tagView2.setText(tags[1]);
                } else if (tags.length >= 3) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView2.setVisibility(View.VISIBLE);
                    tagView3.setVisibility(View.VISIBLE);
                    tagView1.setText(tags[0]);
                    tagView2.setText(tags[1]);
                    tagView3.setText(tags[2]);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            } else {
                tagLayout.setVisibility(View.GONE);
            }
            //评论部分
            String commentListStr = content.getCommentSummary();
            // The comment summary is a JSON array of ArticleCmt. The TypeToken keeps the generic
            // element type so that Gson builds ArticleCmt objects and not plain maps.
            Log.i(TAG, "bind: comment---" + commentListStr);
            if (commentListStr != null) {
                Type type = new TypeToken<List<ArticleCmt>>() {
                }.getType();
                Gson gson = new Gson();
                List<ArticleCmt> cmtList = null;
                // A malformed summary is caught and logged here rather than thrown out of the
                // bind.
                try {
                    cmtList = gson.fromJson(commentListStr, type);
                } catch (Exception e) {
                    Log.i(TAG, "bind: 解析异常---" + e.getMessage());
                }
                if (cmtList == null) {
                    // A missing or unparsable summary is treated as an empty list, so the rows are
                    // hidden below and the video setup still runs.
                    cmtList = new ArrayList<ArticleCmt>();
                }
                // All three rows are hidden before the size branch, so rows filled by an earlier
                // bind of this recycled holder do not stay visible.
                commentLayout1.setVisibility(View.GONE);
                commentLayout2.setVisibility(View.GONE);
                commentLayout3.setVisibility(View.GONE);
                // With one or two comments each row is filled and shown even if its text is empty.
                // The "more" link is shown whenever at least one comment exists.
                if (cmtList.size() == 1) {
                    commentMoreView.setVisibility(View.VISIBLE);
                    commentText1.setText(cmtList.get(0).getCmt());
                    commenterName1.setText(cmtList.get(0).getUser());
                    commentLayout1.setVisibility(View.VISIBLE);
                    commentLayout2.setVisibility(View.GONE);
                    commentLayout3.setVisibility(View.GONE);
                } else if (cmtList.size() == 2) {
                    commentMoreView.setVisibility(View.VISIBLE);
                    commentText1.setText(cmtList.get(0).getCmt());
                    commenterName1.setText(cmtList.get(0).getUser());
                    commentText2.setText(cmtList.get(1).getCmt());
                    commenterName2.setText(cmtList.get(1).getUser());
                    commentLayout1.setVisibility(View.VISIBLE);
                    commentLayout2.setVisibility(View.VISIBLE);
                    commentLayout3.setVisibility(View.GONE);
                } else if (cmtList.size() >= 3) {
                    commentMoreView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(cmtList.get(0).getCmt())) {
                        commentLayout1.setVisibility(View.VISIBLE);
                        commentText1.setText(cmtList.get(0).getCmt());
                        commenterName1.setText(cmtList.get(0).getUser());
                    } else {
                        commentLayout1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(cmtList.get(1).getCmt())) {
                        commentLayout2.setVisibility(View.VISIBLE);
                        commentText2.setText(cmtList.get(1).getCmt());
                        commenterName2.setText(cmtList.get(1).getUser());
                    } else {
                        commentLayout2.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(cmtList.get(2).getCmt())) {
                        commentLayout3.setVisibility(View.VISIBLE);
                        commentText3.setText(cmtList.get(2).getCmt());
                        commenterName3.setText(cmtList.get(2).getUser());
                    } else {
                        commentLayout3.setVisibility(View.GONE);
                    }
                } else if (cmtList.size() == 0) {
                    commentMoreView.setVisibility(View.GONE);
                    commentLayout1.setVisibility(View.GONE);
                    commentLayout2.setVisibility(View.GONE);
                    commentLayout3.setVisibility(View.GONE);
                }
            } else {//评论为空
                commentMoreView.setVisibility(View.GONE);
                commentLayout1.setVisibility(View.GONE);
                commentLayout2.setVisibility(View.GONE);
                commentLayout3.setVisibility(View.GONE);
            }


            // Only the first attachment is played. Its URL goes to the player together with 0 and
            // the app name, and the player is stretched to fill its FrameLayout parent, because -1
            // is MATCH_PARENT. An empty list or a null first entry skips the player setup.
            List<ArticleAttach> attachList = content.getAttachList();
            if (attachList.size() > 0) {
                if (attachList.get(0) != null) {
                    String videoUrl = attachList.get(0).getUrl();
                    videoPlayer.setUp(videoUrl,
                            0, context.getString(R.string.app_name));
                    videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

                }
            }
            // The cover image loads whether or not a video was set up. A solid-colour drawable
            // shows until it arrives, and DiskCacheStrategy.SOURCE caches the downloaded original.
            String thunmail_url = content.getCoverImage();
            Glide.with(context).load(thunmail_url)
                    .placeholder(new ColorDrawable(0xff555555))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlayer.thumbImageView);

            // 调整 imageview 的高度
            ViewGroup.LayoutParams lp = videoPlayer.thumbImageView.getLayoutParams();
            // The thumbnail spans the parent's width and is fixed at 200dp, converted to pixels
            // for the device density. FIT_XY stretches the cover to exactly that box without
            // keeping its aspect ratio.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtils.dpToPx(context, 200);
            videoPlayer.thumbImageView.setLayoutParams(lp);
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onClick(View v) {
        // The index into items is the adapter position minus one, so adapter position 1 binds
        // items[0].
        int position = getAdapterPosition() - 1;
        final Article article = (Article) items.get(position);
        switch (v.getId()) {
            // The avatar and the nickname share one action.
            case R.id.videoitem_head_image:// 头像
            case R.id.videoitem_user_name:// 昵称
                openUserCenter(article);
                break;
            case R.id.videoitem_report:// 举报
                openReport(article);
                break;
            case R.id.videoitem_heart://点赞
                togglePraise(article);
                break;
            // The comment button and the three comment rows all open the article detail.
            case R.id.videoitem_message://评论
            case R.id.videoitem_comment_layput_1:
            case R.id.videoitem_comment_layput_2:
            case R.id.videoitem_comment_layput_3:
                openDetail(article);
                break;
            case R.id.videoitem_share://分享
                openShare(article);
                break;
            // The tag text as currently displayed becomes the search term, so each tag view
            // searches for what the last bind put there.
            case R.id.videoitem_tv_tag1://搜索标签
                openTagSearch(tagView1.getText().toString());
                break;
            case R.id.videoitem_tv_tag2://搜索标签
                openTagSearch(tagView2.getText().toString());
                break;
            case R.id.videoitem_tv_tag3://搜索标签
                openTagSearch(tagView3.getText().toString());
                break;
        }
    }

    /**
     * The same tag string goes in as both the title extra and the tag extra for the tag article
     * list screen.
     */
    private void openTagSearch(String tag) {
        Intent intent = new Intent(context, ArticleSpecifiedTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(IntentExtras.TAG_TITLE, tag);
        bundle.putString(IntentExtras.TAG, tag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void openDetail(Article article) {
        // This is the same login gate used by share and praise. A user who is not logged in is
        // sent to LoginActivity, and the action stops there.
        if (DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(IntentExtras.ARTICLE_ID, article.getId());
        // CHANNEL_ID is sent as boolean true, not as a channel value, next to the article id.
        intent.putExtra(IntentExtras.CHANNEL_ID, true);
        context.startActivity(intent);
    }

    private void openShare(Article article) {
        if (DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        // Share shows its dialog only for a non-null article, and only after the login gate.
        if (article != null) {
            ShareDialog shareDialog = new ShareDialog(context, article);
            shareDialog.show();
        }
    }

    //举报
    private void openReport(Article article) {
        // The report dialog opens whatever the login state is.
        ReportDialog repDialog = new ReportDialog(context, article);
        repDialog.show();
    }

    private void togglePraise(final Article article) {
        if (DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        // The button is disabled before the request so that repeated taps cannot send overlapping
        // praise calls. Every success, failure and network-error callback in savePraise3 and
        // cancelPraise3 enables it again.
        praiseButton.setClickable(false);
        // Flag 0 sends a praise and flag 1 cancels one.
        if (article.getPraiseFlag() == 0) {
            savePraise3(article);
        } else if (article.getPraiseFlag() == 1) {
            cancelPraise3(article);
        }
    }

    //打开用户详情页面
    private void openUserCenter(Article article) {
        //如果用户没有登录，打开其他用户个人中心页面 或 本地的用户id不是当前的用户id，打开其他用户个人中心页面
        if (DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1 || !article.getUserId().equals(DvrApp.getInstance().loginUser.userId)) {
            //(入参为内容发布者的用户id)
            Intent intent = new Intent(context, OtherUserCenterActivity.class);
            // The extra carries the publisher's user id, not the viewer's.
            intent.putExtra(IntentExtras.USER_ID, article.getUserId());
            context.startActivity(intent);

        } else {
            // On their own article a logged-in user gets UserCenterActivity, with the stored user
            // record from UserDao under "mUser" and the logged-in user object under "clUser".
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("mUser", UserDao.getInstance().getUserById(context, DvrApp.getInstance().loginUser.userId));
            intent.putExtra("clUser", DvrApp.getInstance().loginUser);
            context.startActivity(intent);
        }
    }

    private void cancelPraise3(final Article article) {
        // togglePraise has already passed the login gate, so loginUser is expected to be set here.
        // Its id and token authenticate the request.
        String userId = DvrApp.getInstance().loginUser.userId;
        String token = DvrApp.getInstance().loginUser.token;

        ArticleImpl.getInstance().cancelPraise(context, userId, token, article.getId(), new HttpCallback() {
            @Override
            public void onSuccess(Object content) {
                // On success the Article and the views are updated together: the flag becomes 0
                // and the count goes down by one, for example 5 becomes 4. A later rebind of the
                // same Article then shows the same state.
                praiseButton.setClickable(true);
                praiseButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.dianzan));
                article.setPraiseFlag(0);
                int praiseCount = article.getPraiseCount();
                praiseCount--;
                article.setPraiseCount(praiseCount);
                praiseCountView.setText(praiseCount + "");
            }

            @Override
            public void onFailure(Object error, Object code) {
                praiseButton.setClickable(true);
                Logger.log(error.toString());
                // Only failure code "020109" gives user feedback: a rem_article_delete toast and
                // an ArticleHolder event for this article on the default EventBus. Other failures
                // are only logged, and the Article is left unchanged.
                if (code.toString().equals("020109")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    ArticleHolder event = new ArticleHolder(article);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                }
            }

            @Override
            public void onNetWorkError() {
                // A network error shows the timeout toast and leaves the Article's flag and count
                // as they were.
                praiseButton.setClickable(true);
                ToastUtils.showToast(context, context.getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    private void savePraise3(final Article article) {
        String userId = DvrApp.getInstance().loginUser.userId;
        String token = DvrApp.getInstance().loginUser.token;
        // This mirrors cancelPraise3 but calls savePraise. On success the flag becomes 1 and the
        // count goes up by one, for example 4 becomes 5.
        ArticleImpl.getInstance().savePraise(context, userId, token, article.getId(), new HttpCallback() {
            @Override
            public void onSuccess(Object content) {
                praiseButton.setClickable(true);
                praiseButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.dianzan_hover));
                article.setPraiseFlag(1);
                int praiseCount = article.getPraiseCount();
                praiseCount++;
                article.setPraiseCount(praiseCount);
                praiseCountView.setText(praiseCount + "");

            }

            @Override
            public void onFailure(Object error, Object code) {
                // The failure handling is the same as in cancelPraise3: the button is enabled
                // again, and only code "020109" shows a toast and posts the ArticleHolder event.
                praiseButton.setClickable(true);
                Logger.log(error.toString());
                if (code.toString().equals("020109")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    ArticleHolder event = new ArticleHolder(article);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);

                }
            }

            @Override
            public void onNetWorkError() {
                // A network error shows the timeout toast. The praise state stays as it was, so
                // the user can tap again.
                praiseButton.setClickable(true);
                ToastUtils.showToast(context, context.getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }
}
