package com.alibaba.mobileim.ui.atmessage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists sent @-messages with their read status. Rows show the backing list in reverse order, so
 * the last list element is row 0.
 */
public class SendAtMessageAdapter extends ChatAdapter {
	private List<YWMessage> messages;
	private Context context;
	private LayoutInflater inflater;
	private YWMessage currentMessage;
	private Conversation conversations;
	private String conversationId;
	static class ViewHolder {
		TextView timeText;
		TextView statusText;
		TextView contentText;
		ImageView unreadIcon;
	};

	/**
	 * The list is kept by reference, and reload() clears and refills that same list. approveMsgId
	 * is stored as conversationId and passed to loadMessages.
	 */
	public SendAtMessageAdapter(Activity activity, List<YWMessage> list, Conversation conversation, String approveMsgId) {
		context = activity;
		messages = list;
		inflater = LayoutInflater.from(context);
		this.conversations = conversation;
		this.conversationId = approveMsgId;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(ResourceUtil.getLayoutId("aliwx_at_message_send_item"), null, false);
			holder.timeText = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context,"id", "aliwx_send_at_message_time"));
			holder.statusText = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context,"id", "aliwx_send_at_message_read_unread"));
			holder.contentText = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context,"id", "aliwx_send_at_message_content"));
			holder.unreadIcon = (ImageView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "aliwx_send_at_message_unread_notify"));
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Reverses the index: with 5 messages, position 0 shows index 4 and position 4 shows index
		// 0.
		currentMessage = messages.get(messages.size() - 1 - position);
		DiagnosticLog.debug("SendAtMessageAdapter", "message:" + currentMessage);
		holder.timeText.setText(AppInitializer.formatChatTime(
				currentMessage.getTimeInMillisecond(), AccountManager.getInstance().getServerTime()));
		holder.contentText.setText(currentMessage.getContent());
		// 如果阅读人数为0
		if (currentMessage.getReadCount() == 0) {
			// Nobody has read it, so the unread icon shows. More than one unread recipient picks
			// the "all unread" text.
			holder.unreadIcon.setVisibility(View.VISIBLE);
			// 如果未读人数大于1
			if (currentMessage.getUnreadCount() > 1) {
				// 显示全部未读
				holder.statusText.setText(context.getResources().getString(ResourceUtil.getStringId("aliwx_at_message_all_unread")));
			} else {
				// 显示未读
				holder.statusText.setText(context.getResources().getString(ResourceUtil.getStringId("aliwx_at_message_unread")));
			}
			holder.statusText.setTextColor(ResourceUtil.getColor("aliwx_text_color_at_unread"));
		}
		// 如果未读人数为0
		else if (currentMessage.getUnreadCount() == 0) {
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
			// Recipients are read plus unread, and exactly 1 picks "read" over "all read".
			holder.unreadIcon.setVisibility(View.INVISIBLE);
			// 如果接收人数为1，
			if (currentMessage.getReadCount() + currentMessage.getUnreadCount() == 1) {
				// 显示已读
				holder.statusText.setText(context.getResources().getString(ResourceUtil.getStringId("aliwx_at_message_read")));
			} else {
				// 显示全部已读
				holder.statusText.setText(context.getResources().getString(ResourceUtil.getStringId("aliwx_at_message_all_read")));
			}
			holder.statusText.setTextColor(ResourceUtil.getColor("aliwx_common_text_color3"));
		} else {
			holder.unreadIcon.setVisibility(View.VISIBLE);
			// Mixed case. The format string takes the unread count first, then the read count. For
			// example, 2 unread and 3 read fills (2, 3).
			holder.statusText
					.setText(String.format(
							context.getResources().getString(ResourceUtil.getStringId("aliwx_at_message_read_unread")),
							currentMessage.getUnreadCount(),
							currentMessage.getReadCount()));
			holder.statusText
					.setTextColor(ResourceUtil.getColor("aliwx_text_color_at_unread"));
		}
		return convertView;
	}

	@Override
    public void reload() {
		List<YWMessage> list = conversations.loadMessages(
				conversationId, 0);
		messages.clear();
		messages.addAll(list);
		// Sort before notifying, so the reversed display order in getView applies to the fresh
		// data.
		sortMessages(messages);
		notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		super.refresh();
	}
	
	/**
	 * Ascending order is: fully read, then partly read, then read by nobody, with msgId ordering
	 * inside each group. getView reverses this, so nobody-read rows appear first and higher msgIds
	 * lead within a group.
	 */
	private void sortMessages(List<YWMessage> messages) {
		Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMessages((YWMessage)lhs, (YWMessage)rhs);
            }

            public int compareMessages(YWMessage lhs, YWMessage rhs) {
            	// Inside the nobody-read group, a single unread recipient sorts before several.
            	// Once reversed, the multi-recipient rows show first.
            	if(lhs.getReadCount() == 0 && rhs.getReadCount() == 0){
            		if(lhs.getUnreadCount() == 1 && rhs.getUnreadCount() > 1){
						return -1;
					}else if(lhs.getUnreadCount() > 1 && rhs.getUnreadCount() == 1){
						return 1;
					} else {
						return lhs.getMsgId() - rhs.getMsgId() > 0 ? 1 : -1;  
					}
            	}
            	// Any message nobody has read sorts after every message someone has read.
            	if(lhs.getReadCount() == 0){
            		return 1;
            	}else if(rhs.getReadCount() == 0){
            		return -1;
            	}
            	if(lhs.getUnreadCount() == 0 && rhs.getUnreadCount() == 0){
            		return lhs.getMsgId() - rhs.getMsgId() > 0 ? 1 : -1;
            	}
            	// Fully read messages sort before partly read ones.
            	if(lhs.getUnreadCount() == 0){
            		return -1;
            	}else if(rhs.getUnreadCount() == 0){
            		return 1;
            	}
            	return lhs.getMsgId() - rhs.getMsgId() > 0 ? 1 : -1;
            }
        });
    }
}
