/*
 * Shows the logged-in user's praised articles in a paged list, using the paging and footer state
 * inherited from UserNormalActivity. initAdapter creates the shared articles list and gives it to
 * a PraiseAdapter. loadData fetches a page into that list and refreshes both adapters, and
 * onItemClick opens the tapped article's details. With no logged-in user, loadData opens
 * LoginActivity and closes this screen. A pull-load advances currentPage before the request and
 * steps it back on network error, failure or an empty page.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.PraiseAdapter;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListPraiseRsp;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.util.ArrayList;
import java.util.List;

public class PraiseActivity extends UserNormalActivity {

    private List<ArticleIntro> articles;

    @Override
    public int getTotalCount() {
        // Returns 0 until initAdapter has created the list.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public void loadData(final RequestType requestType) {
        CurrentLoginUser user = DvrApp.getInstance().loginUser;
        if (user != null) {
            String userId = user.userId;
            String token = user.token;
            IArticle article = ArticleImpl.getInstance();
            // PULL_LOAD pre-increments currentPage, so from page 2 it requests page 3. FIRST
            // restarts at page 1. Any other type reuses the previous startPage.
            switch (requestType) {
                case PULL_LOAD:
                    startPage = ++currentPage;
                    break;
                case FIRST:
                    startPage = 1;
                    break;
                default:
                    break;
            }
            article.listByPraiseArticle(PraiseActivity.this, userId, token, null, null, startPage, pageSize, new HttpCallback() {
                @Override
                public void onNetWorkError() {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.rem_connect_outtime), 0);
                    // Only PULL_LOAD advanced the page, so only it is stepped back; the next pull
                    // then asks for the same page again.
                    if (requestType == RequestType.PULL_LOAD) {
                        currentPage--;
                    }
                    loadingMore = false;
                }

                @Override
                public void onSuccess(Object obj) {
                    ListPraiseRsp rsp = (ListPraiseRsp) obj;
                    List<ArticleIntro> items = rsp.getItems();
                    // An empty page means there is nothing more to load. On FIRST the list is
                    // cleared so earlier items disappear; on a pull the footer shows the no-more
                    // text.
                    if (items.size() == 0) {
                        currentPage--;
                        reachedEnd = true;
                        if (requestType.equals(RequestType.FIRST)) {
                            articles.clear();
                        } else {
                            footerTextView.setText(getString(R.string.rem_data_nomore));
                            footerLoadingView.setVisibility(View.GONE);
                        }
                    } else {
                        switch (requestType) {
                            case FIRST:
                                articles.clear();
                                articles.addAll(items);
                                // A first page shorter than pageSize, e.g. 7 items with pageSize
                                // 10, means there is no second page, so the footer is hidden.
                                if (items.size() < pageSize) {
                                    footerTextView.setVisibility(View.GONE);
                                    footerLoadingView.setVisibility(View.GONE);
                                }
                                break;
                            case PULL_LOAD:
                                articles.addAll(items);
                                break;
                            default:
                                break;
                        }
                    }
                    // A negative top padding equal to the footer's measured height moves the
                    // footer out of view after every successful load.
                    footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
                    loadingMore = false;
                    // Both adapters are notified so the list redraws with the shared articles
                    // list.
                    adapter.notifyDataSetChanged();
                    wrapperAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object errMsg, Object code) {
                    if (requestType == RequestType.PULL_LOAD) {
                        currentPage--;
                    }
                    loadingMore = false;
                    // A failure with code "010101" closes the activity; any other code only resets
                    // the paging state.
                    if (code.equals("010101")) {
                        finish();
                    }
                }

                @Override
                public void onBefore() {
                }

                @Override
                public void onAfter() {
                }
            });
        } else {
            footerView.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initAdapter() {
        // The list must exist before loadData runs, because the callbacks clear and fill it. The
        // adapter holds this same instance, so those changes appear after notifyDataSetChanged.
        articles = new ArrayList<>();
        adapter = new PraiseAdapter(mRecView, articles);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes articles directly, so it must match the adapter's item order.
        ArticleIntro item = articles.get(position);
        String articleId = item.getArticleId();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, articleId);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitleBarVisible(true);
        setLeftButton(0, null, true, null);
        String praise = getString(R.string.my_praise).trim();
        setTitleText(praise, true);
        setRightButton(0, null, false, null);
    }

}
