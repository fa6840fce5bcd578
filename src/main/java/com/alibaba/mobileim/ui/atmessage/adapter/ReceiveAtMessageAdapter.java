package com.alibaba.mobileim.ui.atmessage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.appmonitor.tiptool.DensityUtils;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactManager;
import com.alibaba.mobileim.contact.ContactProvider;
import com.alibaba.mobileim.contact.ContactResolver;
import com.alibaba.mobileim.contact.IntentFactory;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.vallator.dvr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Received @ messages shown as an unread section followed by a read section. items holds one tag
 * string per section header followed by that section's messages.
 */
public class ReceiveAtMessageAdapter extends ChatAdapter {
	public interface DataChangedListener {
		void onDataChanged();
	}
	public interface MessageClickListener {
		void onMessageClick(View view);
	}
	
	public void setDataChangedListener(DataChangedListener listener) {
		dataChangedListener = listener;
	}
	
	public void setClickListener(MessageClickListener listener) {
		clickListener = listener;
	}
	
	private final static int TYPE_MESSAGE=0;
	private final static int TYPE_TITLE=1;
	private static final String READ_TAG = "read";
	private static final String UNREAD_TAG = "unread";
	/**
	 * The view type count must cover both values getItemViewType returns.
	 */
	private static final int[] VIEW_TYPES = new int[] {
		TYPE_MESSAGE, TYPE_TITLE
	};
	private static final int MAX_ITEMS = 8;
	
	private DataChangedListener dataChangedListener;
	private MessageClickListener clickListener;
	private Activity activity;
	private LayoutInflater inflater;
	private List<YWMessage> messages;
	private List<Object> items = new ArrayList<>();
	private Context context;
	private TextView titleView;
	private AvatarLoader headLoader;
	private Conversation messageLoader;
	private String conversationId;
	private ItemClickListener itemClickListener;
	private HeadClickListener headClickListener;
	private ContactResolver profileProvider;
	private ContactManager contactProvider;
	private HashMap<String, String> aliasMap;
	private List<YWMessage> unreadMessages;
	private List<YWMessage> readMessages;
	private YWMessage currentMessage;
	
	public ReceiveAtMessageAdapter(Activity activity, List<YWMessage> messages,
			Conversation messageLoader, String conversationId) {
		context = activity;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		headLoader = new AvatarLoader(activity, this);
		this.messageLoader = messageLoader;
		this.conversationId = conversationId;
		itemClickListener = new ItemClickListener();
		headClickListener = new HeadClickListener();
		profileProvider = AccountManager.getInstance().getContactResolver();
		contactProvider = AccountManager.getInstance().getContactManager();
		// rebuildItems depends only on messages, which is assigned above.
		rebuildItems();
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// The count includes up to two header rows, so it can exceed messages.size().
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Message rows return their index in messages, and header rows return their position.
		Object ywMessage = items.get(position);
		if (ywMessage instanceof YWMessage) {
			return messages.indexOf(ywMessage);
		} else {
			return position;
		}
	}
	
