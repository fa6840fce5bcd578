/*
 * Holds one conversation's state in memory and maps it to and from a database row. One constructor
 * fills the fields from a Cursor, and the other starts an empty conversation with only an id.
 * toContentValues writes the persisted fields back out. User ids are joined into one column with
 * the carriage-return separator and split again when read. Changing the unread count through
 * setUnReadCount triggers callbacks, first on this conversation's own listener set and then on the
 * listener members of the tribe presenter's store.
 */
package com.alibaba.mobileim.lib.model.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.counter.BaseCounter;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.HashSet;
import java.util.Set;

public class ConversationModel extends BaseCounter{
	private static final String TAG = "ConversationModel";
	/**
	 * Joins user ids in the userIds column. toContentValues appends it after every id, so
	 * ["a","b"] is stored as "a\rb\r", and String.split drops the trailing empty piece when the
	 * row is read back.
	 */
	public final static String userIdSeparator = "\r";
	
	public final static String altSeparator = "/r";
	
	private String conversationId;
	
	private String title;
    private String extra;
	private String content;
	private String[] userIds;
    private YWMessage latestMessage;
    private String latestAuthorId;

	private long messageTime;
    private long readTimestamp;
	private int unReadCount;
	private long top;
	private YWConversationType type;
    private String extendData;
    private int extendInt1;
    /**
     * Per-conversation listeners called by setUnReadCount. getListeners hands out this same set,
     * and setListeners replaces it outright.
     */
    private Set<ConversationListener> listeners = new HashSet<ConversationListener>();

    private TribePresenter presenter;

	
	/**
	 * Expects the cursor to be already positioned on a conversation row. Each column is looked up
	 * by name, and the row's _id goes into the inherited count field.
	 */
	public ConversationModel(Cursor cursor, TribePresenter presenter){
		if(cursor == null){
			throw new IllegalArgumentException("cursor null");
		}
		count = cursor.getInt(cursor.getColumnIndex("_id"));
		conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
		content = cursor.getString(cursor.getColumnIndex("content"));
		String userIdString = cursor.getString(cursor.getColumnIndex("userIds"));
		// An empty or null userIds column leaves userIds null, and toContentValues then leaves
		// that column out.
		if (!TextUtils.isEmpty(userIdString)) {
			String[] userIds = userIdString.split(ConversationModel.userIdSeparator);
			if (userIds.length > 0) {
				this.userIds = userIds;
			}
		}
		messageTime = cursor.getLong(cursor.getColumnIndex("messageTime"));
		unReadCount = cursor.getInt(cursor.getColumnIndex("unReadCount"));
        readTimestamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
        extendData = cursor.getString(cursor.getColumnIndex("extendData"));
        extendInt1 = cursor.getInt(cursor.getColumnIndex("extendInt1"));
		top = cursor.getLong(cursor.getColumnIndex("top"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// A stored type of 0 or less leaves type null, so isValidType returns false and getTribeId
		// logs a warning and returns 0.
		if (type > 0) {
			this.type = YWConversationType.valueOf(type);
		}
		latestAuthorId = cursor.getString(cursor.getColumnIndex("latestAuthorId"));
        this.presenter = presenter;
	}
	
	/**
	 * 新建会话
	 * 
	 * @param conversationId
	 */
	public ConversationModel(String conversationId, TribePresenter presenter){
		// Rejects null or empty ids; every other field keeps its default until it is set.
		if(TextUtils.isEmpty(conversationId)){
			throw new IllegalArgumentException("empty cvsId");
		}
		this.conversationId = conversationId;
        this.presenter = presenter;
	}
	
	/**
	 * Builds the values for a conversation row. Title, extra, the listeners, the message object
	 * itself and _id are not written, and userIds and type are left out when null.
	 */
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		values.put("conversationId",  conversationId);
		values.put("content", content);
		if (userIds != null) {
			String userIdString = "";
			for (int i = 0; i < userIds.length; i++) {
				userIdString += userIds[i];
				userIdString += ConversationModel.userIdSeparator;
			}
			values.put("userIds", userIdString);
		}
		values.put("messageTime", messageTime);
		values.put("unReadCount", unReadCount);
        values.put("extendData", extendData);
        values.put("extendInt1", extendInt1);
        values.put("readTimestamp", readTimestamp);
		if (type != null) {
			values.put("type", type.getValue());
		}
		values.put("top", top);
		// When a latestMessage is attached, its author takes precedence over the stored
		// latestAuthorId.
		if (latestMessage != null) {
			values.put("latestAuthorId", latestMessage.getAuthorId());
		} else {
			values.put("latestAuthorId", latestAuthorId);
		}
		return values;
	}
	
	public String getConversationId() {
		return conversationId;
	}

	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String[] getUserIds() {
		return userIds;
	}

	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}
	
