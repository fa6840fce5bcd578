/*
 * Builds the conversation list from the current session. ConversationService supplies the list
 * that the adapter reads, and it reports changes back to this activity, which is its listener. The
 * presenter store reports unread changes through onUnreadChange. Both onResume and onUnreadChange
 * ask the service to reload. The adapter redraws from the list it was given when the service
 * reports through onConversationsChanged or onConversationsCleared. Listeners are registered at
 * the end of onCreate and dropped in onDestroy, so neither source keeps calling a destroyed
 * screen.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.fundamental.widget.dialog.WxAlertDialogBuilder;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationListModel;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationService;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.List;

/**
 * The conversation list of the logged-in user (the kit's {@code w.h()}): newest first, each with
 * its head, title, latest message, time and unread count; a tap opens the chat, a long press
 * deletes the conversation (its row and messages) once confirmed. The list is read
 * again when the screen shows and whenever the unread counts change (a message came).
 */
public class WxConversationActivity extends Activity implements ConversationListModel.ConversationUpdateListener,
		ConversationListener {

	private ConversationService service;
	private PresenterStore store;
	private ConversationsAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "aliwx_conversation_list"));
		ListView listView = (ListView) findViewById(ResourceUtil.getIdentifier(this, "id", "aliwx_conversation_list"));
		emptyView = (TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "aliwx_conversation_empty"));
		listView.setEmptyView(emptyView);
		UserSession session = AccountManager.getInstance().getSession();
		// With no logged-in session the screen closes before any field is set. That is why
		// onResume tests service and onDestroy tests store for null.
		if (session == null) {
			finish();
			return;
		}
		service = ConversationService.of(session.getPresenter(), this);
		store = session.getPresenter().getPresenterStore();
		// The adapter keeps this list reference and reads it on every redraw, so rows change only
		// when that list itself changes.
		adapter = new ConversationsAdapter(service.getConversations());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's list directly, matching getItemId, which
				// returns the position.
				openChat((Conversation) adapter.getItem(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete((Conversation) adapter.getItem(position));
				// Returning true consumes the long press, so the item click does not also fire and
				// open the chat.
				return true;
			}
		});
		service.setListener(this);
		store.addMemberListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes rows that changed while another screen, such as a
		// chat, was on top.
		if (service != null) {
			service.loadConversations();
		}
	}

	@Override
	protected void onDestroy() {
		if (store != null) {
			// In onCreate, store is set only after service, so a non-null store means service is
			// non-null here too.
			store.removeMemberListener(this);
			service.setListener(null);
		}
		super.onDestroy();
	}

	private void openChat(Conversation conversation) {
		startActivity(WxChattingActvity.intentFor(this, conversation));
	}

	private void confirmDelete(final Conversation conversation) {
		new WxAlertDialogBuilder(this)
				.withMessage(getString(ResourceUtil.getIdentifier(this, "string", "aliwx_del_conversation")))
				.withPositiveButton(ResourceUtil.getIdentifier(this, "string", "aliwx_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only the confirm button deletes; the cancel button is given no
								// listener.
								service.deleteConversation(conversation);
							}
						})
				.withNegativeButton(ResourceUtil.getIdentifier(this, "string", "aliwx_cancel"), null)
				.create().show();
	}

	@Override
	public void onConversationsChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConversationsCleared() {
		adapter.notifyDataSetChanged();
	}

	/** A message came or a conversation was read: the rows changed. */
	@Override
	public void onUnreadChange() {
		// The reload is posted to the UI thread so that it, and the redraw it leads to, run where
		// views may be touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The activity can be finishing by the time the runnable runs; the reload is
				// skipped then.
				if (!isFinishing()) {
					service.loadConversations();
				}
			}
		});
	}

	private class ConversationsAdapter extends ChatAdapter {
		private final List<Conversation> conversations;
		private final AvatarLoader avatarLoader;

		ConversationsAdapter(List<Conversation> conversations) {
			this.conversations = conversations;
			avatarLoader = new AvatarLoader(WxConversationActivity.this, this);
		}

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each text and visibility below is set on every call; otherwise
			// a reused row would show another conversation's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(WxConversationActivity.this).inflate(
						ResourceUtil.getIdentifier(WxConversationActivity.this, "layout", "aliwx_conversation_item"),
						parent, false);
			}
			Conversation conversation = conversations.get(position);
			ImageView head = (ImageView) find(convertView, "aliwx_head");
			TextView title = (TextView) find(convertView, "aliwx_title");
			TextView content = (TextView) find(convertView, "aliwx_content");
			TextView time = (TextView) find(convertView, "aliwx_time");
			TextView unread = (TextView) find(convertView, "aliwx_unread");
			avatarLoader.setConversationHead(head, conversation);
			// Only a ConversationPresenter gives a title, latest content and unread count. Any
			// other conversation shows its id as the title and no badge.
			if (conversation instanceof ConversationPresenter) {
				ConversationPresenter presenter = (ConversationPresenter) conversation;
				title.setText(presenter.getTitle());
				content.setText(presenter.getModel().getContent());
				int count = presenter.getModel().getUnReadCount();
				unread.setText(String.valueOf(count));
				// The badge shows only for a positive count: 3 shows "3", while 0 hides the badge
				// and frees its space.
				unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			} else {
				title.setText(conversation.getConversationId());
				unread.setVisibility(View.GONE);
			}
			// The last time is scaled by 1000 before formatting (1,500 becomes 1,500,000) and is
			// shown against the server's time, not the device clock.
			time.setText(AppInitializer.formatTimeShort(conversation.getLastTime() * 1000,
					AccountManager.getInstance().getServerTime()));
			return convertView;
		}

		private View find(View row, String id) {
			// Ids are looked up by name on each call through ResourceUtil rather than through
			// generated constants.
			return row.findViewById(ResourceUtil.getIdentifier(WxConversationActivity.this, "id", id));
		}
	}
}
