/*
 * Lists the praise notifications stored on the device and marks them read. ReceiveBaseActivity
 * first calls initAdapter, then loadMessages to fill the shared messages list from
 * ReceiveMessageDao, then markAllRead over that same list. A tap opens the article's detail
 * screen.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ReceiveMessageListAdapter;
import com.dramedor.auto.dao.ReceiveMessageDao;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.ReceiveMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收到的点赞
 *
 */
public class PraiseReceiveActivity extends ReceiveBaseActivity {

    private List<ReceiveMessageBean> messages;
    private ReceiveMessageDao messageDao;

    @Override
    protected void initAdapter() {
        messages = new ArrayList<>();
        adapter = new ReceiveMessageListAdapter(mRecView, messages);
        // The list is read from local storage in one go, so there is no paging footer to show.
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void loadMessages() {
        // The DAO is fetched lazily in both loadMessages and markAllRead, so either one can run
        // first.
        if (messageDao == null) {
            messageDao = ReceiveMessageDao.getInstance();
        }
        List<ReceiveMessageBean> resultList = messageDao.queryByType(context, 2);// 2==点赞
        // Appends rather than replaces, so each call adds the query results to the list again.
        messages.addAll(resultList);
    }

    @Override
    protected void markAllRead() {
        if (messageDao == null) {
            messageDao = ReceiveMessageDao.getInstance();
        }
        for (ReceiveMessageBean item : messages) {
            // The flag is set on the in-memory item as well as stored, so the list and the storage
            // agree.
            item.setIsRead(1);
            messageDao.markRead(this, item);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ReceiveMessageBean item = messages.get(position);
        String articleId = item.getArticleId();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, articleId);
        startActivity(intent);

        // Both the wrapper and the inner adapter are refreshed, so the list redraws from messages.
        wrapperAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        setTitleBarVisible(true);
        setLeftButton(0, null, true, null);
        String receiveMsg = getString(R.string.my_receive_praise).trim();
        setTitleText(receiveMsg, true);
        setRightButton(0, null, false, null);
    }
}