	/**
	 * Clamps a negative count to 0 and writes that back to the field before returning it.
	 */
	public int getUnReadCount() {
		if(unReadCount < 0){
			unReadCount = 0;
		}
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		// Logs before the equality check, so old and new values appear even when nothing changes.
		DiagnosticLog.debug(TAG, "this.unReadCount = " + this.unReadCount+ ", unReadCount = " + unReadCount);
		// An unchanged count returns early, so no listener is called for it.
		if(this.unReadCount == unReadCount){
			return;
		}
		this.unReadCount = unReadCount;

		// 通知内部监听
		for (ConversationListener listener : listeners) {
			listener.onUnreadChange();
			DiagnosticLog.debug(TAG, "\u6d88\u606f\u672a\u8bfb\u6570\u53d8\u5316\u4e86@\u4f1a\u8bdd:" + conversationId+"/"+title);
		}

		// 通知外部监听
		if (this.presenter != null && this.presenter.getPresenterStore() != null) {
            for (ConversationListener listener : presenter.getPresenterStore().getMembers()) {
                listener.onUnreadChange();
                DiagnosticLog.debug(TAG,"\u4f1a\u8bdd:" + conversationId+"/"+title + "\u5f15\u8d77\u4e86\u5168\u5c40\u6d88\u606f\u672a\u8bfb\u6570\u7684\u53d8\u5316");
            }
		}
	}

	public long getTop() {
		return top;
	}

	public void setTop(long top) {
		this.top = top;
	}
	
	public void setType(YWConversationType type) {
		this.type = type;
	}
	
	public YWConversationType getType(){
		return this.type;
	}
	
	public boolean isValidType() {
		return type != null && type != YWConversationType.unknow;
	}
	
	/**
	 * Any positive top value counts as top; 0 or negative does not.
	 */
	public boolean isTop() {
		return top > 0;
	}

	/**
	 * Only Tribe and HJTribe conversations yield an id; any other type, including null, logs a
	 * warning and gives 0.
	 */
	public long getTribeId() {
		if (type == YWConversationType.Tribe || type == YWConversationType.HJTribe) {
			try {
			// Removes the first "tribe" substring and parses the rest, e.g. "tribe12345" gives
			// 12345. A non-numeric remainder or a null id is caught and logged, and the method
			// falls through to 0.
			return Long.valueOf(conversationId.replaceFirst(ConversationTypes.tribeId, ""));
			} catch (Exception e) {
				DiagnosticLog.error(TAG, "conversationId =" + conversationId);
			}
		} else {
			DiagnosticLog.warn(TAG, "conversation is not a tribe type=" + type);
		}
		return 0;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getLatestAuthorId() {
		return latestAuthorId;
	}

	public void setLatestAuthorId(String latestAuthorId) {
		this.latestAuthorId = latestAuthorId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    public int getExtendInt1() {
        return extendInt1;
    }

    public void setExtendInt1(int extendInt1) {
        this.extendInt1 = extendInt1;
    }

    public YWMessage getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(YWMessage latestMessage) {
        this.latestMessage = latestMessage;
    }

    public Set<ConversationListener> getListeners() {
        return listeners;
    }

    public void setListeners(Set<ConversationListener> listeners) {
        this.listeners = listeners;
    }

    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }
}
