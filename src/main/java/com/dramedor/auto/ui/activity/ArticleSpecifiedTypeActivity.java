/*
 * Shows a paged, pull-to-refresh list of articles filtered by the category and source ids from the
 * launching intent, and opens a detail screen when a row is tapped. initView reads the extras and
 * registers on the EventBus, initList builds the refresh widget, the RecyclerView and its
 * header/footer wrapper and issues the FIRST request, and loadData sets the title bar. Pulling
 * down, or scrolling to the end of the list, posts a delayed message to refreshHandler, which
 * calls loadArticles with PULL_FRESH or PULL_LOAD. The reply merges into the shared articles list
 * and clears the loading flag. A RectHolder event carrying this screen's code updates the like
 * state and comment count of one row.
 */
package com.dramedor.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleAdapter;
import com.dramedor.auto.adapter.ArticleAdapter2;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.constant.AppConstants.IntentExtras;
import com.dramedor.auto.event.RectHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//指定列表文章
public class ArticleSpecifiedTypeActivity extends BaseActivity  implements SwipeRefreshLayout.OnRefreshListener, BaseListAdapter.OnItemClickListener{
    /**
     * Each request kind picks its page number differently in loadArticles and is merged
     * differently in onSuccess.
     */
    public enum RequestType {
        FIRST, PULL_LOAD, PULL_FRESH,
    }
    /**
     * Message.what values handled by refreshHandler; each one maps to a single RequestType.
     */
    protected static final int MSG_REFRESH  = 1000;
    protected static final int MSG_LOAD_MORE = 1001;

    @Bind(R.id.type_recview)
    public RecyclerView mRecView;
    @Bind(R.id.type_fresh)
    public SwipeRefreshLayout mSwipeRefreshWidget;

    protected Context context;
    protected BaseListAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected HeaderFooterAdapter<BaseListAdapter> headerAdapter;
    /**
     * Updated on every scroll from findLastVisibleItemPosition and read when scrolling stops, to
     * decide whether to load the next page.
     */
    protected int lastVisiblePosition;
    /**
     * Set before a next-page load is scheduled and cleared in onSuccess, onFailure and
     * onNetWorkError, so a second load cannot be queued while one is pending.
     */
    protected boolean loading = false;
    /**
     * Set when a FIRST or PULL_LOAD request returns an empty page; blocks further load-more
     * requests until onNewIntent clears it.
     */
    protected boolean noMoreData = false;
    protected int pageSize = 10;
    /**
     * requestPage is the page sent in the current request; currentPage is the last page asked for
     * by load-more. After the first load currentPage is 1, the next load-more raises it to 2 and
     * requests page 2, and a failure lowers it back to 1 so the retry asks for page 2 again.
     */
    protected int requestPage = 1;
    protected int currentPage = 1;

    private String categoryId;//第一次加载栏目ID
    private String title;//第一次加载栏目名称
    private String tagId;//第一次加载关键词ID
    private String sourceId;//第一次加载来源ID
    /**
     * Backing list handed to the adapter; the request callbacks change it in place and then notify
     * the adapter.
     */
    private List<Article> articles;

    /**
     * First article id of the FIRST load, cleared by onNewIntent; a refresh whose first item has
     * this id is reported as nothing new.
     */
    private String latestArticleId;
    private LinearLayout headerView;