	public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }
    
    public int getItemViewType(int position) {
        if (items.get(position) instanceof YWMessage) {
            return TYPE_MESSAGE;
        } else {
            return TYPE_TITLE;
        }
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		// The alias map is fetched on the first bind, and only when the host is AtMsgListActivity.
		// Otherwise it stays null.
		if (null == aliasMap && activity instanceof AtMsgListActivity) {
			aliasMap = ((AtMsgListActivity)activity).getAliasMap();
		}
		int viewType = getItemViewType(position);
		View itemView = convertView;
		ViewHolder holder;
		if (viewType == TYPE_MESSAGE) {
			if (null == itemView) {
				holder = new ViewHolder();
				itemView = inflater.inflate(ResourceUtil.getLayoutId("aliwx_at_message_receive_item"), null, false);
				holder.headImage = (ImageView)itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_head"));
				holder.unreadNotify = (ImageView)itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_unread_notify"));
				holder.nameText = (TextView)itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_name"));
				holder.contentText = (TextView)itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_content"));
				holder.timeText = (TextView)itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_time"));
				holder.divider = itemView.findViewById(ResourceUtil.getResourceId(context,
						"id", "aliwx_receive_at_msg_item_divider"));
				holder.layout = itemView.findViewById(ResourceUtil.getResourceId(context,
				        "id", "aliwx_receive_at_msg_item_layout"));
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder)itemView.getTag();
			}
			// Overwritten on every bind, so this holds only the last row drawn.
			currentMessage = (YWMessage)items.get(position);
			DiagnosticLog.debug("ReceiveAtMessageAdapter", "message:" + currentMessage.getContent() + "  " + currentMessage.isAtMsgHasRead());
			if (currentMessage.isAtMsgHasRead()) {
				holder.unreadNotify.setVisibility(View.GONE);
			} else {
				holder.unreadNotify.setVisibility(View.VISIBLE);
			}
			headLoader.setHeadByUserId(holder.headImage, currentMessage.getAuthorUserId(),
					currentMessage.getAuthorAppkey(), true);
			String aliasName = null;
			if (null != aliasMap) {
				aliasName = aliasMap.get(currentMessage.getAuthorId());
			}
			// An alias that is missing or equal to the user id is replaced by the contact
			// manager's nickname, then the account's contact. If all are empty, the user id is
			// shown.
			if (null != contactProvider && (TextUtils.isEmpty(aliasName) || aliasName.equals(currentMessage.getAuthorUserId()))) {
				ContactInfo contact = contactProvider.getContactInfo(currentMessage.getAuthorUserId(), currentMessage.getAuthorAppkey());
				if (null == contact) {
					contact = AccountManager.getInstance().getContactInfo(currentMessage.getAuthorUserId());
				}
				if (null != contact) {
					aliasName = contact.getNickName();
				}
			}
			if (!TextUtils.isEmpty(aliasName)) {
				holder.nameText.setText(aliasName);
			} else {
				holder.nameText.setText(currentMessage.getAuthorUserId());
			}
			holder.contentText.setText(currentMessage.getContent());
			holder.timeText.setText(
					AppInitializer.formatTimeShort(
							currentMessage.getTimeInMillisecond(),
							AccountManager.getInstance().getServerTime()));
			// The last unread row hides its divider, so no line is drawn right before the read
			// header.
			if (currentMessage.isAtMsgHasRead() == false
				&& unreadMessages.indexOf(currentMessage) == unreadMessages.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			// The message is keyed by the layout's own id so the click listener can read it back.
			holder.layout.setTag(holder.layout.getId(), currentMessage);
			holder.layout.setOnClickListener(itemClickListener);
			//设置Tag主要是为了响应点击事件打开Intent
			holder.headImage.setTag(R.dimen.aliwx_common_small_margin, currentMessage.getAuthorUserId());
			holder.headImage.setTag(R.dimen.aliwx_common_grey_btn_width, currentMessage.getAuthorAppkey());
			holder.headImage.setOnClickListener(headClickListener);
		} else if (viewType == TYPE_TITLE) {
			// A header row holds READ_TAG or UNREAD_TAG, and its title shows that section's size.
			String str = (String)items.get(position);
			if (null == itemView){
	        	itemView = inflater.inflate(ResourceUtil.getLayoutId("aliwx_at_message_receive_item_title"), null, false);
	        }
			titleView = (TextView)itemView.findViewById(ResourceUtil.getResourceId(context,
					"id", "aliwx_send_at_message_item_title"));
			if (str.equals(READ_TAG)) {
				titleView.setText(String.format(context.getResources().
						getString(ResourceUtil.getStringId("aliwx_at_message_receive_title_read")),
						readMessages.size()));
			} else {
				titleView.setText(String.format(context.getResources().
						getString(ResourceUtil.getStringId("aliwx_at_message_receive_title_unread")),
						unreadMessages.size()));
			}
			
			// The first row gets 20dp top padding, and a header lower in the list gets 10dp.
			if (position > 0) {
				itemView.setPadding(DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 10), 0,
						DensityUtils.dpToPx(context, 5));
			} else {
				itemView.setPadding(DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 20), 0,
						DensityUtils.dpToPx(context, 5));
			}
	    }

		return itemView;
	}
	
	static class ViewHolder {
		ImageView headImage;
		ImageView unreadNotify;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		View divider;
		View layout;
	}
	
	/**
	 * Tries the intent factory, then the contact resolver, then the contact provider. The first
	 * non-null source ends the search even if its intent is null. An empty user-id tag falls back
	 * to the "head" tag.
	 */
	class HeadClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		   IntentFactory intentFactory = AccountManager.getInstance().getIntentFactory();
			if(intentFactory != null){
				String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
				Intent intent = intentFactory.createIntent(TextUtils.isEmpty(userId)?((String)v.getTag(AppContext.getResourceId("id","head"))):userId, (String)v.getTag(R.dimen.aliwx_common_grey_btn_width));
				if(intent != null){
					context.startActivity(intent);
				}
				return;
			}
			ContactResolver resolver = AccountManager.getInstance().getContactResolver();
			if(resolver != null) {
				String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
				Intent intent = resolver.createProfileIntent(TextUtils.isEmpty(userId)?((String)v.getTag(AppContext.getResourceId("id","head"))):userId);
				if(intent != null){
					context.startActivity(intent);
				}
			}else{
				ContactProvider provider = AccountManager.getInstance().getContactProvider();
				if(provider != null){
					String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
					Intent intent = provider.createIntent(TextUtils.isEmpty(userId)?((String)v.getTag(AppContext.getResourceId("id","head"))):userId, (String)v.getTag(R.dimen.aliwx_common_grey_btn_width));
					if(intent != null){
						context.startActivity(intent);
					}
				}
			}
		}
		
	}
	
	class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(null != clickListener) {
				clickListener.onMessageClick(v);
			}
		}
	}
	
	@Override
	public void reload() {
		// The shared messages list is refilled in place, so the list returned by getMessages
		// changes too.
		List<YWMessage> messageList = messageLoader.loadRecentMessages(conversationId, 1);
		messages.clear();
		messages.addAll(messageList);
		// Sorting comes before notifyDataSetChanged, which splits the sections, and the listener
		// runs only after that.
		sortMessages(messages);
		notifyDataSetChanged();
		if (null != dataChangedListener) {
			dataChangedListener.onDataChanged();
		}
	}

	public List<YWMessage> getMessages() {
		return messages;
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// items must be rebuilt before the base notify, or getCount and getView would see the old
		// sections.
		rebuildItems();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Read messages go before unread ones, and each group is ordered by ascending msgId.
	 */
	private void sortMessages(List<YWMessage> messages) {
		Collections.sort(messages,
				new Comparator<YWMessage>() {

					@Override
					public int compare(YWMessage lhs, YWMessage rhs) {
						Message a = (Message) lhs;
						Message b = (Message) rhs;
						if (a.isAtMsgHasRead() && b.isAtMsgHasRead()) {
							return (a.getMsgId() - b.getMsgId() > 0) ? 1 : -1;
						} else if (a.isAtMsgHasRead()) {
							return -1;
						} else if (b.isAtMsgHasRead()) {
							return 1;
						} else {
							return (a.getMsgId() - b.getMsgId() > 0) ? 1 : -1;
						}
					}

				});
	}
	
	/**
	 * The unread section comes first. A header is added only for a section that has messages. Both
	 * lists are reused, not replaced.
	 */
	private void rebuildItems() {
		if (null == unreadMessages) {
			unreadMessages = new ArrayList<>();
		} else {
			unreadMessages.clear();
		}
		if (null == readMessages) {
			readMessages = new ArrayList<>();
		} else {
			readMessages.clear();
		}
		// Walking backwards reverses the sort, so each section shows the highest msgId first.
		// Unread ids 5 and 7 are shown as 7, then 5.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).isAtMsgHasRead()) {
				readMessages.add(messages.get(i));
			} else {
				unreadMessages.add(messages.get(i));
			}
		}
		items.clear();
		if (unreadMessages.size() > 0) {
			items.add(UNREAD_TAG);
			items.addAll(unreadMessages);
		}
		if (readMessages.size() > 0) {
			items.add(READ_TAG);
			items.addAll(readMessages);
		}
	}
}
