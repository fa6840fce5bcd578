/*
 * Lists received messages queried from ReceiveMessageDao with type 1, marks them read, and opens
 * DetailActivity for a tapped item's article. initAdapter creates messageList and hands it to the
 * adapter, so it must run before loadMessages, which appends to that same list.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ReceiveMessageAdapter;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.ReceiveMessageDao;
import com.dramedor.auto.model.ReceiveMessageBean;

import java.util.ArrayList;
import java.util.List;

public class CommentReceiveActivity extends ReceiveBaseActivity {

    private List<ReceiveMessageBean> messageList;
    private ReceiveMessageDao messageManager;

    @Override
    protected void initAdapter() {
        messageList = new ArrayList<>();
        adapter = new ReceiveMessageAdapter(mRecView, messageList);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void markAllRead() {
        // The DAO singleton is fetched lazily, both here and in loadMessages, by whichever of the
        // two runs first.
        if(messageManager == null) {
            messageManager = ReceiveMessageDao.getInstance();
        }
        for (ReceiveMessageBean bean : messageList) {
            // Sets the in-memory flag as well as the stored one, so the adapter can show the read
            // state without a reload.
            bean.setIsRead(1);
            messageManager.markRead(this, bean);
        }

    }

    @Override
    public void loadMessages() {
        if(messageManager == null) {
            messageManager = ReceiveMessageDao.getInstance();
        }
        // Appends to the existing list without clearing it first.
        messageList.addAll(messageManager.queryByType(context, 1));
    }


    @Override
    public void onItemClick(View view, int position) {
        String articleId=messageList.get(position).getArticleId();
        Intent intent=new Intent(this,DetailActivity.class);
        intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID,articleId);
        startActivity(intent);
        // Both the wrapping adapter and the inner adapter are notified.
        wrapperAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        setLeftButton(0, null, true, null);
        setTitleText((getString(R.string.my_receive_comment)).trim(), true);
        setRightButton(0, null, false, null);
    }
}