    /**
     * Created while the activity is constructed, so its messages, and the loadArticles calls they
     * trigger, run on that thread's looper.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_REFRESH:
                    loadArticles(RequestType.PULL_FRESH);
                    break;
                case MSG_LOAD_MORE:
                    loadArticles(RequestType.PULL_LOAD);
                    break;
            }
        };
    };
    @Override
    public void onRefresh() {
        mSwipeRefreshWidget.setRefreshing(true);
        // The spinner shows at once; the actual request goes out 2000 ms later through
        // refreshHandler.
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        String articleID = articles.get(position).getId();
        Intent intent = new Intent(ArticleSpecifiedTypeActivity.this, DetailActivity.class);
        intent.putExtra(IntentExtras.ARTICLE_ID, articleID);
        intent.putExtra(IntentExtras.POSITION, position);
        // CODE_NINETY_NINE is also the value onEventDataChange expects in RectHolder's bottom
        // field, so events tagged with it are applied to this list.
        intent.putExtra(IntentExtras.TYPE, AppConstants.CODE_NINETY_NINE);
        startActivity(intent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        categoryId=bundle.getString(IntentExtras.CHANNEL_ID);
        title=bundle.getString(IntentExtras.TAG_TITLE);
        sourceId=bundle.getString(IntentExtras.TAG);
        // Without these resets load-more would stay blocked, or start from an old page, for the
        // new category.
        noMoreData = false;
        currentPage = 1;
        latestArticleId = null;
        //刷新列表
        initList();
        //更新标题栏
        loadData();
    }
    @Override
    protected void initView() {
        setFooterEnabled(true);
        setContentView(R.layout.activity_specified_type);
        // Inflated without a parent; it is added later as the header of the wrapper adapter.
        headerView = (LinearLayout) LinearLayout.inflate(this, R.layout.chosen_fragment_null_head, null);
        ButterKnife.bind(this);
        context = this;

        Bundle bundle = getIntent().getExtras();
        categoryId=bundle.getString(IntentExtras.CHANNEL_ID);
        title=bundle.getString(IntentExtras.TAG_TITLE);
        sourceId=bundle.getString(IntentExtras.TAG);
        // Subscribes onEventDataChange; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void initList() {
        // 刷新栏
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));


        // A fresh list for each initList call; the callback of the request below fills this same
        // object, which the adapter is built on.
        articles = new ArrayList<Article>();
        // 获取数据
        loadArticles(RequestType.FIRST);

        adapter = new ArticleAdapter2(mRecView, articles);
        adapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);

        mRecView.setLayoutManager(layoutManager);
        // Replaced further down by the header/footer wrapper around the same adapter.
        mRecView.setAdapter(adapter);
        mRecView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Undoes the negative padding that onSuccess uses to hide the footer, so it shows
                // while the user scrolls.
                footerView.setPadding(0, 0, 0, 0);
                // Passes when the list is idle, not empty and the last visible position is one
                // past the adapter's count; with 10 articles it passes when lastVisiblePosition is
                // 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.getItemCount() > 0
                        && lastVisiblePosition - 1 == adapter
                        .getItemCount()) {
                    if (loading) {
                        return;
                    }
                    //没有新数据需要显示
                    if (noMoreData){
                        return;
                    }
                    loading = true;
                    // Uses the same 2000 ms delay as pull-to-refresh.
                    refreshHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE, 2000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 获取最后一个可见view的位置
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        headerAdapter = new HeaderFooterAdapter<BaseListAdapter>(adapter);
        headerAdapter.attachToLayoutManager(mRecView);
        mRecView.setAdapter(headerAdapter);
        headerAdapter.addHeaderView(headerView);
        headerAdapter.addFooterView(footerView);
    }
    /**
     * Sends one paged list request with the current filter ids and merges the reply into articles
     * according to type; the callback is the only place that clears loading and stops the spinner.
     */
    private void loadArticles(final RequestType type){
        //列表文章请求数据
        String userId = null;
        String token = null;
        // Without a logged-in user the request goes out with null userId and token.
        CurrentLoginUser user = DvrApp.getInstance().loginUser;
        if (user != null) {
            userId = user.userId;
            token = user.token;
        }

        IArticle iArticle = ArticleImpl.getInstance();
        switch (type) {
            case PULL_FRESH:
                requestPage = 1;
                break;
            case PULL_LOAD:
                // Pre-increment, so the page after the last one loaded is requested; the failure
                // paths undo it.
                requestPage = ++currentPage;
                break;
            case FIRST:
                requestPage = 1;
                break;
            default:
                break;
        }
        iArticle.listByCategoryArticle(context, userId, token, categoryId, tagId, sourceId, requestPage, pageSize, new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(Object o) {
                loading = false;
                mSwipeRefreshWidget.setRefreshing(false);
                ListByCategoryArticleRsp rsp = (ListByCategoryArticleRsp) o;
                List<Article> newArticles = rsp.getItems();
                // An empty refresh only shows a toast; an empty first or next page marks the end,
                // shows the no-more text in the footer and hides its progress view.
                if(newArticles.size() == 0){
                    switch (type) {
                        case PULL_FRESH:
                            ToastUtils.showToast(context, context.getResources().getString(R.string.rem_data_isnew), Toast.LENGTH_SHORT);
                            break;
                        default:
                            //没有更多数据了
                            noMoreData = true;
                            footLoadText.setText(getString(R.string.rem_data_nomore));
                            footLoadProgress.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    switch (type) {
                        case PULL_FRESH:
                            // 首条文章未变时视为没有新数据
                            if(newArticles.get(0).getId().equals(latestArticleId)){
                                ToastUtils.showToast(context, context.getResources().getString(R.string.rem_data_isnew), Toast.LENGTH_SHORT);
                                return;
                            }
                            // If the old list is shorter it is simply replaced. Otherwise new
                            // items are taken from last to first and each missing one is put at
                            // the front of articlesNew, keeping server order. With old [C, D, E]
                            // and new [A, B, C], B then A are added, giving [A, B], and the list
                            // becomes [A, B, C, D, E].
                            if(articles.size()<newArticles.size()){
                                //當原來獲取數據較少時，直接替換為新數據
                                articles.clear();
                                articles.addAll(newArticles);
                            }else{
                                //原來首頁數據較多時，需要找出新數據，并插入到頂部
                                List<Article> articlesNew = new ArrayList<Article>();
                                for(int i=newArticles.size()-1;i>=0;i--){
                                    if(!ArticleAdapter.containsArticle(articles, newArticles.get(i))){
                                        articlesNew.add(0,newArticles.get(i));
                                    }
                                }
                                articles.addAll(0,articlesNew);
                            }
                            mSwipeRefreshWidget.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                            // Builds a new wrapper around the same adapter and adds the header and
                            // footer to it again.
                            headerAdapter = new HeaderFooterAdapter<BaseListAdapter>(adapter);
                            mRecView.setAdapter(headerAdapter);
                            headerAdapter.addHeaderView(headerView);
                            headerAdapter.addFooterView(footerView);
                            break;
                        case PULL_LOAD:
                            // Compares each new item with the article at the same index and
                            // appends it when the ids differ, so articles must hold at least as
                            // many items as the page.
                            int newArtCount = newArticles.size();
                            for(int i=0;i<newArtCount;i++){
                                if(!articles.get(i).getId().equals(newArticles.get(i).getId())){
                                    articles.add(newArticles.get(i));
                                }
                            }
                            break;
                        case FIRST:
                            // Records the first id for later refresh checks, then appends the
                            // whole page.
                            latestArticleId = newArticles.get(0).getId();
                            articles.addAll(newArticles);
                            break;
                        default:
                            break;
                    }
                }
                // A negative top padding equal to the footer's measured height hides it until the
                // next scroll.
                footerView.setPadding(0, -(footerView.getMeasuredHeight()), 0, 0);
                adapter.notifyDataSetChanged();

            }
            @Override
            public void onFailure(Object errCode, Object errMsg) {
                if (type == RequestType.PULL_LOAD) {
                    // Rolls back the pre-increment so the next load-more asks for the same page
                    // again.
                    currentPage--;
                }
                loading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onNetWorkError() {
                // Handled like onFailure, plus a timeout toast.
                ToastUtils.showToast(context, context.getResources().getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
                if (type == RequestType.PULL_LOAD) {
                    currentPage--;
                }
                loading = false;
                mSwipeRefreshWidget.setRefreshing(false);
            }

            @Override
            public void onAfter() {
            }
        });
    }
    @Override
    protected void loadData() {
        setTitleBarEnabled(true);
        setLeftButton(0, null, true, null);
        // title comes from the intent extras, so the onNewIntent call updates it.
        setTitleText(title, true);
        setRightButtonWithText(0, null, false, null);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDataChange(RectHolder rect){
        // Only events tagged with this screen's code apply; left is an index into articles.
        if(rect.getBottom() == AppConstants.CODE_NINETY_NINE){
            //左值为列表位置，上值为点赞状态，右值为评论数
            Article article = articles.get(rect.getLeft());
            article.setPraiseFlag(rect.getTop());
            article.setCommentCount(rect.getRight());
            adapter.notifyDataSetChanged();
            // Both the inner adapter and the wrapper are notified.
            headerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
