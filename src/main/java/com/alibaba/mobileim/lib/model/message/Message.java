/*
 * Holds one chat message and converts it to and from the database. The Cursor constructor reads
 * the message table through helpers that tolerate missing and NULL columns, getContentValues
 * writes the same columns back, and getAtMsgContentValues builds the separate atMessages row from
 * the shared id, conversation, time and author. The object is its own body (getMessageBody returns
 * this), so the text, image and audio accessors all read the same fields. Author name, appkey, the
 * @ lists, msgReadStatus, msgExInfo, the time label and download progress belong to neither row
 * and live only in memory.
 */
package com.alibaba.mobileim.lib.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.database.AtMsgModel;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.AtMessagesContract;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;

import java.util.HashMap;
import java.util.List;

/**
 * One chat message as the kit keeps it: a row of the message table (and of atMessages for @
 * messages), and its own body for text, image and audio messages.
 */
public class Message implements DownloadableMessage, YWImageMessageBody, YWAudioMessageBody, AtMsgModel, java.io.Serializable,
		com.alibaba.mobileim.channel.message.BaseImageMessage, com.alibaba.mobileim.channel.message.AudioMessage {

	/**
	 * Key of both the message row and the atMessages row; 0 when a cursor lacks the column.
	 */
	private long msgId;
	private String conversationId;
	private String authorId;
	private String authorName;
	private String authorAppkey;
	private String content;
	/**
	 * Stored in the mimeType column, while the media MIME string below goes to mediaMimeType.
	 */
	private int subType;
	private String mimeType;
	private int playTime;
	/**
	 * Read with getLong and narrowed by an int cast, so only stored values up to 2147483647 come
	 * back unchanged.
	 */
	private int fileSize;
	private String imagePreUrl;
	private int width;
	private int height;
	/** Send time in seconds. */
	private long time;
	private String from;
	/**
	 * Written only to the atMessages row, so a message built from a message-table cursor keeps
	 * direction 0.
	 */
	private int direction;
	/**
	 * Stored as 1 or 0; any other stored number reads back as false.
	 */
	private boolean cloud;
	private double longitude;
	private double latitude;
	private int atFlag;
	private List<String> atUserList;
	private List<HashMap<String, String>> atMemberList;
	/**
	 * Written as flagOne or flagZero in the atMessages row only; the Cursor constructor does not
	 * read it back.
	 */
	private boolean atMsgHasRead;
	/**
	 * Like unreadCount, this is kept only in the atMessages row.
	 */
	private int readCount;
	private int unreadCount;
	private int msgReadStatus;
	private String msgExInfo;
	private String messageTimeVisable;
	private int downloadProgress;
	/**
	 * These are the starting states for a message built without a cursor; a cursor overwrites all
	 * three.
	 */
	private YWMessageType.SendState hasSend = YWMessageType.SendState.init;
	private YWMessageType.ReadState hasRead = YWMessageType.ReadState.unread;
	private YWMessageType.DownloadState hasDownload = YWMessageType.DownloadState.init;

	public Message() {
	}

	public Message(long msgId) {
		this.msgId = msgId;
	}

	/**
	 * Reads the current row of a message-table cursor; columns missing from the projection are
	 * left at their defaults.
	 */
	public Message(Cursor cursor) {
		msgId = getLong(cursor, MessageContract.messageIdColumn, 0);
		conversationId = getString(cursor, MessageContract.conversationIdColumn);
		authorId = getString(cursor, MessageContract.sendIdColumn);
		content = getString(cursor, MessageContract.contentColumn);
		subType = (int) getLong(cursor, MessageContract.mimeTypeColumn, 0);
		mimeType = getString(cursor, MessageContract.mediaMimeTypeColumn);
		playTime = (int) getLong(cursor, MessageContract.durationColumn, 0);
		fileSize = (int) getLong(cursor, MessageContract.mediaSizeColumn, 0);
		imagePreUrl = getString(cursor, MessageContract.imagePreUrlColumn);
		width = (int) getLong(cursor, MessageContract.imageWidthColumn, 0);
		height = (int) getLong(cursor, MessageContract.imageHeightColumn, 0);
		time = getLong(cursor, MessageContract.timeColumn, 0);
		from = getString(cursor, MessageContract.msgFromColumn);
		// Only a stored 1 counts as cloud; 0, NULL or a missing column give false.
		cloud = getLong(cursor, MessageContract.isCloudMsgColumn, 0) == 1;
		longitude = getDouble(cursor, MessageContract.longitudeColumn);
		latitude = getDouble(cursor, MessageContract.latitudeColumn);
		atFlag = (int) getLong(cursor, MessageContract.atFlagColumn, 0);
		// Read state is stored as 1 or 0, so only 1 gives read, and any other value or a missing
		// column gives unread.
		hasRead = getLong(cursor, MessageContract.hasReadColumn, 0) == 1 ? YWMessageType.ReadState.read
				: YWMessageType.ReadState.unread;
		// The stored ordinals are decoded by enumAt: a stored 2 gives values()[2], while 99 or -1
		// gives values()[0]. Reordering the enum constants changes the meaning of rows already
		// stored.
		hasSend = enumAt(YWMessageType.SendState.values(), getLong(cursor, MessageContract.hasSendColumn, 0));
		hasDownload = enumAt(YWMessageType.DownloadState.values(), getLong(cursor, MessageContract.hasDownLoadColumn, 0));
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// The index < 0 test short-circuits, so isNull is never called with -1; both a column
		// missing from the projection and SQL NULL give null.
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column, long defaultValue) {
		int index = cursor.getColumnIndex(column);
		// For example, a projection without the duration column gives the default 0 rather than an
		// exception.
		return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
	}

	private static double getDouble(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
	}

	/** Stored states are enum ordinals; an unknown number reads as the first state. */
	private static <E extends Enum<E>> E enumAt(E[] values, long ordinal) {
		// The bounds check comes before the int cast, so the cast never truncates an index that is
		// then used.
		return ordinal >= 0 && ordinal < values.length ? values[(int) ordinal] : values[0];
	}

	/**
	 * The message-table row: states are stored as ordinals (read as 1), the sender as sendId and
	 * the sub type as mimeType.
	 */
	@Override
	public ContentValues getContentValues() {
		// Writes every column the Cursor constructor reads, so a save followed by a load restores
		// those fields.
		ContentValues values = new ContentValues();
		values.put(MessageContract.messageIdColumn, msgId);
		values.put(MessageContract.conversationIdColumn, conversationId);
		values.put(MessageContract.sendIdColumn, authorId);
		values.put(MessageContract.contentColumn, content);
		values.put(MessageContract.mimeTypeColumn, subType);
		values.put(MessageContract.mediaMimeTypeColumn, mimeType);
		values.put(MessageContract.durationColumn, playTime);
		values.put(MessageContract.mediaSizeColumn, fileSize);
		values.put(MessageContract.imagePreUrlColumn, imagePreUrl);
		values.put(MessageContract.imageWidthColumn, width);
		values.put(MessageContract.imageHeightColumn, height);
		values.put(MessageContract.timeColumn, time);
		values.put(MessageContract.msgFromColumn, from);
		values.put(MessageContract.isCloudMsgColumn, cloud ? 1 : 0);
		values.put(MessageContract.longitudeColumn, longitude);
		values.put(MessageContract.latitudeColumn, latitude);
		values.put(MessageContract.atFlagColumn, atFlag);
		values.put(MessageContract.hasReadColumn, hasRead == YWMessageType.ReadState.read ? 1 : 0);
		// The ordinal here is what enumAt decodes on load.
		values.put(MessageContract.hasSendColumn, hasSend.ordinal());
		values.put(MessageContract.hasDownLoadColumn, hasDownload.ordinal());
		return values;
	}

	/**
	 * The atMessages row of this message: read counts, whether it was read (1) and who sent it.
	 */
	@Override
	public ContentValues getAtMsgContentValues() {
		// Direction and the read and unread counts exist only in this row; it shares msgId,
		// conversation, time and author with the message row.
		ContentValues values = new ContentValues();
		values.put(AtMessagesContract.msgIdColumn, msgId);
		values.put(AtMessagesContract.conversationIdColumn, conversationId);
		values.put(AtMessagesContract.readCountColumn, readCount);
		values.put(AtMessagesContract.unReadCountColumn, unreadCount);
		values.put(AtMessagesContract.readStateColumn, atMsgHasRead ? AtMessagesContract.flagOne : AtMessagesContract.flagZero);
		values.put(AtMessagesContract.directionColumn, direction);
		values.put(AtMessagesContract.sendTimeColumn, time);
		values.put(AtMessagesContract.senderIdColumn, authorId);
		return values;
	}

	@Override
	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	@Override
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	/** The author id without its 8-character site prefix. */
	@Override
	public String getAuthorUserId() {
		return ImUtils.getShortUserId(authorId);
	}

	@Override
	public String getAuthorAppkey() {
		return authorAppkey;
	}

	public void setAuthorAppkey(String authorAppkey) {
		this.authorAppkey = authorAppkey;
	}

	@Override
	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/** The author's name, or the short author id when no name is known. */
	@Override
	public String getAuthorUserName() {
		// TextUtils.isEmpty treats null and "" alike, so an empty name also falls back to the
		// short id.
		return TextUtils.isEmpty(authorName) ? getAuthorUserId() : authorName;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** Image messages: the preview for thumbnails, the content otherwise. */
	@Override
	public String getContent(YWEnum.ShowImageResolutionType resolutionType) {
		// Only a thumbnail request with a non-empty preview takes the preview; any other
		// resolution, or a missing preview, returns the content.
		if (resolutionType == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE && !TextUtils.isEmpty(imagePreUrl)) {
			return imagePreUrl;
		}
		return content;
	}

	@Override
	public String getOriContent() {
		return content;
	}

	@Override
	public String getSummary() {
		// The summary is the raw content; subclasses such as TemplateMessage override it.
		return content;
	}

	@Override
	public Object getExtraData() {
		// The message carries no extra data, so this always returns null.
		return null;
	}

	@Override
	public YWMessageBody getMessageBody() {
		// The body is this same object, so changes made through the body are changes to the
		// message.
		return this;
	}

	@Override
	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getImagePreUrl() {
		return imagePreUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		// This sets the preview that getContent prefers for thumbnails.
		this.imagePreUrl = previewUrl;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/** The size a picture is sent in (the kit's own messages send the big picture). */
	@Override
	public YWEnum.SendImageResolutionType getSendImageResolutionType() {
		// The result does not depend on the width, height or size of the message.
		return YWEnum.SendImageResolutionType.BIG_IMAGE;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public long getTimeInMillisecond() {
		// Seconds times 1000 in long arithmetic, e.g. 90 gives 90000.
		return time * 1000;
	}

	@Override
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isCloud() {
		return cloud;
	}

	/** Marks a message fetched from the cloud history rather than received live. */
	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public int getAtFlag() {
		return atFlag;
	}

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	@Override
	public List<String> getAtUserList() {
		return atUserList;
	}

	public void setAtUserList(List<String> atUserList) {
		this.atUserList = atUserList;
	}

	@Override
	public List<HashMap<String, String>> getAtMemberList() {
		return atMemberList;
	}

	public void setAtMemberList(List<HashMap<String, String>> atMemberList) {
		this.atMemberList = atMemberList;
	}

	@Override
	public boolean isAtMsgHasRead() {
		return atMsgHasRead;
	}

	@Override
	public void setAtMsgHasRead(boolean read) {
		// This only affects the readState column of the atMessages row, not hasRead.
		this.atMsgHasRead = read;
	}

	@Override
	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	@Override
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public int getMsgReadStatus() {
		return msgReadStatus;
	}

	public void setMsgReadStatus(int msgReadStatus) {
		this.msgReadStatus = msgReadStatus;
	}

	@Override
	public String getMsgExInfo() {
		return msgExInfo;
	}

	public void setMsgExInfo(String msgExInfo) {
		this.msgExInfo = msgExInfo;
	}

	/** The time label shown above the message in a chat list; empty when none is shown. */
	public String getMessageTimeVisable() {
		// Starts as null and is not stored in either row, so it is unset after loading from a
		// cursor.
		return messageTimeVisable;
	}

	public void setMessageTimeVisable(String messageTimeVisable) {
		this.messageTimeVisable = messageTimeVisable;
	}

	@Override
	public YWMessageType.SendState getHasSend() {
		return hasSend;
	}

	public void setHasSend(YWMessageType.SendState hasSend) {
		this.hasSend = hasSend;
	}

	@Override
	public YWMessageType.ReadState getHasRead() {
		return hasRead;
	}

	@Override
	public void setHasRead(YWMessageType.ReadState state) {
		// Only read versus not read survives a save.
		this.hasRead = state;
	}

	@Override
	public YWMessageType.DownloadState getDownloadState() {
		return hasDownload;
	}

	@Override
	public void setHasDownload(YWMessageType.DownloadState state) {
		// Persisted as the enum's ordinal through getContentValues.
		this.hasDownload = state;
	}

	@Override
	public int getDownloadProgress() {
		// Not part of either row, so a message loaded from a cursor starts at 0.
		return downloadProgress;
	}

	/** Percent of the media downloaded so far; not stored. */
	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
}
