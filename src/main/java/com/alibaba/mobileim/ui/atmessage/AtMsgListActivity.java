/*
 * Opens the conversation named by the intent and lists its recent messages through
 * ReceiveAtMessageAdapter, which reports row clicks back to onMessageClick. A click on an unread
 * @-message flags it read locally, sends the read acknowledgement and redraws the list. Every
 * click then opens the chat carrying the message id.
 */
package com.alibaba.mobileim.ui.atmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.atmessage.adapter.ReceiveAtMessageAdapter;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The @-messages the user received in one conversation (extra EXTRA_CONVERSATION_ID), unread ones
 * first (ReceiveAtMessageAdapter). A click marks the message read, tells its sender and opens the
 * chat at it (EXTRA_AT_MSG_ID).
 */
public class AtMsgListActivity extends Activity implements ReceiveAtMessageAdapter.MessageClickListener {

	private Conversation conversation;
	private String conversationId;
	private ReceiveAtMessageAdapter adapter;
	private final HashMap<String, String> aliasMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "aliwx_at_msg_list_activity"));
		conversationId = getIntent().getStringExtra(BaseChatPresenter.EXTRA_CONVERSATION_ID);
		ConversationManager manager = AccountManager.getInstance().getConversationManager();
		// The manager can be null and the id empty; either way the conversation stays null and the
		// screen finishes below.
		if (manager != null && !TextUtils.isEmpty(conversationId)) {
			conversation = manager.getConversationById(conversationId);
		}
		if (conversation == null) {
			finish();
			return;
		}
		// The adapter takes the loaded list as it is, and the same conversation object is later
		// used for acknowledgements.
		List<YWMessage> messages = conversation.loadRecentMessages(conversationId, 0);
		adapter = new ReceiveAtMessageAdapter(this, messages, conversation, conversationId);
		adapter.setClickListener(this);
		ListView list = (ListView) findViewById(ResourceUtil.getIdentifier(this, "id", "aliwx_at_msg_list"));
		list.setEmptyView(findViewById(ResourceUtil.getIdentifier(this, "id", "aliwx_at_msg_empty")));
		list.setAdapter(adapter);
	}

	/**
	 * Names to show for senders (author id to name); the screen keeps none of its own, so the list
	 * shows the contact's nick or the user id.
	 */
	public HashMap<String, String> getAliasMap() {
		return aliasMap;
	}

	@Override
	public void onMessageClick(View view) {
		// The adapter stores the message as a tag keyed by the view's own id; a view without that
		// tag gives null, and the click is ignored.
		YWMessage message = (YWMessage) view.getTag(view.getId());
		if (message == null) {
			return;
		}
		if (!message.isAtMsgHasRead()) {
			// Only a Message can be flagged locally; any other YWMessage still has its
			// acknowledgement sent.
			if (message instanceof Message) {
				((Message) message).setAtMsgHasRead(true);
			}
			// Every result of the acknowledgement is ignored, so the local read flag stays set
			// even when sending fails.
			conversation.sendAtMessageReadAck(message, new CallbackListener() {
				@Override
				public void onSuccess(Object... result) {
				}

				@Override
				public void onError(int code, String info) {
				}

				@Override
				public void onProgress(int progress) {
				}
			});
			// The list is redrawn at once, without waiting for the acknowledgement, so the row
			// shows as read.
			adapter.notifyDataSetChanged();
		}
		Intent intent = WxChattingActvity.intentFor(this, conversation);
		// The message id lets the chat screen open at this message instead of at the newest one.
		intent.putExtra(BaseChatPresenter.EXTRA_AT_MSG_ID, message.getMsgId());
		startActivity(intent);
	}
}
