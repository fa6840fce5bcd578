/*
 * Declares the contract for cloud-message requests: sending message batches through a
 * RoamingLoader, fetching by key code, sending one message, querying and syncing read status, and
 * cancelling a load. Every operation returns void, so results and errors reach the caller only
 * through the CallbackListener passed in. It also holds shared constants for paging, load types,
 * message types and error codes.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * <p> 专门处理云消息相关的请求，发送和接收
 */
public interface CloudMessageService {
	
	public static final int PAGE_SIZE = 40;
	/**
	 * Key used to cancel loading messages without a callback.
	 */
	public static final String CANCEL_LOAD_MESSAGE_WITHOUT_CALLBACK_KEY = "CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK";
	public static final int MAX_MESSAGES = 500;
	/**
	 * These load-type values 0 to 4 equal the same-named constants in ConversationLoader, so a
	 * type taken from either interface compares equal in both.
	 */
	public static final int LOAD_TYPE_NEW = 0;
	public static final int LOAD_TYPE_OLD = 1;
	public static final int LOAD_TYPE_REFRESH = 2;
	public static final int LOAD_TYPE_SYNC = 3;
	public static final int LOAD_TYPE_PAGE = 4;
	/**
	 * The cast makes the first factor long, so the whole product is computed in long: 60*60*24*30
	 * = 2,592,000, and the week below gives 604,800.
	 */
	public static final long ONE_MONTH_MILLIS = (long)60*60*24*30;//一个月的秒数
	public static final long ONE_WEEK_MILLIS = (long)60*60*24*7;//一个星期的秒数
	
	
	public static final int MSG_TYPE_TEXT = 16;
	public static final int MSG_TYPE_IMAGE = 17;
	public static final int MSG_TYPE_AUDIO = 18;
	public static final int MSG_TYPE_VIDEO = 19;
	public static final int MSG_TYPE_FILE = 20;
	public static final int MSG_TYPE_LOCATION = 21;
	public static final int MSG_TYPE_CUSTOM = 23;
	public static final int MSG_TYPE_SYSTEM = 24;
	public static final int MSG_TYPE_TIP = 26;
	public static final int ERROR_CODE_NETWORK = 28;
	public static final int ERROR_CODE_SERVER = 33;
	public static final int ERROR_TIMEOUT = 34;
	public static final int ERROR_LOAD_FAILED = 42;
	public static final int NO_MESSAGE_ID = -1;
	

	
	/**
     * 每页消息的默认条数
     */
	public static final int DEFAULT_MESSAGE_COUNT = 9;
	/**
	 * 对话中存储的页数
	 */
    public static final int DEFAULT_PAGE_COUNT = 10;
    /**
     * 同步会话最大条数
     */
    public static final int MAX_SYNC_COUNT = 88;
    /**
     * 同步消息缓存容量
     */
    public static final int MAX_CACHE_ENTRIES=10000;
    /**
     * Max retry count when load message
     */
    public static final int MAX_RETRY_COUNT = 8;
	
    /**
     * Interface methods are implicitly public and abstract, and final on these parameters does not
     * bind an implementing method.
     */
    public void sendToRemote(final CallbackListener listener, RoamingLoader loader, final List<YWMessage> messages, final boolean loadMoreConversations,final String forGroupLoad, boolean isReload, final boolean needRetry, boolean waitQueryMessages, final boolean isGroup) ;
	public void fetchRemote(String keyCode, final CallbackListener listener);
	/**
	 * send message
	 */
	public void sendMessage(String sessionId, Object obj, RoamingLoader loader, CallbackListener listener);

	/**
	 * Returns nothing, so the read status is only available through the callback.
	 */
	public void queryReadStatus(final CallbackListener callback);
	/**
	 * 同步已读
	 * @param sendReadStatusValue
	 * @param callback
	 */
	public void syncReadState(final boolean sendReadStatusValue, final CallbackListener callback) ;
	public void cancelLoad();
}
