/*
 * Shows the logged-in user's home page. A header holds the avatar, nickname, signature, focus,
 * fans and share counts, a zodiac icon and a sign-in button, and sits above a two-column
 * pull-to-refresh list of the user's shared articles. initData reads the session and the locally
 * stored profile, and opens the login screen and closes this one if either is missing. initView
 * builds the header and list, then starts the first article page and the sign-in status query.
 * Article pages go from loadArticles to updateArticleList, which merges them by mode and advances
 * currentPage, while onResume reloads the profile and refreshes the avatar, texts and server
 * summary counts.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleAdapter;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListByUserArticleRsp;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.ZoneUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadSignInfoUserRsp;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadSummaryInfoUserRsq;
import com.vallator.tdraccount.sdk.net.responsemodel.SignInUserRsp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的主页界面
 */

public class UserCenterActivity extends BaseActivity {
    private XRecyclerView articleList;//分享列表
    /**
     * These modes travel from loadArticles into its callbacks, where each one decides how
     * updateArticleList merges the page and which loading indicator onAfter stops.
     */
    private static final int MODE_REPLACE = 1;//替换
    private static final int MODE_REFRESH = 2;//刷新
    private static final int MODE_LOAD_MORE = 3;//加载更多
    private ArticleAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so deleteArticleAt removes from it
     * directly and then notifies the adapter.
     */
    private List<Article> articles;
    private TextView editInfoButton;//编辑个人信息按钮
    private TextView signInButton;//签到按钮
    private TextView nickText;//昵称Text控件
    private TextView signatureText;//个人签名Text控件
    private CircleImageView headPicView;//用户头像
    private TextView focusCountText;//关注数量
    private TextView fansCountText;//粉丝数量
    private TextView shareCountText;//分享数量
    private ImageView starImage;//星座图标
    /**
     * Session data whose userId and token go with every server call here; it is re-read from the
     * application in onResume.
     */
    private CurrentLoginUser loginUser;
    /**
     * Local profile copy from UserDao; a successful sign-in changes its priceCount and writes it
     * back.
     */
    private User user;

