/*
 * Shows one article's detail screen: a header with author, media, tags and counts above a paged
 * comment list, plus a bottom bar for praising, sharing and writing comments or replies. initView
 * binds views and reads the article id from the intent. loadData then records a click entry,
 * registers a connectivity receiver, requests the article and the first comment page, and builds
 * the list. Article, comment and praise requests go through IArticle with HttpCallback, and their
 * callbacks update the shared fields article, comments, commentCount and the paging counters.
 * Scrolling to the footer posts a delayed message that loads the next page, and on destroy the
 * praise flag and comment count are posted on the EventBus.
 */
package com.dramedor.auto.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleRecImageAdapter;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.DetailCommentAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.ArticleClicksDao;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.event.RectHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleAttach;
import com.dramedor.auto.model.ArticleClicks;
import com.dramedor.auto.model.ArticleComment;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.request.SaveCommentReq;
import com.dramedor.auto.net.response.ListCommentRsp;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.ui.widget.EditTextPreime;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_vallator;
import com.dramedor.auto.ui.widget.ShareDialog;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.TimeUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the text, click, focus, touch and comment-item listener interfaces itself, so this
 * one instance handles events from the editor, the bottom bar, the header views and the comment
 * rows.
 */
public class DetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, BaseListAdapter.OnItemClickListener {
    /**
     * The what code of the delayed load-more Message that messageHandler turns into a PULL_LOAD
     * request.
     */
    protected static final int LOAD_MORE_WHAT = 1001;

    private String articleId;
    /**
     * sourceType and sourcePosition are read from intent extras in initView and passed back
     * unchanged in the RectHolder posted from onDestroy; each is -1 when its extra is absent.
     */
    private int sourceType;
    private int sourcePosition;
    /**
     * Starts from the article's count in fillArticle and is incremented on each successful
     * sendComment, so the header text and the RectHolder include comments added on this screen.
     */
    private int commentCount;
    /**
     * headerAdapter wraps commentAdapter to add headView and the footer; both are notified after
     * each data change.
     */
    protected BaseListAdapter commentAdapter;
    protected HeaderFooterAdapter<BaseListAdapter> headerAdapter;
    private LinearLayout headView;
    protected LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll from layoutManager and compared in onScrollStateChanged to decide
     * whether the footer has been reached.
     */
    protected int lastVisiblePosition;
    /**
     * Backing list shared with DetailCommentAdapter; loadComments replaces or appends pages and
     * sendComment inserts new comments at index 0.
     */
    protected List<ArticleComment> comments = new ArrayList<>();
    private IArticle articleService;
    private Article article;
    /**
     * Built in recordClick and saved only when the article request succeeds.
     */
    private ArticleClicks articleClicks;
    /**
     * page is the number sent in the next comment request; lastPage is the highest page asked for,
     * rolled back when a page comes back empty or a load-more fails.
     */
    protected int pageSize = 10;
    protected int page = 1;
    protected int lastPage = 1;
    /**
     * Set when a load-more message is queued and cleared in every comment callback, so further
     * scrolling cannot queue another page meanwhile.
     */
    protected boolean loadingMore = false;
    /**
     * Set once a page comes back empty; onScrollStateChanged then stops requesting more.
     */
    protected boolean noMoreData = false;
    /**
     * True only after fillArticle returned for a non-null article; guards the RectHolder post in
     * onDestroy, which reads article.
     */
    protected boolean articleLoaded = false;
    /**
     * replying marks that the next comment is a reply to replyUserNick and replyUserId; commenting
     * blocks a second send while one is in flight.
     */
    private boolean replying = false;
    private boolean commenting = false;
    /**
     * Set by the article request's network-error callback; networkReceiver reloads the article and
     * comments only while it is true.
     */
    private boolean networkLost = false;
    private String replyUserNick;
    private String replyUserId;
    private InputMethodManager inputMethodManager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    @Bind(R.id.detail_parent)
    RelativeLayout mParentView;
    @Bind(R.id.detail_rec_comment)
    RecyclerView mDetailRecView;
    @Bind(R.id.comment_et)
    EditTextPreime mDetailEdit;
    @Bind(R.id.comment_iv_dianzan)
    FrameLayout mDetaildianzan;
    @Bind(R.id.comment_iv_fenxiang)
    FrameLayout mDetailfenxiang;
    @Bind(R.id.comment_iv_dashang)
    FrameLayout mDetaildashang;
    @Bind(R.id.detail_loading)
    LinearLayout mDetailLoadingLayout;
    @Bind(R.id.iv_progress)
    ImageView mDetailLoadingIv;
    @Bind(R.id.tv_tip)
    TextView mDetailLoadingTv;
    @Bind(R.id.comment_ll_icon)
    LinearLayout mEditIconView;
    @Bind(R.id.comment_fr_comit)
    FrameLayout mEditSendView;
    @Bind(R.id.comment_iv_dianzan_icon)
    ImageView mDetaildianzanIcon;
    
