/*
 * Builds another user's homepage from two requests that loadData starts side by side. The article
 * request pages the user's articles into a two-column grid, sets the share count from each reply's
 * total and, on page 1, takes the name, avatar and star from the first article. The summary
 * request, sent only when someone is signed in, fills the focus and fans counts and may set the
 * star again. currentPage holds the paging state between load-more calls.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleAdapter;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListByUserArticleRsp;
import com.dramedor.auto.ui.widget.CircleImageView;
import com.dramedor.auto.utils.ZoneUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.net.responsemodel.LoadSummaryInfoUserRsq;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user's homepage (USER_ID extra): name, avatar and star taken from the user's articles,
 * focus and fans counts from the account server's summary, and the grid of the user's articles.
 * The same layout as the own homepage, without its edit and sign-in buttons.
 */
public class OtherUserCenterActivity extends BaseActivity {

    private String userId;
    private XRecyclerView articleList;
    private ArticleAdapter adapter;
    private TextView nickText;
    private CircleImageView headPicView;
    private ImageView starImage;
    private TextView focusCountText;
    private TextView fansCountText;
    private TextView shareCountText;
    /**
     * Next page to fetch on load-more; it starts at 1 and moves forward only after a page with
     * items arrives, so a failed or empty load asks for the same page again.
     */
    private int currentPage = 1;
    private int pageSize = 20;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_center);
    }

    @Override
    protected void readIntent() {
        userId = getIntent().getStringExtra(AppConstants.IntentExtras.USER_ID);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.other_user_center));
        // Inflated with the content view as parent for its layout params but not attached, because
        // the list adds it as a header afterwards.
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_homepage_listview_header,
                (ViewGroup) findViewById(android.R.id.content), false);
        // The header layout is shared with the user's own homepage, so its edit and sign-in
        // buttons are hidden here.
        headerView.findViewById(R.id.btn_edit_user_info).setVisibility(View.GONE);
        headerView.findViewById(R.id.btn_user_sign_in).setVisibility(View.GONE);
        nickText = (TextView) headerView.findViewById(R.id.tv_nick);
        headPicView = (CircleImageView) headerView.findViewById(R.id.civ_head_pic);
        starImage = (ImageView) headerView.findViewById(R.id.iv_homepage_star);
        focusCountText = (TextView) headerView.findViewById(R.id.tv_focus_count);
        fansCountText = (TextView) headerView.findViewById(R.id.tv_fans_count);
        shareCountText = (TextView) headerView.findViewById(R.id.my_share_article_count);

        articleList = (XRecyclerView) findViewById(R.id.xrv_my_article);
        articleList.setLayoutManager(new GridLayoutManager(this, 2));
        articleList.addHeaderView(headerView);
        articleList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner, so pulling down reloads neither the list nor the
                // counts.
                articleList.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // After the first successful load, currentPage already names the next page.
                loadArticles(currentPage);
            }
        });
        adapter = new ArticleAdapter(this, new ArrayList<Article>(), new ArticleAdapter.OnArticleClickListener() {
            @Override
            public void onItemClick(View view, int position, Article article) {
                Intent intent = new Intent(OtherUserCenterActivity.this, DetailActivity.class);
                intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, article.getId());
                startActivity(intent);
            }
        });
        articleList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Articles load even when nobody is signed in; loadArticles then sends null credentials.
        loadArticles(1);
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
        if (loginUser == null) {
            // The summary needs the caller's credentials, so without a signed-in user the focus
            // and fans counts keep their layout values.
            return;
        }
        UserProvide.getInstance().loadSummaryInfoUser(this, loginUser.userId, loginUser.token, userId,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        LoadSummaryInfoUserRsq result = (LoadSummaryInfoUserRsq) data;
                        // Shows the focus count minus one with a floor of 0: a count of 5 shows 4,
                        // and 1 or 0 shows 0.
                        focusCountText.setText(String.format(getString(R.string.fmt_focus),
                                result.getFocusCount() <= 1 ? 0 : result.getFocusCount() - 1));
                        fansCountText.setText(String.format(getString(R.string.fmt_fans), result.getFansCount()));
                        showStar(result.getZodiacNo());
                    }

                    // Errors from the summary are ignored, so the counts stay unset.
                    @Override
                    public void onResult(Object msg, Object code) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches one page of the target user's articles; page 1 goes through addArticles and fills
     * the header, and later pages go through appendArticles. The null before page is the sort
     * type.
     */
    private void loadArticles(final int page) {
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
        ArticleImpl.getInstance().listByUserIdArticle(this, loginUser == null ? null : loginUser.userId,
                loginUser == null ? null : loginUser.token, userId, null, page, pageSize, new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ListByUserArticleRsp result = (ListByUserArticleRsp) response;
                        shareCountText.setText("" + result.getTotal());
                        List<Article> items = result.getItems();
                        // A null or empty page stops load-more for good and leaves currentPage
                        // unchanged; on page 1 it also leaves the name, avatar and star unset.
                        if (items == null || items.isEmpty()) {
                            articleList.noMoreLoading();
                            return;
                        }
                        if (page == 1) {
                            adapter.addArticles(items);
                            // The name, avatar and star come from the first article, so a user
                            // with no articles shows none of them.
                            Article first = items.get(0);
                            nickText.setText(first.getNickName());
                            showStar(first.getZodiacNo());
                            // An empty avatar URL skips Glide and keeps the layout's default
                            // image.
                            if (!TextUtils.isEmpty(first.getUserHeadpic())) {
                                Glide.with(OtherUserCenterActivity.this).load(first.getUserHeadpic()).into(headPicView);
                            }
                        } else {
                            adapter.appendArticles(items);
                        }
                        // Moves forward only on a page with items: after page 1 succeeds, the next
                        // load-more asks for page 2.
                        currentPage = page + 1;
                    }

                    @Override
                    public void onFailure(Object msg, Object code) {
                        // The message is shown as given; currentPage does not move, so the next
                        // load-more asks for the same page.
                        if (msg != null) {
                            showToast(msg.toString());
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
                        articleList.loadMoreComplete();
                    }
                });
    }

    /**
     * Sets the icon only for a non-empty code and never hides it, so an empty value keeps whatever
     * the other request already showed.
     */
    private void showStar(String zodiacNo) {
        if (!TextUtils.isEmpty(zodiacNo)) {
            starImage.setImageResource(ZoneUtils.getZoneIconRes(this, zodiacNo));
            starImage.setVisibility(View.VISIBLE);
        }
    }
}
