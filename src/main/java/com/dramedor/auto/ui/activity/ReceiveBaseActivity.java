/*
 * Base for screens that list received notifications in a RecyclerView. initLayout sets the shared
 * layout and binds the views. initData then has the subclass build its adapter and load its
 * messages, wraps that adapter so a footer can be added, and wires up clicks and the layout
 * manager. Last, it has the subclass mark the messages read.
 */
package com.dramedor.auto.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.adapter.BaseListAdapter;

/**
 * 收到的通知列表界面的父类
 *
 */
public abstract class ReceiveBaseActivity extends BaseActivity implements BaseListAdapter.OnItemClickListener {

    @Bind(R.id.ac_normal_recview) public RecyclerView mRecView;
    /**
     * Points at this activity; it is set in initLayout for subclasses that need a Context.
     */
    protected Context context;
    protected BaseListAdapter adapter;
    /** The layout's "no messages" text and its bottom action bar. */
    protected View emptyView;
    protected View actionView;


    protected LinearLayoutManager layoutManager;
    protected HeaderFooterAdapter<BaseListAdapter> wrapperAdapter;


    // 初始化界面布局
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_normal);
        // Fills mRecView through the generated ReceiveBaseActivity$$ViewBinder. It must come after
        // setContentView so the view already exists.
        ButterKnife.bind(this);
        emptyView = findViewById(R.id.ac_normal_empty);
        actionView = findViewById(R.id.ac_normal_action);
        context = this;
    }

    @Override
    protected void initData() {
        removeRefreshOffset(true);

        // initAdapter must create adapter before the wrapper is built around it, or the wrapper
        // would wrap null.
        initAdapter();
        wrapperAdapter = new HeaderFooterAdapter<>(adapter);
        loadMessages();
        adapter.setOnItemClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        mRecView.setLayoutManager(layoutManager);
        mRecView.setAdapter(adapter);

        wrapperAdapter.attachToLayoutManager(mRecView);
        // The wrapper replaces the plain adapter set just above, so the footer it adds appears
        // below the list rows.
        mRecView.setAdapter(wrapperAdapter);
        wrapperAdapter.addFooterView(footerView);// 给尾部加入一条添上了数据的视图


        // Runs last, after loadMessages, so every message just loaded is marked read.
        markAllRead();
    }

    protected abstract void initAdapter();

    /**
     * 加载通知的列表数据
     */
    public abstract void loadMessages();

    /**
     * 将通知列表中的所有消息设为已读
     */
    protected abstract void markAllRead();

}
