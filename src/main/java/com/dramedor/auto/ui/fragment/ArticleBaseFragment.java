/*
 * Runs an article list with pull-to-refresh and load-more for subclasses that supply views and
 * data through initContent, initItems, initItemView and requestData. onCreateView registers with
 * EventBus, inflates and binds views, then onActivityCreated sets up the refresh widget and list
 * and requests the FIRST page. A swipe, or an idle scroll at the end of the list, posts a delayed
 * message, and the Handler turns it into a requestData call. Results come back through
 * handleLoadResult, which merges them into mArticles, saves some of them to ArticleDao on a new
 * thread, and rebuilds the footer wrapper adapter. Events received on the main thread reload,
 * delete or update items.
 */
package com.dramedor.auto.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ArticleAdapter;
import com.dramedor.auto.adapter.ArticleAdapter2;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.dao.ArticleDao;
import com.dramedor.auto.event.ArticleHolder;
import com.dramedor.auto.event.BooleanHolder;
import com.dramedor.auto.event.StringPairHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.utils.ToastUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ArticleBaseFragment extends Fragment implements
        ViewPager.OnPageChangeListener,SwipeRefreshLayout.OnRefreshListener,BaseListAdapter.OnItemClickListener {

    /**
     * Message codes handled by mHandler; both are always posted with a 2000 ms delay.
     */
    protected final static int MSG_PULL_FRESH = 1000;
    protected final static int MSG_PULL_LOAD = 1001;
    protected Context mContext;

    /**
     * Set when a load-more is queued and cleared by handleLoadResult, so repeated idle scroll
     * events cannot queue a second load while one is pending.
     */
    protected boolean mLoading = false;

    /**
     * setUserVisibleHint can run before the view exists, so video release is skipped until
     * onCreateView has set this.
     */
    protected boolean mViewCreated = false;

    /**
     * Set when a non-refresh request returns nothing; it blocks load-more until a non-empty
     * PULL_FRESH clears it.
     */
    protected boolean mNoMoreData = false;

    /**
     * Read only in the non-1 refresh merge, to tell a full first page from a short one.
     */
    protected int mPageSize = 8;

    protected  int mInitialPage = 1;

    /**
     * Reset to 1 on a FIRST result and decremented when a non-refresh request returns no items.
     */
    protected int mCurrentPage = 1;

    /**
     * Created in the constructor with the no-argument Handler, so it uses the looper of the thread
     * that constructs the fragment.
     */
    protected Handler mHandler;

    /**
     * When true, the next non-empty PULL_FRESH replaces the list instead of merging; every
     * non-empty FIRST and every PULL_FRESH that reaches the list update clears it.
     */
    protected boolean mReplaceOnRefresh = false;
    protected ArticleAdapter2 mAdapter;
    /**
     * Both views are bound by ButterKnife in onCreateView and used from onActivityCreated on.
     */
    @Bind(R.id.video_list_view)
    public RecyclerView mRecView;
    @Bind(R.id.video_refresh)
    public SwipeRefreshLayout mSwipeRefreshWidget;
    protected ArticleDao mDataStore;
    protected ViewGroup mContainer;

    protected LinearLayoutManager mLayoutManager;
    /**
     * Written in onScrolled and read when scrolling stops, to detect that the end of the list was
     * reached.
     */
    protected int mLastVisibleItem;
    /**
     * Id of the first item of the last FIRST result; with mType 1, a refresh whose first item has
     * this id counts as no new data.
     */
    protected String mFirstArticleId;

    /**
     * Wraps mAdapter to show mFooter; replaced with a new instance after each non-empty FIRST and
     * each PULL_FRESH that reaches the list update.
     */
    protected HeaderFooterAdapter<ArticleAdapter2> mWrapperAdapter;
    /**
     * Backs ArticleAdapter2 and is mutated in place, so the adapter sees every change after a
     * notify call.
     */
    protected List<Article> mArticles;
    protected LinearLayout mFooter;
    protected ProgressBar mFootProgress;
    protected TextView mFootLoadText;


    public ArticleBaseFragment(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PULL_FRESH: {

                        // The subclass hook runs right after the refresh request is issued.
                        requestData(RequestType.PULL_FRESH);
                        onFreshRequested();
                        break;
                    }
                    case MSG_PULL_LOAD: {
                        requestData(RequestType.PULL_LOAD);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Called each time a wrapper adapter is created, before the footer is added to it.
     */
    protected abstract void initItemView();

    public enum RequestType {
        FIRST,
        PULL_FRESH,
        PULL_LOAD
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        mViewCreated = true;
        // onCreateView can run again while the fragment lives, and unregistering happens only in
        // onDestroy, so the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mDataStore = ArticleDao.getInstance();
        View rootView = inflater.inflate(R.layout.article_fragmen_view, container, false);
        ButterKnife.bind(this, rootView);
        // initContent runs before initFooter, and both run after ButterKnife has bound the views.
        initContent(inflater, container);
        initFooter(inflater,container);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected abstract void initContent(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh widget and list are set up here rather than in onCreateView, after the bound
        // views exist.
        initRefresh();
        initList();
    }

    protected void initFooter(LayoutInflater inflater, ViewGroup container){
        // Inflated with attachToRoot false; it is attached later through the wrapper's
        // addFooterView.
        mFooter = (LinearLayout) inflater.inflate(R.layout.refresh_footer,container,false);
        mFootLoadText = (TextView) mFooter.findViewById(R.id.foot_load_tv);
        mFootProgress = (ProgressBar) mFooter.findViewById(R.id.foot_load_pro);
    }

    protected void initRefresh(){
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);//设置颜色
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // The indicator's end offset is 24 dp in pixels, for example 48 px at a display density of
        // 2.0.
        mSwipeRefreshWidget.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
    }

    protected void initList(){
        mArticles = new ArrayList<>();
        // initItems runs after mArticles exists and before the adapter is built on it.
        initItems();
        mAdapter = new ArticleAdapter2(mRecView, mArticles);
        mAdapter.setOnItemClickListener(this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecView.setLayoutManager(mLayoutManager);
        mRecView.setAdapter(mAdapter);
        // The listener belongs to the RecyclerView, so it survives the later adapter swaps.
        mRecView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Undoes the negative top padding set after each load, revealing the footer again.
                mFooter.setPadding(0, 0, 0, 0);
                // Holds when the last visible position is one more than the inner adapter's count:
                // with 8 articles, a last visible position of 9 gives 9 - 1 = 8.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mAdapter.getItemCount() > 0
                        && mLastVisibleItem - 1 == mAdapter.getItemCount()) {
                    if (mLoading) {
                        return;
                    }
                    if (mNoMoreData) {
                        return;
                    }
                    // mLoading is set before the 2 s delay, so further idle events during the wait
                    // return early.
                    mLoading = true;
                    mHandler.sendEmptyMessageDelayed(MSG_PULL_LOAD, 2000);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        mWrapperAdapter = new HeaderFooterAdapter<>(mAdapter);
        mWrapperAdapter.attachToLayoutManager(mRecView);
        mRecView.setAdapter(mWrapperAdapter);
        initItemView();
        mWrapperAdapter.addFooterView(mFooter);
        // The first request is issued once the footer is attached.
        requestData(RequestType.FIRST);
    }

    protected abstract void initItems();

    protected abstract void requestData(RequestType type);

    @Override
    public void onRefresh() {
        // The spinner stays on until handleLoadResult turns it off; mLoading is not consulted
        // here.
        mSwipeRefreshWidget.setRefreshing(true);
        mHandler.sendEmptyMessageDelayed(MSG_PULL_FRESH, 2000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mViewCreated) {
            return;
        }

        // Hiding the page releases every video through JCVideoPlayer.
        if (!isVisibleToUser) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    /**
     * Applies a request's results; articles must not be null. mType 1 uses id checks against
     * existing items, and any other value uses size rules. It touches views, so it must run on the
     * UI thread.
     */
    protected void handleLoadResult(RequestType requestType, List<Article> articles, int mType) throws Exception {
        // The spinner and loading flag are reset for every result, including the early return
        // below.
        mSwipeRefreshWidget.setRefreshing(false);
        mLoading = false;
        int dataSize = articles.size();
        if(mType == 1){
            if (dataSize == 0) {
                switch (requestType) {
                    case PULL_FRESH: {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.rem_data_isnew), Toast.LENGTH_SHORT);
                        break;
                    }
                    default: {
                        mNoMoreData = true;
                        // An empty page undoes the page advance, so mCurrentPage again names the
                        // last page that had data.
                        mCurrentPage--;
                        mFootLoadText.setText(getString(R.string.rem_data_nomore));
                        mFootProgress.setVisibility(View.GONE);
                        break;
                    }
                }
            } else {
                switch (requestType) {
                    case PULL_FRESH: {
                        // Same first id as the last FIRST load: a toast is shown and the method
                        // returns, so nothing is saved and the footer keeps its padding.
                        if (articles.get(0).getId().equals(mFirstArticleId)) {
                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.rem_data_isnew), Toast.LENGTH_SHORT);
                            return;
                        }
                        // The task deletes stored articles of this mType and then saves the given
                        // list, on its own thread, while the list is updated here.
                        new Thread(new SaveArticlesTask(articles, mType)).start();
                        // The else branch checks each new item by id, from the last new item
                        // down to 0, against every item already in the list. Items not found are
                        // collected with add(0, ...) so they keep their order, then prepended.
                        // The condition sends only lists at least as long as articles here.
                        if(mArticles.size() < articles.size() || mReplaceOnRefresh){
                            mArticles.clear();
                            mArticles.addAll(articles);
                        } else {
                            List<Article> tempArticles = new ArrayList<>();
                            for(int i = articles.size() - 1; i >= 0; --i){
                                if (!ArticleAdapter.containsArticle(mArticles, articles.get(i))) {
                                    tempArticles.add(0,articles.get(i));
                                }
                            }
                            mArticles.addAll(0,tempArticles);
                        }

                        mNoMoreData = false;
                        mFootLoadText.setText(getString(R.string.rem_data_loadmore));
                        mFootProgress.setVisibility(View.VISIBLE);
                        mReplaceOnRefresh = false;
                        mAdapter.notifyDataSetChanged();
                        // A new wrapper is built and initItemView runs before the footer is added,
                        // the same order as in initList.
                        mWrapperAdapter = new HeaderFooterAdapter<>(mAdapter);
                        mRecView.setAdapter(mWrapperAdapter);
                        initItemView();
                        mWrapperAdapter.addFooterView(mFooter);
                        break;
                    }
                    case PULL_LOAD: {
                        // Load-more results are appended without de-duplication or saving; the
                        // notify after the switch refreshes the view.
                        mArticles.addAll(articles);
                        break;
                    }
                    case FIRST: {
                        new Thread(new SaveArticlesTask(articles, mType)).start();
                        mCurrentPage = 1;
                        // Safe because dataSize is above zero in this branch.
                        mFirstArticleId = articles.get(0).getId();
                        mArticles.clear();
                        mArticles.addAll(articles);
                        mReplaceOnRefresh = false;
                        mAdapter.notifyDataSetChanged();
                        mWrapperAdapter = new HeaderFooterAdapter<>(mAdapter);
                        mRecView.setAdapter(mWrapperAdapter);
                        initItemView();
                        mWrapperAdapter.addFooterView(mFooter);
                        break;
                    }

                }
            }
            // Hides the footer by shifting it up by its own measured height; before the footer is
            // measured that height is 0.
            mFooter.setPadding(0,-mFooter.getMeasuredHeight(),0,0);
            mAdapter.notifyDataSetChanged();
        }else{
            if (dataSize == 0) {
                switch (requestType) {
                    case PULL_FRESH: {
                        // An empty refresh shows a toast for mType 0; for any other mType it
                        // empties the list.
                        if(mType == 0){
                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.rem_data_isnew), Toast.LENGTH_SHORT);
                        }else{
                            mArticles.clear();
                        }
                        break;
                    }
                    default: {
                        mNoMoreData = true;
                        mCurrentPage--;
                        mFootLoadText.setText(getString(R.string.rem_data_nomore));
                        mFootProgress.setVisibility(View.GONE);
                        break;
                    }
                }
            } else {
                switch (requestType) {
                    case PULL_FRESH: {
                        new Thread(new SaveArticlesTask(articles, mType)).start();
                        if(!mReplaceOnRefresh){
                            // Equal or larger results replace the list. With 20 shown and 8 new at
                            // mPageSize 8, the loop removes indices 7 down to 0 and prepends the
                            // 8, leaving 20; with 5 new, the list becomes those 5.
                            if(mArticles.size() < articles.size()){
                                mArticles.clear();
                                mArticles.addAll(articles);
                            }else if(mArticles.size() == articles.size()){
                                mArticles.clear();
                                mArticles.addAll(articles);
                            }else if(mArticles.size() > articles.size()){
                                if(articles.size() < mPageSize){
                                    mArticles.clear();
                                    mArticles.addAll(articles);
                                }else{
                                    // replace the first page with the new items
                                    for(int i = articles.size() - 1; i >= 0; --i){
                                        mArticles.remove(i);
                                    }
                                    mArticles.addAll(0,articles);
                                }
                            }
                        }else{
                            mArticles.clear();
                            mArticles.addAll(articles);
                        }
                        mNoMoreData = false;
                        mFootLoadText.setText(getString(R.string.rem_data_loadmore));
                        mFootProgress.setVisibility(View.VISIBLE);
                        mReplaceOnRefresh = false;
                        mAdapter.notifyDataSetChanged();
                        mWrapperAdapter = new HeaderFooterAdapter<>(mAdapter);
                        mRecView.setAdapter(mWrapperAdapter);
                        initItemView();
                        mWrapperAdapter.addFooterView(mFooter);
                        break;
                    }
                    case PULL_LOAD: {
                        mArticles.addAll(articles);
                        break;
                    }
                    case FIRST: {
                        new Thread(new SaveArticlesTask(articles, mType)).start();
                        mCurrentPage = 1;
                        mFirstArticleId = articles.get(0).getId();

                        mArticles.clear();
                        mArticles.addAll(articles);
                        mReplaceOnRefresh = false;
                        mAdapter.notifyDataSetChanged();
                        mWrapperAdapter = new HeaderFooterAdapter<>(mAdapter);
                        mRecView.setAdapter(mWrapperAdapter);
                        initItemView();
                        mWrapperAdapter.addFooterView(mFooter);
                        break;
                    }

                }
            }
            mFooter.setPadding(0,-mFooter.getMeasuredHeight(),0,0);
            mAdapter.notifyDataSetChanged();
            // This branch also notifies the wrapper, unlike the mType 1 branch.
            mWrapperAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs outside the UI thread; its own mArticles field hides the fragment's list and holds the
     * list it was given, and it uses the fragment's mDataStore and mContext.
     */
    private class SaveArticlesTask implements Runnable {

        private List<Article> mArticles;
        private int mMode;

        public SaveArticlesTask(List<Article> articles,int mode){
            mArticles = articles;
            mMode = mode;
        }
        @Override
        public void run() {
            // Stored rows of the mode are deleted first, then each article is saved in list order.
            mDataStore.deleteArticlesByType(mContext,mMode);
            for (int i = 0; i < mArticles.size(); i++) {
                mDataStore.saveArticle(mArticles.get(i), mContext,mMode);
            }
        }
    }

    /**
     * An enabled flag triggers a FIRST reload; a false flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUser(BooleanHolder holder){
        if(holder.getEnabled()){
            requestData(RequestType.FIRST);
        }
    }

    /**
     * Removes the first article whose id matches and stops; the iterator's remove avoids a
     * ConcurrentModificationException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(ArticleHolder holder){
        Article article = holder.getArticle();
        Iterator<Article> articleIterator = mArticles.iterator();
        while (articleIterator.hasNext()){
            if(article.getId().equals(articleIterator.next().getId())){
                articleIterator.remove();
                mAdapter.notifyDataSetChanged();
                mWrapperAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * No break, so every article whose user id equals the first value gets the second value as its
     * zodiac number, with a notify for each match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStar(StringPairHolder holder){
        Iterator<Article> articleIterator = mArticles.iterator();
        while (articleIterator.hasNext()){
            Article article = articleIterator.next();
            if(holder.getFirst().equals(article.getUserId())){
                article.setZodiacNo(holder.getSecond());
                mAdapter.notifyDataSetChanged();
                mWrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty by default; subclasses may override it to act after a refresh request is issued.
     */
    protected void onFreshRequested(){

    }
}