    /**
     * Next page to request on load-more; it only advances after a replace load or a non-empty
     * load-more page, e.g. the initial page 1 moves it to 2, then a load-more requests 2 and moves
     * it to 3.
     */
    private int currentPage = 1;//当前文章页
    private int pageSize = 20;//每页文章数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_center);
    }

    @Override
    protected void initData() {
        // Each check below opens the login screen and finishes this activity; the return stops any
        // further setup in this method.
        loginUser = DvrApp.getInstance().loginUser;
        if (loginUser == null) {
            openLogin();
            finish();
            return;
        }

        // The profile is read from the local store by the session's user id, so a session without
        // a stored user also counts as logged out.
        user = UserDao.getInstance().getUserById(this, loginUser.userId);
        if (user == null) {
            openLogin();
            finish();
            return;
        }

    }

    @Override
    protected void initView() {
        initTitleBar(true,
                getString(R.string.user_center));

        // The header is inflated with the content view as parent only for layout params and is not
        // attached; it is added to the list as a header row below, so it scrolls with the
        // articles.
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_homepage_listview_header,
                (ViewGroup) findViewById(android.R.id.content), false);


        editInfoButton = (TextView) headerView.findViewById(R.id.btn_edit_user_info);
        editInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfoEdit();
            }
        });

        starImage = (ImageView) headerView.findViewById(R.id.iv_homepage_star);

        signInButton = (TextView) headerView.findViewById(R.id.btn_user_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is skipped without a profile because handleSignInResult updates and
                // saves that profile.
                if (user != null) {
                    signIn();
                }
            }
        });

        focusCountText = (TextView) headerView.findViewById(R.id.tv_focus_count);
        focusCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFocusList();
            }
        });

        // The shown focus count is one less than the stored value and never below zero, e.g. 5
        // shows 4, while 1 or 0 shows 0.
        if (user != null) {
            focusCountText.setText(
                    String.format(
                            getString(R.string.fmt_focus),
                            user.focusCount <= 1? 0:(user.focusCount - 1)));
        } else {
            focusCountText.setText("0");
        }

        fansCountText = (TextView) headerView.findViewById(R.id.tv_fans_count);
        fansCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFansList();
            }
        });

        if (user != null) {
            // Fans are shown as stored, with no adjustment, unlike the focus count.
            fansCountText.setText(String.format(getString(R.string.fmt_fans), user.fansCount));
        } else {
            fansCountText.setText("0");
        }
        shareCountText = (TextView) headerView.findViewById(R.id.my_share_article_count);

        nickText = (TextView) headerView.findViewById(R.id.tv_nick);
        if (user != null) {
            nickText.setText(user.nickname);
        }

        signatureText = (TextView) headerView.findViewById(R.id.tv_signature);
        if (user != null) {
            signatureText.setText(user.selfItd);
        }

        headPicView = (CircleImageView) headerView.findViewById(R.id.civ_head_pic);
        headPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfoEdit();
            }
        });
        // Loads the avatar now; onResume calls this again so the image can change while the screen
        // stays open.
        refreshAvatar();

        articleList = (XRecyclerView) findViewById(R.id.xrv_my_article);
        // Two columns per row for the article grid.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        articleList.setLayoutManager(manager);
        articleList.setRefreshProgressStyle(22);
        articleList.setLoadingMoreProgressStyle(7);
        articleList.addHeaderView(headerView);
        articleList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for page 1; its result is prepended and currentPage
                // is left as it is.
                loadArticles(MODE_REFRESH, 1);
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for currentPage, which updateArticleList advances only when the
                // page has items.
                loadArticles(MODE_LOAD_MORE, currentPage);
            }
        });

        articles = new ArrayList<>();
        adapter = new ArticleAdapter(this,
                articles, new ArticleAdapter.OnArticleClickListener() {
            @Override
            public void onItemClick(View view, final int position, Article article) {
                // Only the article id is passed to the detail screen; position is not used there.
                openArticleDetail(position, article.getId());
            }
        }, new ArticleAdapter.OnArticleLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, final int position, final Article article) {
                // A long press asks for confirmation first; position and article are captured at
                // press time and used when the delete button is tapped.
                final AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterActivity.this);
                final AlertDialog dialog = builder.create();
                builder.setTitle(getString(R.string.delete_article_share))
                        .setPositiveButton(getString(R.string.delete_information), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (user != null) {
                                    deleteArticleAt(position, article.getId());
                                }
                            }
                        }).setNegativeButton(getString(R.string.delete_information_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });
        articleList.setAdapter(adapter);

        // Initial load of page 1 in replace mode, which adds to the empty list and moves
        // currentPage to 2.
        loadArticles(MODE_REPLACE, 1);

        if (user != null) {
            // Asks the server whether the user has already signed in so the button text can match.
            loadSignInInfo();
        }
    }

    /**
     * 加载签到信息
     */
    private void loadSignInInfo() {
        // Only the success callback does work: flag 1 switches the button to the already-signed-in
        // text, and any other flag leaves the text from the layout.
        UserProvide.getInstance().loadSignInfoUser(this,
                user.userId, loginUser.token, new ResultCallback() {
                    @Override
                    public void onResult(Object tData, Object tError) {

                    }

                    @Override
                    public void onSuccess(Object tData) {
                        LoadSignInfoUserRsp result = (LoadSignInfoUserRsp) tData;
                        if (result.getFlag() == 1) {
                            //已经签到
                            signInButton.setText(getString(R.string.signed_in_already));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除分享文章
     *
     * @param position
     * @param articleId
     */
    private void deleteArticleAt(final int position, String articleId) {
        // Deletes on the server first; the local list and adapter change only in onSuccess, so a
        // failed delete leaves the grid untouched.
        ArticleImpl.getInstance().deleteArticle(UserCenterActivity.this, user.userId, loginUser.token,
                articleId, new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The article is read before removal so the posted event carries the
                        // deleted item; removing first would shift the list and post a different
                        // article, or fail for the last one.
                        final ArticleHolder event = new ArticleHolder(articles.get(position));
                        EventBus.getDefault().post(event);                //发送分享删除EventBus事件
                        articles.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Object code, Object result) {
                        // When the result string equals this fixed value, the user is sent to the
                        // login screen and this screen closes; otherwise the code value, if any,
                        // is shown as a toast.
                        if (result != null && "010101".equals(result.toString())) {
                            openLogin();
                            finish();
                            return;
                        }

                        if (code != null) {
                            showToast(code.toString());
                        }
                    }

                    @Override
                    public void onNetWorkError() {

                    }

                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * Without a session the screen just closes; the file path is built before the profile check,
     * and loading needs the stored profile for its picture URL.
     */
    private void refreshAvatar() {
        if (loginUser == null) {
            finish();
            return;
        }
        // Local avatar file path, e.g. userId 42 gives PICTURE_DIR/42.jpg.
        final String path = new StringBuilder().append(AppConstants.PICTURE_DIR).append("/")
                .append(loginUser.userId)
                .append(".jpg").toString();
        if (user != null) {
            loadHeadPic(path);
        }
    }

    /**
     * 加载用户头像
     *
     * @param path
     */
    private void loadHeadPic(final String path) {
        // Both Glide caches are turned off, so every call fetches user.headpic again instead of
        // reusing an earlier image; the target asks for a 200 by 200 bitmap.
        Glide.with(this)
                .load(user.headpic)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        headPicView.setImageBitmap(resource);

                        // Every successful load overwrites the local file at path with the fetched
                        // bitmap.
                        BitmapUtils.saveBitmap(resource, path);
                    }
                });
    }

    /**
     * 执行用户签到
     */
    private void signIn() {
        // Sign-in uses the session's id and token; the response is handed to handleSignInResult
        // only on success.
        UserProvide.getInstance().signInUser(this, loginUser.userId, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onResult(Object tData, Object tError) {

                    }

                    @Override
                    public void onSuccess(Object tData) {
                        SignInUserRsp result = (SignInUserRsp) tData;
                        handleSignInResult(result);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理签到结果
     *
     * @param result
     */
    private void handleSignInResult(SignInUserRsp result) {
        // Flag 1 is a new sign-in and adds the reward to the saved total, e.g. priceCount 10 plus
        // price 5 gives 15; flag 2 is a repeat; any other flag is reported as a failure.
        if (result.getFlag() == 1) {
            showToast(String.format(getString(R.string.fmt_sign_in_get_price), result.getPrice()));
            user.priceCount += result.getPrice();
            // The updated total is written back to the local store so the next UserDao read sees
            // it.
            UserDao.getInstance().updateUser(user, this);

            signInButton.setText(getString(R.string.signed_in_already));

        } else if (result.getFlag() == 2) {
            showToast(getString(R.string.rem_repeat_sign_in));
        } else {
            showToast(getString(R.string.rem_sign_in_fail));
        }
    }

    /**
     * 打开“关注列表”界面
     */
    private void openFocusList() {
        Intent intent = new Intent(this, FocusActivity.class);
        startActivity(intent);
    }

    /**
     * 打开“粉丝列表”界面
     */
    private void openFansList() {
        Intent intent = new Intent(this, FansActivity.class);
        startActivity(intent);
    }

    /**
     * 加载文章分享列表
     *
     * @param mode    操作模式
     * @param pageNum 第几页
     */
    private void loadArticles(final int mode, int pageNum) {
        // The two null arguments leave optional filters unset; pageSize fixes each page at 20
        // articles.
        ArticleImpl.getInstance().listByUserIdArticle(this, loginUser.userId,
                loginUser.token, null, null, pageNum, pageSize, new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ListByUserArticleRsp result = (ListByUserArticleRsp) response;
                        // The share count shows the server's total, not the number of articles
                        // loaded so far.
                        shareCountText.setText("" + result.getTotal());
                        updateArticleList(result.getItems(), mode);
                    }

                    @Override
                    public void onFailure(Object code, Object result) {
                        // Same handling as in deleteArticleAt: this fixed result value leads to
                        // the login screen and closes this one, and other failures show the code
                        // as a toast.
                        if (result != null && "010101".equals(result.toString())) {
                            openLogin();
                            finish();
                            return;
                        }

                        if (code != null) {
                            showToast(code.toString());
                        }
                    }

                    @Override
                    public void onNetWorkError() {

                    }

                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onAfter() {
                        // Stops only the indicator that the mode started; the first replace load
                        // has no indicator to stop.
                        if (mode == MODE_REFRESH) {
                            articleList.refreshComplete();
                        } else if (mode == MODE_LOAD_MORE) {
                            articleList.loadMoreComplete();
                        }

                    }
                });
    }

    /**
     * 打开登录界面
     */
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 更新案列表分享列表
     *
     * @param items 分享列表
     * @param mode  操作模式
     */
    private void updateArticleList(List<Article> items, int mode) {
        switch (mode) {
            case MODE_REPLACE:
                // Replace adds the first page through addArticles and moves currentPage past it.
                adapter.addArticles(items);
                currentPage++;
                break;

            case MODE_REFRESH:
                // Refresh results go to the front of the list through prependArticles.
                adapter.prependArticles(items);
                break;

            case MODE_LOAD_MORE:
                // A null or empty page ends paging: the footer switches to its no-more state and
                // currentPage stays unchanged.
                if (items != null && !items.isEmpty()) {
                    adapter.appendArticles(items);
                    currentPage++;
                } else {
                    articleList.noMoreLoading();
                }
                break;
        }
    }

    /**
     * 打开“编辑个人信息”界面
     */
    private void openUserInfoEdit() {
        startActivity(new Intent(this, UserInfoEditActivity.class));
    }

    /**
     * 打开分享详细界面
     *
     * @param position
     * @param data
     */
    private void openArticleDetail(int position, String data) {
        final Intent intent = new Intent(this, DetailActivity.class);
        // The article id travels to DetailActivity under the shared extra key from AppConstants.
        intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, data);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The session and profile are re-read on every resume, so edits made on other screens show
        // when the user returns.
        loginUser = DvrApp.getInstance().loginUser;
        if (loginUser != null) {
            user = UserDao.getInstance().getUserById(this, loginUser.userId);  //获取用户信息
            // After the reload, so that an avatar changed in the edit screen shows on return.
            refreshAvatar();  //刷新用户头像
            nickText.setText(user.nickname);               ///刷新昵称
            signatureText.setText(user.selfItd);         //刷新个人签名
            // The user's own id is passed in both id positions of the summary request; the
            // response refreshes the counts and the zodiac icon.
            UserProvide.getInstance().loadSummaryInfoUser(this, user.userId, loginUser.token,
                    user.userId, new ResultCallback() {
                        @Override
                        public void onResult(Object tData, Object tError) {

                        }

                        @Override
                        public void onSuccess(Object tData) {
                            LoadSummaryInfoUserRsq result = (LoadSummaryInfoUserRsq) tData;
                            showSummaryInfo(result);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * show summary info
     *
     * @param result
     */
    private void showSummaryInfo(LoadSummaryInfoUserRsq result) {
        if (result != null) {
            // Same rule as in initView: the focus count is shown one lower and never below zero,
            // e.g. 3 shows 2.
            focusCountText.setText(String.format(getString(R.string.fmt_focus), result.getFocusCount() <= 1 ? 0 : result.getFocusCount() - 1));
            fansCountText.setText(String.format(getString(R.string.fmt_fans), result.getFansCount()));
            // The icon is shown only when a zodiac number is present, with its resource looked up
            // by ZoneUtils; otherwise it is hidden and takes no space.
            if (!TextUtils.isEmpty(result.getZodiacNo())) {
                starImage.setImageResource(ZoneUtils.getZoneIconRes(this, result.getZodiacNo()));
                starImage.setVisibility(View.VISIBLE);
            } else {
                starImage.setVisibility(View.GONE);
            }
        }
    }
}