    @Bind(R.id.detail_tv_no_comment)
    TextView mDetailNoComment;
    /**
     * 以下是详情头部
     */
    CircleImageView avatarView;
    ImageView starView;
    TextView nicknameView;
    TextView timeView;
    JCVideoPlayerStandard_vallator videoPlayer;
    TextView viewCountView;
    TextView tag1View;
    TextView tag2View;
    TextView tag3View;
    TextView titleView;
    TextView commentCountView;
    FrameLayout videoFrame;
    FrameLayout imageFrame;
    FrameLayout singleFrame;
    RecyclerView imageRecView;
    ImageView singleImageView;
    

    @Override
    protected void initView() {
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        // The header is inflated on its own because ButterKnife.bind(this) only resolves views in
        // activity_detail, so its children are looked up by hand below.
        headView = (LinearLayout) View.inflate(this, R.layout.activity_detail_head, null);
        avatarView = (CircleImageView) headView.findViewById(R.id.detail_civ_head);
        starView = (ImageView) headView.findViewById(R.id.detail_iv_star);
        nicknameView = (TextView) headView.findViewById(R.id.detail_tv_name);
        timeView = (TextView) headView.findViewById(R.id.detail_tv_time);
        videoPlayer = (JCVideoPlayerStandard_vallator) headView.findViewById(R.id.detail_vv_video);
        viewCountView = (TextView) headView.findViewById(R.id.detail_tv_liulan);
        tag1View = (TextView) headView.findViewById(R.id.detail_tv_tag1);
        tag2View = (TextView) headView.findViewById(R.id.detail_tv_tag2);
        tag3View = (TextView) headView.findViewById(R.id.detail_tv_tag3);
        titleView = (TextView) headView.findViewById(R.id.detail_tv_title);
        commentCountView = (TextView) headView.findViewById(R.id.detail_tv_commentnum);
        videoFrame = (FrameLayout) headView.findViewById(R.id.detail_fr_video);
        imageFrame = (FrameLayout) headView.findViewById(R.id.detail_fr_image);
        singleFrame = (FrameLayout) headView.findViewById(R.id.detail_fr_single);
        imageRecView = (RecyclerView) headView.findViewById(R.id.detail_fr_image_recview);
        singleImageView = (ImageView) headView.findViewById(R.id.detail_fr_single_image);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        articleId = intent.getStringExtra(AppConstants.IntentExtras.ARTICLE_ID);
        sourceType = intent.getIntExtra(AppConstants.IntentExtras.POSITION, -1);
        sourcePosition = intent.getIntExtra(AppConstants.IntentExtras.TYPE, -1);
        // Back pressed while the editor has focus ends any reply: it clears the text, toggles the
        // soft keyboard off, moves focus to the list and restores the plain hint.
        mDetailEdit.setOnResizeListener(new EditTextPreime.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                replying = false;
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                mDetailEdit.setText(null);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mDetailEdit.clearFocus();
                mDetailEdit.setHint(getString(R.string.write_comment));
            }
        });
        //  不会自动获取焦点
        boolean isComment = intent.getBooleanExtra(AppConstants.IntentExtras.COMMENT, false);

        // When the COMMENT extra is true none of this runs, so the editor keeps whatever focus the
        // layout gives it.
        if (!isComment) {
            mDetailRecView.setFocusable(true);
            mDetailRecView.setFocusableInTouchMode(true);
            mDetailRecView.requestFocus();
            mDetailEdit.clearFocus();
            mDetailEdit.setHint(getString(R.string.write_comment));
        }

        articleService = ArticleImpl.getInstance();
        // The spinner keeps animating until hideLoading removes its layout after the article has
        // been filled.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mDetailLoadingIv.startAnimation(animation);
        mDetailLoadingTv.setText(getString(R.string.rem_data_loadmore));
    }

    @Override
    protected void loadData() {
        // recordClick must run before loadArticle, whose success callback saves the articleClicks
        // it builds. loadComments' success callback uses commentAdapter, headerAdapter and the
        // footer views that only initCommentList creates, so this order depends on that callback
        // arriving after initCommentList has run.
        recordClick();
        registerNetworkReceiver();
        loadArticle();
        loadComments(RequestType.FIRST);
        bindClickListeners();
        initCommentList();
    }

    /**
     * Registered once here and unregistered in onDestroy.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 网络状态监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Each connectivity change is checked against the active network. If one is available and
        // an earlier article request hit a network error, the flag is cleared and the article and
        // first comment page are reloaded. If none is available, a timeout toast is shown for
        // every such broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if (actionString.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkLost) {
                        networkLost = false;
                        loadArticle();
                        loadComments(RequestType.FIRST);
                    }
                } else {
                    ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // article is non-null and filled only when articleLoaded is true, so the holder is posted
        // only then, carrying the current praise flag (which may have been toggled on this screen)
        // and the local comment count.
        if (articleLoaded) {
            RectHolder holder = null;
            holder = new RectHolder(sourceType, article.getPraiseFlag(), commentCount, sourcePosition);
            EventBus.getDefault().post(holder);
        }
        
    }

    /**
     * Builds the click record from the TelephonyManager device id and the current local time
     * formatted as yyyy-MM-dd HH:mm:ss; nothing is stored until loadArticle succeeds.
     */
    private void recordClick() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        articleClicks = new ArticleClicks();
        articleClicks.setArticleId(articleId);
        articleClicks.setImei(deviceId);
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        String clickTime = sdf.format(date);
        articleClicks.setClickTime(clickTime);
    }

    private void initCommentList() {
        // This must run before the comment adapter exists, because onScrollStateChanged and
        // loadComments use footerView, footLoadText and footLoadProgress.
        initLoadMoreView(true);
        commentAdapter = new DetailCommentAdapter(mDetailRecView, comments);
        commentAdapter.setOnItemClickListener(this);

        // This first setAdapter is replaced below by headerAdapter, which wraps commentAdapter.
        layoutManager = new LinearLayoutManager(this);
        mDetailRecView.setLayoutManager(layoutManager);
        mDetailRecView.setAdapter(commentAdapter);

        mDetailRecView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A list shorter than 10 items, one default page, never triggers a load or reveals
                // the footer.
                if (comments.size() < 10) {
                    return;
                }
                // Restores the footer's padding, undoing the negative top padding loadComments
                // applies to hide it.
                footerView.setPadding(0, 0, 0, 0);
                // Fires only when scrolling stops with the last visible position exactly one past
                // the comment adapter's count (a count of 10 needs position 11), and no load is
                // running and the data is not exhausted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        commentAdapter.getItemCount() > 0 &&
                        lastVisiblePosition - 1 == commentAdapter.getItemCount() &&
                        !loadingMore && !noMoreData) {
                    loadingMore = true;
                    // The next page is requested 2000 ms later through messageHandler; loadingMore
                    // stays true until a comment callback clears it.
                    messageHandler.sendEmptyMessageDelayed(LOAD_MORE_WHAT, 2000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        headerAdapter = new HeaderFooterAdapter<>(commentAdapter);
        headerAdapter.attachToLayoutManager(mDetailRecView);
        mDetailRecView.setAdapter(headerAdapter);

        // The footer is added before the header; footerView itself comes from initLoadMoreView.
        headerAdapter.addFooterView(footerView);
        headerAdapter.addHeaderView(headView);

    }

    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        videoPlayer.setOnClickListener(this);
        mDetailEdit.setOnClickListener(this);
        mDetaildianzan.setOnClickListener(this);
        mDetailfenxiang.setOnClickListener(this);
        mDetaildashang.setOnClickListener(this);
        mEditSendView.setOnClickListener(this);
        mDetailEdit.setOnFocusChangeListener(this);
        mDetailEdit.addTextChangedListener(this);
        mParentView.setOnTouchListener(this);
        mDetailRecView.setOnTouchListener(this);
        tag1View.setOnClickListener(this);
        tag2View.setOnClickListener(this);
        tag3View.setOnClickListener(this);
    }

    /**
     * Created in a field initialiser, so it uses the Looper of the thread constructing the
     * activity and starts loadComments from there.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MORE_WHAT:
                    loadComments(RequestType.PULL_LOAD);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * FIRST resets paging to page 1 and replaces the list; PULL_LOAD requests lastPage + 1 and
     * appends to it.
     */
    public enum RequestType {
        //刷新数据
        FIRST,
        //加载更多
        PULL_LOAD
    }

    /**
     * Copies the loaded article into the header views. Any exception is caught inside, which
     * silently stops filling the remaining views, and the method still returns normally.
     */
    private void fillArticle() throws Exception {
        try {
            if (!TextUtils.isEmpty(article.getUserHeadpic())) {
                // When the logged-in author views their own article, the avatar load bypasses the
                // memory cache and sets no error image. Every other case falls back to the default
                // avatar on error.
                if (DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1) {
                    if(DvrApp.getInstance().loginUser.userId.equals(article.getUserId())){
                        Glide.with(this).load(article.getUserHeadpic()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(avatarView);
                    }else{
                        Glide.with(this).load(article.getUserHeadpic()).error(R.mipmap.touxiang).diskCacheStrategy(DiskCacheStrategy.RESULT).into(avatarView);
                    }
                }else {
                    Glide.with(this).load(article.getUserHeadpic()).error(R.mipmap.touxiang).diskCacheStrategy(DiskCacheStrategy.RESULT).into(avatarView);
                }
            }else{
                avatarView.setImageResource(R.mipmap.touxiang);
            }


            // The zodiac icon shows only when a zodiac number is present and is otherwise removed
            // from the layout.
            if (!TextUtils.isEmpty(article.getZodiacNo())) {
                starView.setVisibility(View.VISIBLE);
                starView.setImageResource(ZoneUtils.getZoneIconRes(this, article.getZodiacNo()));
            } else {
                starView.setVisibility(View.GONE);
            }
            nicknameView.setText(article.getNickName());
            timeView.setText(TimeUtils.formatPublishTime(article.getUploadTime()));
            viewCountView.setText("" + article.getClickCount());
            titleView.setText(article.getTitle());
            // commentCount is taken from the article, so a reload replaces any locally incremented
            // value.
            commentCount = article.getCommentCount();
            commentCountView.setText(String.format(getString(R.string.detail_comment_num), commentCount));

            // A praise flag of 1 shows the highlighted icon; onClick reads the same flag to choose
            // between saving and cancelling praise.
            if (article.getPraiseFlag() == 1) {
                mDetaildianzanIcon.setImageResource(R.mipmap.dianzan_for_xiangqing_hover);
            } else {
                mDetaildianzanIcon.setImageResource(R.mipmap.dianzan_for_xiangqing);
            }

            // Type 1 shows only the video frame, using the first attachment's URL as the video
            // source and the cover image as its thumbnail.
            if (article.getType() == 1) {
                singleFrame.setVisibility(View.GONE);
                imageFrame.setVisibility(View.GONE);
                videoFrame.setVisibility(View.VISIBLE);

                // With an empty attachment list the player is not set up, but the thumbnail below
                // is still loaded.
                if (article.getAttachList().size() > 0 && article.getAttachList().get(0) != null) {
                    String videoUrl = ((ArticleAttach) article.getAttachList().get(0)).getUrl();
                    videoPlayer.setUp(videoUrl, 0, getString(R.string.app_name));
                    videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                //封面图
                Glide.with(this).load(article.getCoverImage()).placeholder(new ColorDrawable(0xff555555)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoPlayer.thumbImageView);
                // The thumbnail is fixed at full width and 200 dp high and stretched with FIT_XY.
                ViewGroup.LayoutParams layoutParams = videoPlayer.thumbImageView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtils.dpToPx(this, 200);
                videoPlayer.thumbImageView.setLayoutParams(layoutParams);
                videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (article.getType() == 2) {
                videoFrame.setVisibility(View.GONE);
                if (article.getAttachList().size() > 1) {
                    singleFrame.setVisibility(View.GONE);
                    imageFrame.setVisibility(View.VISIBLE);
                    ArticleRecImageAdapter imageAdapter = new ArticleRecImageAdapter(imageRecView, article.getAttachList());
                    imageAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The tapped index is passed along with every attachment URL in list
                            // order.
                            Intent intent = new Intent(DetailActivity.this, ImageArticleActivity.class);
                            String[] urls = new String[article.getAttachList().size()];
                            for (int i = 0; i < article.getAttachList().size(); i++) {
                                urls[i] = ((ArticleAttach) article.getAttachList().get(i)).getUrl();
                            }
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_URLS, urls);
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_POSITION, position);
                            startActivity(intent);
                        }
                    });
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                    imageRecView.setLayoutManager(gridLayoutManager);
                    imageRecView.setAdapter(imageAdapter);
                } else if (article.getAttachList().size() == 1) {
                    singleFrame.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.GONE);
                    // The single-image frame shows getCoverImage, while its click passes the
                    // attachment URL to the viewer.
                    Glide.with(this).load(article.getCoverImage()).placeholder(new ColorDrawable(0xff555555)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(singleImageView);
                    singleFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DetailActivity.this, ImageArticleActivity.class);
                            String[] urls = new String[article.getAttachList().size()];
                            for (int i = 0; i < article.getAttachList().size(); i++) {
                                urls[i] = ((ArticleAttach) article.getAttachList().get(i)).getUrl();
                            }
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_URLS, urls);
                            intent.putExtra(AppConstants.IntentExtras.IMAGE_POSITION, 0);
                            startActivity(intent);
                        }
                    });
                }
            }
            // Tags are comma separated and at most three are shown, so a,b,c,d shows a, b and c.
            // String.split drops trailing empty strings, so a,b, gives two tags. The tag views are
            // only made visible here, never hidden.
            String tagString = article.getTags();
            if (tagString != null) {
                String tags[];
                if (!tagString.contains(",")) {
                    tags = new String[]{tagString};
                } else {
                    tags = tagString.split(",");
                }
                if (tags.length == 1) {
                    tag1View.setVisibility(View.VISIBLE);
                    tag1View.setText(tags[0]);
                } else if (tags.length == 2) {
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.VISIBLE);
                    tag1View.setText(tags[0]);
                    tag2View.setText(tags[1]);
                } else if (tags.length >= 3) {
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.VISIBLE);
                    tag3View.setVisibility(View.VISIBLE);
                    tag1View.setText(tags[0]);
                    tag2View.setText(tags[1]);
                    tag3View.setText(tags[2]);
                }
            }
        } catch (Exception e) {

        }
        
       
       
    }

    /**
     * Sends the request with the logged-in user's id and token when a user exists, otherwise with
     * nulls.
     */
    private void loadArticle() {
        String userId = null;
        String userToken = null;
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
        if (loginUser != null) {
            userId = loginUser.userId;
            userToken = loginUser.token;
        }
        articleService.loadArticle(this, articleId, userId, userToken, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The click record is saved on every successful response, before the null check,
                // so a reload after a network change saves the same record again.
                ArticleClicksDao clicksDao = ArticleClicksDao.getInstance();
                clicksDao.save(articleClicks, DetailActivity.this);
                article = (Article) o;
                // A null article leaves the loading layout visible and articleLoaded false.
                if (article == null) {
                    return;
                }
                try {
                    fillArticle();
                    articleLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                hideLoading();
            }

            @Override
            public void onFailure(Object code, Object msg) {
                // This specific message string takes the rem_article_delete path: a toast, an
                // ArticleHolder holding only the article id posted on the EventBus, and finish().
                // msg must be non-null, since toString is called on it.
                if (msg.toString().equals("020109")) {
                    ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    Article article = new Article();
                    article.setId(articleId);
                    ArticleHolder holder = new ArticleHolder(article);
                    EventBus.getDefault().post(holder);
                    finish();
                    return;
                }
                if (code != null) {
                    showMessage(code.toString());
                }
            }

            @Override
            public void onNetWorkError() {
                // Only the flag is set here; networkReceiver retries once connectivity returns.
                networkLost = true;
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onBefore() {

            }
        });
    }

    private void loadComments(final RequestType requestType) {
        switch (requestType) {
            case PULL_LOAD:
                // PULL_LOAD pre-increments lastPage, so after page 1 it requests page 2 and
                // lastPage becomes 2. The callbacks decrement it again if that page is empty or
                // the request fails.
                page = ++lastPage;
                break;
            case FIRST:
                page = 1;
                lastPage = 1;
                break;
            default:
                break;
        }
        articleService.listComment(this, articleId, page, pageSize, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ListCommentRsp rsp = (ListCommentRsp) o;
                List<ArticleComment> results = rsp.getItems();
                // An empty page marks the end: noMoreData stops further scroll loads and the
                // footer shows the no-more text. An empty first page also hides the footer and
                // shows the no-comment label.
                if (results.size() == 0) {
                    lastPage--;
                    noMoreData = true;
                    footLoadText.setText(getString(R.string.rem_data_nomore));
                    footLoadProgress.setVisibility(View.GONE);
                    if (requestType.equals(RequestType.FIRST)) {
                        footerView.setVisibility(View.GONE);
                        mDetailNoComment.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDetailNoComment.setVisibility(View.GONE);
                    switch (requestType) {
                        case PULL_LOAD:
                            comments.addAll(results);
                            break;
                        case FIRST:
                            // FIRST replaces the list. A first page shorter than pageSize (say 4
                            // of 10) hides the footer's text and progress, since
                            // onScrollStateChanged ignores lists under 10 items.
                            comments.clear();
                            comments.addAll(results);
                            if (results.size() < pageSize) {
                                footLoadText.setVisibility(View.GONE);
                                footLoadProgress.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;

                    }
                }
                // A negative top padding equal to the footer's measured height pushes it out of
                // view until onScrollStateChanged restores it. Both adapters are notified because
                // the wrapped list changed.
                footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
                loadingMore = false;
                commentAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object code, Object msg) {
                // loadingMore is cleared and a PULL_LOAD rolls lastPage back, so the same page is
                // requested on the next attempt.
                loadingMore = false;
                if (requestType == RequestType.PULL_LOAD) {
                    lastPage--;
                }
                // Same deleted-article path as in loadArticle.
                if (msg.toString().equals("020109")) {
                    ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    Article article = new Article();
                    article.setId(articleId);
                    ArticleHolder holder = new ArticleHolder(article);
                    EventBus.getDefault().post(holder);
                    finish();
                    return;
                }
                if (code != null) {
                    showMessage(code.toString());
                }
            }

            @Override
            public void onNetWorkError() {
                // A network error only undoes the load-more state; the receiver's retry is tied to
                // the article request, not this one.
                loadingMore = false;
                if (requestType == RequestType.PULL_LOAD) {
                    lastPage--;
                }
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Requires a logged-in user: loginUser is read without a null check, and onClick checks it
     * before calling.
     */
    private void sendComment(final String content) {
        String userId = DvrApp.getInstance().loginUser.userId;
        String token = DvrApp.getInstance().loginUser.token;
        SaveCommentReq commentRequest = new SaveCommentReq(token, articleId, userId, content);
        // The reply fields are attached only while replying has been set by onItemClick.
        if (replying) {
            commentRequest.setIsReply(1);
            commentRequest.setReplyUserNick(replyUserNick);
            commentRequest.setReplyUserId(replyUserId);
        }
        // commenting is cleared in the success, failure and network-error callbacks; while it is
        // set, the send button returns early.
        commenting = true;
        articleService.saveComment(this, commentRequest, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast(DetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT);
                // The count is incremented before formatting, so 5 becomes 6 both in the header
                // and in the RectHolder posted on destroy.
                commentCountView.setText(String.format(getString(R.string.detail_comment_num), ++commentCount));
                mDetailNoComment.setVisibility(View.GONE);
                // A local comment with the current user's name, id, avatar and timestamp is
                // inserted at index 0, so it shows first without reloading the list.
                ArticleComment comment = new ArticleComment();
                if (replying) {
                    comment.setIsReply(1);
                    comment.setReplyUserId(replyUserId);
                    comment.setReplyUserNick(replyUserNick);
                }
                comment.setArticleId(articleId);
                comment.setUserNick(DvrApp.getInstance().loginUser.username);
                comment.setUserId(DvrApp.getInstance().loginUser.userId);
                long time = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(time);
                String commentTime = sdf.format(date);
                comment.setCommentTime(commentTime);
                comment.setContent(content);
                comment.setUserHeadpic(DvrApp.getInstance().loginUser.userHeadPic);
                comments.add(0, comment);
                commentAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
                replying = false;
                commenting = false;
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                mDetailEdit.setText(null);
                // Clearing the text, toggling the keyboard off and moving focus to the list ends
                // the reply state in the UI as well.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mDetailEdit.clearFocus();
                mDetailEdit.setHint(getString(R.string.write_comment));
                // After a new comment the footer is hidden and given the no-more text.
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
                footLoadText.setText(getString(R.string.rem_data_nomore));
            }

            @Override
            public void onFailure(Object code, Object msg) {
                ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_comment_fail), Toast.LENGTH_LONG);
                replying = false;
                commenting = false;
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                mDetailEdit.setText(null);
                mDetailEdit.setHint(getString(R.string.write_comment));
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mDetailEdit.clearFocus();
                // Same deleted-article path as in loadArticle, taken after the editor has been
                // reset.
                if (msg.toString().equals("020109")) {
                    ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                    Article article = new Article();
                    article.setId(articleId);
                    ArticleHolder holder = new ArticleHolder(article);
                    EventBus.getDefault().post(holder);
                    finish();
                    return;
                }
            }

            @Override
            public void onNetWorkError() {
                // Resets the editor the same way as a failure, without the deleted-article check.
                ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_network_not_work), Toast.LENGTH_LONG);
                replying = false;
                commenting = false;
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                mDetailEdit.setText(null);
                mDetailEdit.setHint(getString(R.string.write_comment));
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mDetailEdit.clearFocus();
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onBefore() {

            }
        });
    }

    @Override
    protected void initTitleBar() {
        // Shows the title bar with the detail title and a left item, and no right item.
        setTitleBarVisible(true);
        setTitleLeft(0, null, true, null);
        setTitleText(getString(R.string.detail).trim(), true);
        setTitleRight(0, null, false, null);
    }

    private void hideLoading() {
        mDetailLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Scans the characters before the cursor and deletes each one isInvalidXmlChar rejects.
     * Deleting from the Editable inside afterTextChanged calls this watcher again with the
     * shortened text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < mDetailEdit.getSelectionStart(); i++) {
            if (isInvalidXmlChar(s.charAt(i))) {
                mDetailEdit.getText().delete(i, i + 1);
            }
        }
    }

    /**
     * 检验是不是非法字符
     */
    private boolean isInvalidXmlChar(char c) {
        // Accepts 0x0, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD, and
        // returns true for anything else. For example 0x1 or a surrogate half in 0xD800 to 0xDFFF
        // is rejected, so both halves of a surrogate pair get deleted by afterTextChanged.
        return !(c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }
    
    /**
     * 评论框焦点改变监听
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While the editor has focus the icon bar is swapped for the send button and an empty
        // list's no-comment label is hidden; losing focus reverses both.
        if (hasFocus){
            if (comments.size()==0){
                mDetailNoComment.setVisibility(View.GONE);
            }
            mEditIconView.setVisibility(View.GONE);
            mEditSendView.setVisibility(View.VISIBLE);
        }else {
            if (comments.size()==0){
                mDetailNoComment.setVisibility(View.VISIBLE);
            }
            mEditIconView.setVisibility(View.VISIBLE);
            mEditSendView.setVisibility(View.GONE);
        }
    }


    /**
     * 触碰事件，取消回复
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the page, list or video ends any reply and hides the keyboard. Returning false
        // leaves the touch to the view's own handling, such as scrolling.
        int id = v.getId();
        switch (id) {
            case R.id.detail_parent:
            case R.id.detail_rec_comment:
            case R.id.detail_vv_video:
                replying = false;
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mDetailEdit.clearFocus();
                mDetailEdit.setHint(getString(R.string.write_comment));
                break;
        }
        return false;
    }

    /**
     * 事件监听，头部头像，昵称，tag等
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_civ_head:
            case R.id.detail_tv_name:
                if (article == null) {
                    return;
                }
                // The author's own avatar or name opens the user center with the stored user and
                // the login user; any other author opens the other-user page with the author id.
                if(DvrApp.getInstance().loginUser != null && DvrApp.getInstance().getLoginState() == 1 && article.getUserId().equals(DvrApp.getInstance().loginUser.userId)){
                    Intent intent = new Intent(this, UserCenterActivity.class);
                    intent.putExtra("mUser", UserDao.getInstance().getUserById(this, DvrApp.getInstance().loginUser.userId));
                    intent.putExtra("clUser", DvrApp.getInstance().loginUser);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, OtherUserCenterActivity.class);
                    intent.putExtra(AppConstants.IntentExtras.USER_ID, article.getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.detail_tv_tag1:
                openTagArticles(tag1View.getText().toString());
                break;
            case R.id.detail_tv_tag2:
                openTagArticles(tag2View.getText().toString());
                break;
            case R.id.detail_tv_tag3:
                openTagArticles(tag3View.getText().toString());
                break;
            case R.id.comment_iv_dianzan:
                // Each bottom-bar action first sends a user who is not logged in (null user or
                // login state other than 1) to LoginActivity.
                if(DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1){
                    startActivity(new Intent(this,LoginActivity.class));
                    return;
                }
                if (article == null) {
                    return;
                }
                IArticle articleApi = ArticleImpl.getInstance();
                // The current praise flag picks save or cancel, and only a successful response
                // flips the flag and the icon.
                if (article.getPraiseFlag() == 0) {
                    articleApi.savePraise(this, DvrApp.getInstance().loginUser.userId, DvrApp.getInstance().loginUser.token, articleId, new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            mDetaildianzanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.dianzan_for_xiangqing_hover));
                            article.setPraiseFlag(1);
                        }

                        @Override
                        public void onFailure(Object code, Object msg) {
                            if (msg.toString().equals("020109")) {
                                ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                                Article article = new Article();
                                article.setId(articleId);
                                ArticleHolder holder = new ArticleHolder(article);
                                EventBus.getDefault().post(holder);
                                finish();
                                return;
                            }
                            ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_praise_fail), Toast.LENGTH_SHORT);

                        }

                        @Override
                        public void onNetWorkError() {
                            ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);

                        }

                        @Override
                        public void onAfter() {

                        }

                        @Override
                        public void onBefore() {

                        }
                    });
                } else {
                    articleApi.cancelPraise(this, DvrApp.getInstance().loginUser.userId, DvrApp.getInstance().loginUser.token, articleId, new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            mDetaildianzanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.dianzan_for_xiangqing));
                            article.setPraiseFlag(0);
                        }

                        @Override
                        public void onFailure(Object code, Object msg) {
                            if (msg.toString().equals("020109")) {
                                ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_article_delete), Toast.LENGTH_SHORT);
                                Article article = new Article();
                                article.setId(articleId);
                                ArticleHolder holder = new ArticleHolder(article);
                                EventBus.getDefault().post(holder);
                                finish();
                                return;
                            }
                            // Unlike the save branch, this path shows code.toString(), so code
                            // must be non-null here.
                            ToastUtils.showToast(DetailActivity.this, code.toString(), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onNetWorkError() {
                            ToastUtils.showToast(DetailActivity.this, getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);

                        }

                        @Override
                        public void onAfter() {

                        }

                        @Override
                        public void onBefore() {

                        }
                    });
                }
                break;
            case R.id.comment_iv_fenxiang:
                if(DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1){
                    startActivity(new Intent(this,LoginActivity.class));
                    return;
                }
                if (article == null) {
                    return;
                }
                // Sharing opens ShareDialog with the loaded article and is skipped until the
                // article has arrived.
                new ShareDialog(this, article).show();
                break;
            case R.id.comment_iv_dashang:
                if(DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1){
                    startActivity(new Intent(this,LoginActivity.class));
                    return;
                }
                break;
            case R.id.comment_fr_comit:
                // A tap while a comment is being sent does nothing, and empty text only shows a
                // toast.
                if (commenting) {
                    return;
                }
                if(DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1){
                    startActivity(new Intent(this,LoginActivity.class));
                    return;
                }
                String contentString = mDetailEdit.getText().toString();
                if (TextUtils.isEmpty(contentString)) {
                    ToastUtils.showToast(this, getString(R.string.rem_comment_null), Toast.LENGTH_SHORT);
                } else {
                    sendComment(contentString);
                }

                break;
        }
    }

    /**
     * 跳转到专栏文章列表界面
     */
    private void openTagArticles(String tag){
        // The tag text is passed as both the title and the tag key.
        Intent intent = new Intent(this, ArticleSpecifiedTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.IntentExtras.TAG_TITLE, tag);
        bundle.putString(AppConstants.IntentExtras.TAG, tag);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * 回复评论的监听
     */
    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into comments.
        if(DvrApp.getInstance().loginUser == null || DvrApp.getInstance().getLoginState() != 1){
            startActivity(new Intent(this,LoginActivity.class));
            return;
        }
        ArticleComment articleComment = comments.get(position);
        replyUserNick = articleComment.getUserNick();
        replyUserId = articleComment.getUserId();
        // A comment without a user id cannot be replied to.
        if (replyUserId == null) {
            return;
        }
        // Tapping one's own comment cancels any reply and closes the keyboard if it is open. For
        // anyone else's comment, an open keyboard is closed with the reply hint set and replying
        // unchanged. Otherwise the editor is focused, the keyboard shown and replying set, so
        // sendComment adds the reply fields.
        if (replyUserId.equals(DvrApp.getInstance().loginUser.userId)){
            replying = false;
            if (inputMethodManager.isAcceptingText()) {
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mDetailEdit.clearFocus();
                mDetailEdit.setHint(getString(R.string.write_comment));
            }
        } else{
            if (inputMethodManager.isAcceptingText()) {
                mDetailRecView.setFocusable(true);
                mDetailRecView.setFocusableInTouchMode(true);
                mDetailRecView.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mDetailEdit.clearFocus();
                mDetailEdit.setHint(getString(R.string.comment_reply) + " " + replyUserNick);
            } else {
                mDetailEdit.setFocusable(true);
                mDetailEdit.setFocusableInTouchMode(true);
                mDetailEdit.requestFocus();
                inputMethodManager.showSoftInput(mDetailEdit, 0);
                replying = true;
                mDetailEdit.setHint(getString(R.string.comment_reply) + " " + replyUserNick);
            }
        }
    }
}
