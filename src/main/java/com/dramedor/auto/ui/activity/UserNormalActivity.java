package com.dramedor.auto.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;

/**
 * Base of the user's own paged lists (fans, focus, favorites, praises): a list with a load-more
 * footer and no leading row, as the view holders and item clicks index the items by adapter
 * position (the loading header view that the subclasses hide stays out of the list). Subclasses
 * create the adapter in initAdapter, load a page in loadData and report the items they hold in
 * getTotalCount; the first page loads on start, the next one when the list is scrolled to its end,
 * until a page comes back empty (reachedEnd).
 */
public abstract class UserNormalActivity extends BaseActivity implements BaseListAdapter.OnItemClickListener {

    public enum RequestType {
        FIRST, PULL_LOAD
    }

    protected Context context;
    protected RecyclerView mRecView;
    protected BaseListAdapter adapter;
    protected HeaderFooterAdapter<BaseListAdapter> wrapperAdapter;
    protected LinearLayoutManager layoutManager;
    protected View headerView;
    /** The load-more row's text and spinner under the names the lists use. */
    protected TextView footerText;
    protected TextView footerTextView;
    protected View footerLoadingView;
    protected int currentPage = 1;
    protected int startPage = 1;
    protected int pageSize = 10;
    protected boolean reachedEnd = false;
    protected boolean loadingMore = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_normal);
        context = this;
        mRecView = (RecyclerView) findViewById(R.id.ac_normal_recview);
    }

    @Override
    protected void initData() {
        setFooterEnabled(true);
        footerText = footLoadText;
        footerTextView = footLoadText;
        footerLoadingView = footLoadProgress;
        headerView = View.inflate(this, R.layout.refresh_footer, null);

        initAdapter();
        adapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        mRecView.setLayoutManager(layoutManager);
        wrapperAdapter = new HeaderFooterAdapter<>(adapter);
        wrapperAdapter.attachToLayoutManager(mRecView);
        mRecView.setAdapter(wrapperAdapter);
        wrapperAdapter.addFooterView(footerView);
        mRecView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The footer is the last row: reaching it asks for the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && !reachedEnd
                        && getTotalCount() >= pageSize
                        && layoutManager.findLastVisibleItemPosition() == wrapperAdapter.getItemCount() - 1) {
                    loadingMore = true;
                    footerView.setPadding(0, 0, 0, 0);
                    loadData(RequestType.PULL_LOAD);
                }
            }
        });
    }

    /** The first page, once the views are set up. */
    @Override
    protected void loadData() {
        loadData(RequestType.FIRST);
    }

    protected abstract void initAdapter();

    public abstract void loadData(RequestType type);

    public abstract int getTotalCount();
}
