/*
 * Lists stored push messages on a screen built on ReceiveBaseActivity, which supplies the recycler
 * view, the adapters, the action view and the context used here. initAdapter must run before
 * loadMessages, because loading appends into the list that initAdapter creates and hands to the
 * adapter. Tapping a message marks it read and opens an article, a web page or a message detail,
 * depending on which field is filled. A long press remembers the message and asks for
 * confirmation, and onOk removes it from both the list and the store.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.ReceiveAppMessageAdapter;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.PushMessageDao;
import com.dramedor.auto.model.PushMessage;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推送消息列表
 */
public class AppMessageReceiveActivity extends ReceiveBaseActivity implements BaseListAdapter.OnItemLongClickListener, CustomDialog.OnDialogActionListener{

    /**
     * Backing list shared with the adapter; any change to it needs the adapters notified.
     */
    private List<PushMessage> messages;
    private PushMessageDao messageStore;
    /**
     * Set by a long press and read by onOk when the dialog is confirmed.
     */
    PushMessage selectedMessage ;
    public CustomDialog confirmDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initAdapter() {
        messages = new ArrayList<>();
        adapter = new ReceiveAppMessageAdapter(mRecView,messages);
        adapter.setOnItemLongClickListener(this);
        actionView.setVisibility(View.GONE);
    }

    @Override
    protected void markAllRead() {
        if (messageStore == null) {
            messageStore = PushMessageDao.getInstance();
        }
        // Updates each message in memory and in the store; the adapters are not notified here.
        for(PushMessage pm : messages)
        {
            pm.setIsRead(1);
            messageStore.markPushMessageAsRead(this,pm);
        }
    }

    @Override
    public void loadMessages() {
        if (messageStore == null) {
            messageStore = PushMessageDao.getInstance();
        }
        // Appends without clearing, so a second call shows every message twice.
        messages.addAll(messageStore.getAllPushMessages(context)) ;

    }

    @Override
    public void onItemClick(View view, int position) {
        PushMessage push = messages.get(position);
        // Only unread messages (0) are written back, so already-read items cause no store write.
        if (push.getIsRead() == 0) {
            if (messageStore == null) {
                messageStore = PushMessageDao.getInstance();
            }
            push.setIsRead(1);
            messageStore.markPushMessageAsRead(this,push);
        }

        // The fields are checked in order: target id, then URL, then title. A message with both a
        // target id and a URL opens DetailActivity.
        String articleId = push.getTargetId();
        if(!TextUtils.isEmpty(articleId))//普通消息
        {
            Intent intent = new Intent(this,
                    DetailActivity.class);
            intent.putExtra(AppConstants.IntentExtras.ARTICLE_ID, articleId);
            startActivity(intent);
        }
        else if(!TextUtils.isEmpty(push.getUrl()))//链接消息
        {
            String url = push.getUrl();
            Intent intent = new Intent(this,
                    VallatorWebViewActivity.class);
            intent.putExtra(AppConstants.IntentExtras.WEB_URL, url);
            startActivity(intent);
        }
        else if(!TextUtils.isEmpty(push.getTitle()))/// title不为空，跳入消息详情显示title和summary
        {
            Intent intent = new Intent(this,
                    MsgDetailActivity.class);
            intent.putExtra("title", push.getTitle());
            intent.putExtra("time", push.getTime());
            intent.putExtra("data", push.getSummary());
            startActivity(intent);
        }
        else
        {
            // A message with none of the three fields is dropped from the list only; it stays in
            // the store.
            messages.remove(position);
        }
        // Both adapters are notified so the changed read state or the removal is redrawn.
        wrapperAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void initViews() {
        setTitleBarVisible(true);
        setLeftButton(0 , null , true , null);
        setTitleText(getString(R.string.vallator_app_message).trim(),true);
        setRightButton(0,null,false,null);
    }

	@Override
	public void onItemLongClick(View view, int position)
	{
        LogUtils.logVerbose("this is onitemLongClick-------------");
        selectedMessage = messages.get(position);
        // The dialog is built once and reused, with this activity receiving onOk and onCancel.
        if(confirmDialog == null)
        {
            confirmDialog = new CustomDialog(this,null , getResources().getString(R.string.notify_set_recerive_delect) , CustomDialog.TYPE_FINISH, this) ;
        }
        confirmDialog.show();
	}

    @Override
    public void onOk()
    {
        if (messageStore == null){
            messageStore = PushMessageDao.getInstance();
        }
        // List.remove(Object) uses equals and drops only the first match.
        messages.remove(selectedMessage);
        wrapperAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        messageStore.deletePushMessage(selectedMessage, this);
        confirmDialog.dismiss();
    }

    @Override
    public void onCancel() {
        confirmDialog.dismiss();
    }
}
