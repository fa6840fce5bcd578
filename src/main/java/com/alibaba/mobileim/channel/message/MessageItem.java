package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.captcha.MessageSender;

import java.util.HashMap;
import java.util.List;

/**
 * The channel layer's message holder: parsers fill it from packets and roaming replies, and upload
 * replies come back as one. It serves as an image and as a voice message alike.
 */
public class MessageItem implements BaseImageMessage, AudioMessage, MessageSender.ImageMessage,
		MessageSender.VoiceMessage {

	private long msgId;

	private int subType;

	private long time;

	private String content;

	/**
	 * Thumbnail URL of an image.
	 */
	private String previewUrl;

	private String authorId;

	private String authorName;

	private String from;

	private int direction;

	/**
	 * Conversation the message belongs to.
	 */
	private String sessionId;

	private String shortUserId;

	/**
	 * User a profile-card message is about.
	 */
	private String userId;

	private int serviceType;

	private int tribeType;

	private int msgReadStatus;

	private int readCount;

	private int unreadCount;

	private int atFlag;

	private List<String> atUserList;

	private List<HashMap<String, String>> atMembers;

	private boolean atMsgHasRead;

	/**
	 * True for an acknowledgement of an @-message rather than a message.
	 */
	private boolean atAck;

	/**
	 * Sender of the @-message being acknowledged.
	 */
	private String atSendId;

	/**
	 * Id of the @-message being acknowledged.
	 */
	private String atUuid;

	/**
	 * Security level of the text; 1 once a safety notice has been added after it.
	 */
	private int security;

	private List<String> securityTips;

	private int width;

	private int height;

	private int fileSize;

	private int playTime;

	private String mimeType;

	private YWEnum.SendImageResolutionType sendImageResolutionType;

	private String fileName;

	private String fileExt;

	private String fileHash;

	/**
	 * Address of the file server that holds the uploaded file.
	 */
	private String ftsIp;

	private int ftsPort;

	/**
	 * Session the file server gave for the upload.
	 */
	private String ssession;

	private String sessionKey;

	private String msgExInfo;

	public MessageItem() {
	}

	public MessageItem(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	@Override
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getImagePreUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	@Override
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	@Override
	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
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

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * The session its source names for the message: the tribe of a pushed tribe message, the
	 * sender (or the asker, for the asker's own messages) in a roaming reply (AtMessageParser),
	 * which sets no author: there it is the author, unless one was set before.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		if (authorId == null) {
			authorId = sessionId;
		}
	}

	public String getShortUserId() {
		return shortUserId;
	}

	public void setShortUserId(String shortUserId) {
		this.shortUserId = shortUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public int getMsgReadStatus() {
		return msgReadStatus;
	}

	public void setMsgReadStatus(int msgReadStatus) {
		this.msgReadStatus = msgReadStatus;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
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
		return atMembers;
	}

	public void setAtMembers(List<HashMap<String, String>> atMembers) {
		this.atMembers = atMembers;
	}

	@Override
	public boolean isAtMsgHasRead() {
		return atMsgHasRead;
	}

	@Override
	public void setAtMsgHasRead(boolean atMsgHasRead) {
		this.atMsgHasRead = atMsgHasRead;
	}

	public boolean isAtAck() {
		return atAck;
	}

	public void setAtAck(boolean atAck) {
		this.atAck = atAck;
	}

	public String getAtSendId() {
		return atSendId;
	}

	public void setAtSendId(String atSendId) {
		this.atSendId = atSendId;
	}

	public String getAtUuid() {
		return atUuid;
	}

	public void setAtUuid(String atUuid) {
		this.atUuid = atUuid;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public List<String> getSecurityTips() {
		return securityTips;
	}

	public void setSecurityTips(List<String> securityTips) {
		this.securityTips = securityTips;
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

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Roaming replies call the size "mediaSize", as the message table does; it is the file size.
	 */
	public void setMediaSize(int mediaSize) {
		this.fileSize = mediaSize;
	}

	/**
	 * Sets the size read from an image's extra data.
	 */
	public void updateFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	/**
	 * Roaming replies call the play time "duration", as the message table does.
	 */
	public void setDuration(int duration) {
		this.playTime = duration;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public YWEnum.SendImageResolutionType getSendImageResolutionType() {
		return sendImageResolutionType;
	}

	public void setSendImageResolutionType(YWEnum.SendImageResolutionType sendImageResolutionType) {
		this.sendImageResolutionType = sendImageResolutionType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getFtsIp() {
		return ftsIp;
	}

	public void setFtsIp(String ftsIp) {
		this.ftsIp = ftsIp;
	}

	public int getFtsPort() {
		return ftsPort;
	}

	public void setFtsPort(int ftsPort) {
		this.ftsPort = ftsPort;
	}

	public String getSsession() {
		return ssession;
	}

	public void setSsession(String ssession) {
		this.ssession = ssession;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Override
	public String getMsgExInfo() {
		return msgExInfo;
	}

	public void setMsgExInfo(String msgExInfo) {
		this.msgExInfo = msgExInfo;
	}
}
