/*
 * Loads a tribe conversation's messages from the local store or from the cloud, and keeps
 * @-messages and their read states in their own table. The public load methods record the
 * conversation id and post their work to the shared work handler. They bump a static request
 * sequence, arm a 10-second timeout on the main handler where they go local, and then either read
 * a local page or call queryMessagesRange. The cloud callback stores new @-messages through
 * handleNewMessages, then asks the server for read states through checkAtMsgIsReallyRead2. Every
 * callback carries the sequence it was created with and drops its result once the sequence has
 * moved on, so a newer request or a fired timeout makes older responses stale. A fired timeout
 * runs LoadMessagesTask, which falls back to a local page.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.IMConfig;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.itf.BaseRequestParams;
import com.alibaba.mobileim.channel.cloud.itf.GetQStatParams;
import com.alibaba.mobileim.channel.cloud.a.CloudRequestSender;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database.DbModel;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.message.BaseMessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MessageConverter;
import com.alibaba.mobileim.lib.presenter.message.send.MessageSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeConversationPresenter extends BaseMessagePresenter implements
		MessageSender {
	public static final String TAG = TribeConversationPresenter.class
			.getSimpleName() + "@tribe";
	/**
	 * Shared by every instance. nextRequestSeq increments it, and callbacks compare the id they
	 * captured against it to decide whether their result is still wanted.
	 */
	private static int requestSeq;
	private static String userId;
	/**
	 * Set only by sendMessagesCount and sendMessagesWithExtra. The timeout fallback in
	 * LoadMessagesTask delivers through it and does nothing while it is null.
	 */
	private CallbackListener resultCallback;
	/**
	 * When noHistory is true or historyEnabled is false, every load method reads only the local
	 * store, whatever queryType asks for.
	 */
	private boolean noHistory = false;
	private boolean historyEnabled = true;
	private String conversationId = null;

	private List<YWMessage> sourceMessages = new ArrayList<YWMessage>();
	/**
	 * A single Runnable is reused for every timeout, so removeCallbacks(timeoutTask) cancels
	 * whichever timeout is pending, and postTimeout replaces it.
	 */
	private PendingTimeout timeoutTask = new PendingTimeout();
	/**
	 * Held in seconds, not milliseconds. It is the later bound of a cloud range, and each cloud
	 * range reaches 604800 seconds (7 days) back from it.
	 */
	private long lastQueryTime;
	private long earliestTime = 0;
	private long startTime = 0;
	private MessageConverter messageConverter;
	/**
	 * A local page kept while the cloud is asked for the rest of a short page.
	 * TribeMessageCallback puts it in front of the cloud results and clears it.
	 */
	private List<Message> pendingMessages;
	/**
	 * Set just before a cloud request that has to be merged with pendingMessages, so that
	 * TribeMessageCallback picks the merge path even when the local read returned null.
	 */
	private boolean hasPendingPage = false;
	/**
	 * workHandler runs database and request work off the UI thread. mainHandler owns the timeout,
	 * so arming and cancelling it happen on the main looper.
	 */
	private Handler workHandler;
	private Handler mainHandler;
	private static Account account;
	private static Context appContext;

	/**
	 * The page size for the roaming and timeout loads. The three-argument constructor passes 20,
	 * and the two-argument constructor leaves it at 0.
	 */
	private int pageSize;

	/**
	 * Builds a presenter without a conversation id. It still refreshes the static account, context
	 * and user id, and computes earliestTime.
	 */
	public TribeConversationPresenter(Context context, TribePresenter presenter) {
		super(context, presenter);
		workHandler = ChannelManager.getInstance().getWorkHandler();
		mainHandler = new Handler(Looper.getMainLooper());
		messageConverter = new MessageConverter(context, presenter.getUserId());
		// account, appContext and userId are static, so the most recently built presenter
		// supplies them for the static @-message helpers.
		account = super.account;
		appContext = context;
		userId = presenter.getUserId();
		initEarliestTime();
	}

	public TribeConversationPresenter(Context context, TribePresenter parent,
			String conversationId, YWConversationType conversationType,
			long tribeId, int pageSize) {
		// For Tribe and HJTribe conversations, tribeId is written again after super; other
		// conversation types keep whatever super stored.
		super(context, parent, conversationId, conversationType, tribeId);
		workHandler = ChannelManager.getInstance().getWorkHandler();
		mainHandler = new Handler(Looper.getMainLooper());
		if (this.conversationType == YWConversationType.Tribe
				|| this.conversationType == YWConversationType.HJTribe) {
			super.tribeId = tribeId;
		}
		messageConverter = new MessageConverter(context, parent.getUserId());
		this.pageSize = pageSize;
		initEarliestTime();

		// These statics feed the static @-message helpers, so building a presenter for another
		// account switches which account they use.
		account = super.account;
		appContext = context;
		userId = parent.getUserId();
	}

	public TribeConversationPresenter(Context context, TribePresenter parent,
			String conversationId, YWConversationType conversationType,
			long tribeId) {
		// Defaults pageSize to 20.
		this(context, parent, conversationId, conversationType, tribeId, 20);

	}

	@Override
	protected List<Message> queryMessages(int limit) {
		return super.queryLocalMessages(limit);
	}

	@Override
	protected String resolveKey(String accountKey, String sessionKey) {
		return super.resolveKey(accountKey, sessionKey);
	}

	/**
	 * Reads a local page through the base class and then cancels the pending timeout, so that the
	 * timeout fallback does not load the same page a second time.
	 */
	@Override
	protected List<Message> loadLocalMessages(
			final CallbackListener localResult,
			final List<YWMessage> sameAs_messages, final int limit) {
		List<Message> localMsgs = super.loadLocalMessages(localResult,
				sameAs_messages, limit);
		mainHandler.removeCallbacks(timeoutTask);
		return localMsgs;
	}

	/**
	 * Same as loadLocalMessages, but the local read starts at startIndex. It also cancels the
	 * pending timeout.
	 */
	@Override
	protected List<Message> loadLocalMessagesWithLimit(
			CallbackListener localResult, List<YWMessage> tips,
			int startIndex, int limit) {
		List<Message> localMsgs = super.loadLocalMessagesWithLimit(localResult,
				tips, startIndex, limit);
		mainHandler.removeCallbacks(timeoutTask);
		return localMsgs;
	}

	@Override
	protected void addMessage(Message msg) {
		super.addMessage(msg);
	}

	@Override
	protected void refreshMessages() {
		super.refreshMessages();
	}

	/**
	 * Loads local messages or queries the cloud for the last 7 days, depending
	 * on the flags.
	 */
	@Override
	public void sendMessagesWithRoaming(final CallbackListener localResult,
			RoamingLoader loader, final List<YWMessage> sameAs_messages,
			boolean isTribe, final String conversationId, final int queryType,
			final boolean loadLocal, final boolean isLoadMore,
			final boolean fetchLatest) {
		// queryMessagesRange reads this field when it starts a cloud query, so it has to be set
		// before the posted work runs.
		this.conversationId = conversationId;
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				lastQueryTime = 0;
				if (loadLocal) {
					// The sequence is bumped before the timeout is armed, so the TimeoutAction
					// captures this request's id. Any earlier in-flight callback becomes stale at
					// this point.
					nextRequestSeq();
					TribeConversationPresenter.this.postTimeout(false,
							new TimeoutAction(getRequestSeq(), 0));
					// Local-only mode, disabled history and queryType 0 all lead to the same local
					// read of pageSize messages.
					if (IMConfig.getInstance().isLocalOnly()) {
						if (!isLoadMore) {
							lastQueryTime = 0;
						}
						loadLocalMessages(localResult, sameAs_messages, pageSize);
						return;
					}
					if (!historyEnabled || noHistory) {
						if (!isLoadMore) {
							lastQueryTime = 0;
						}
						loadLocalMessages(localResult, sameAs_messages, pageSize);
						return;
					}
					if (queryType == 0) { // query local
						if (!isLoadMore) {
							lastQueryTime = 0;
						}
						loadLocalMessages(localResult, sameAs_messages, pageSize);
						return;
					}
					if (isLoadMore) {
						findLastSendTime();
						// Times here are in seconds: the range runs from lastQueryTime back 604800
						// seconds. On the load-more path it starts at the time of the last message
						// passed in, or at the current time when none is passed.
						lastQueryTime = (sameAs_messages == null || sameAs_messages.isEmpty())
								? presenter.getServerTime() / 1000
								: sameAs_messages.get(sameAs_messages.size() - 1).getTime();
						queryMessagesRange(lastQueryTime, lastQueryTime
								- 7 * 24 * 60 * 60, localResult, pageSize);
					} else if (fetchLatest) {
						findLastSendTime();
						lastQueryTime = presenter.getServerTime() / 1000;
						queryMessagesRange(lastQueryTime, lastQueryTime
								- 7 * 24 * 60 * 60, localResult, pageSize);
					} else {
						// Only the local page is read here, but lastQueryTime is still moved to
						// the current time in seconds.
						lastQueryTime = presenter.getServerTime() / 1000;
						loadLocalMessages(localResult, sameAs_messages, pageSize);
					}
				} else {
					// Cloud-only path. It bumps the sequence but arms no timeout, so if the cloud
					// never answers, nothing falls back to local.
					findLastSendTime();
					lastQueryTime = presenter.getServerTime() / 1000;
					nextRequestSeq();
					queryMessagesRange(lastQueryTime, lastQueryTime
							- 7 * 24 * 60 * 60, localResult, pageSize);
				}
			}
		});
	}

	/**
	 * Loads up to limit messages. On the cloud path that is not load-more, it reads locally first
	 * and asks the cloud only for the shortfall, which TribeMessageCallback then merges.
	 */
	@Override
	public void sendMessagesCount(final CallbackListener localResult,
			final List<YWMessage> sameAs_messages,
			final String conversationId, final int queryType,
			final boolean isLoadMore, final int limit) {
		this.conversationId = conversationId;
		resultCallback = localResult;
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				lastQueryTime = 0;
				nextRequestSeq();
				TribeConversationPresenter.this.postTimeout(false,
						new TimeoutAction(getRequestSeq(), 0));
				if (IMConfig.getInstance().isLocalOnly())
					loadLocalMessages(localResult, sameAs_messages, limit);
				else if (!historyEnabled || noHistory) {
					loadLocalMessages(localResult, sameAs_messages, limit);
				} else {
					if (queryType == 0) { // query local
						loadLocalMessages(localResult, sameAs_messages, limit);
					} else {
						if (isLoadMore) {
							findLastSendTime();
							// Load-more takes the time of the last message passed in. The list has
							// to be non-empty here, because this branch has no fallback to the
							// server time.
							lastQueryTime = sameAs_messages
									.get(sameAs_messages.size() - 1).getTime();
							queryMessagesRange(lastQueryTime, lastQueryTime
									- 7 * 24 * 60 * 60, localResult, limit);
						} else {
							pendingMessages = loadLocalMessages(localResult,
									sameAs_messages, limit);
							// The cloud is asked only when the local read comes back short. A full
							// local page ends the work, and resultCallback is left to whatever
							// loadLocalMessages delivered.
							if (pendingMessages == null
									|| pendingMessages.size() < limit) {
								if (!sameAs_messages.isEmpty() && sameAs_messages
										.get(sameAs_messages.size() - 1) != null) {
									lastQueryTime = sameAs_messages.get(
											sameAs_messages.size() - 1)
											.getTime();
								} else {
									lastQueryTime = presenter
											.getServerTime() / 1000;
								}
								// Worked example: with limit 20 and 12 local messages, the cloud
								// is asked for 8. With a null local result it is asked for all 20.
								int localmsgsize = 0;
								if (pendingMessages != null
										&& pendingMessages.size() >= 0) {
									localmsgsize = pendingMessages.size();
								}
								// The flag is set before the request, so the callback merges the
								// results even when pendingMessages is null.
								hasPendingPage = true;
								queryMessagesRange(lastQueryTime,
										lastQueryTime - 7 * 24 * 60 * 60,
										localResult,
										(limit - localmsgsize));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Works like sendMessagesCount, except that each local read starts at offset. The cloud
	 * shortfall is still limit minus the number of local messages returned.
	 */
	@Override
	public void sendMessagesWithExtra(final CallbackListener localResult,
			final List<YWMessage> sameAs_messages,
			final String conversationId, final int queryType,
			final boolean isLoadMore, final int limit, final int offset) {
		this.conversationId = conversationId;
		resultCallback = localResult;
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				lastQueryTime = 0;
				nextRequestSeq();
				TribeConversationPresenter.this.postTimeout(false,
						new TimeoutAction(getRequestSeq(), 0));
				if (IMConfig.getInstance().isLocalOnly())
					loadLocalMessagesWithLimit(localResult, sameAs_messages,
							offset, limit);
				else if (!historyEnabled || noHistory) {
					loadLocalMessagesWithLimit(localResult, sameAs_messages,
							offset, limit);
				} else {
					if (queryType == 0) { // query local
						loadLocalMessagesWithLimit(localResult, sameAs_messages,
								offset, limit);
					} else {
						if (isLoadMore) {
							findLastSendTime();
							// As in sendMessagesCount, load-more needs a non-empty message list to
							// pick its start time.
							lastQueryTime = sameAs_messages
									.get(sameAs_messages.size() - 1).getTime();
							queryMessagesRange(lastQueryTime, lastQueryTime
									- 7 * 24 * 60 * 60, localResult, limit);
						} else {
							pendingMessages = loadLocalMessagesWithLimit(
									localResult, sameAs_messages,
									offset, limit);
							if (pendingMessages == null
									|| pendingMessages.size() < limit) {
								if (!sameAs_messages.isEmpty() && sameAs_messages
										.get(sameAs_messages.size() - 1) != null) {
									lastQueryTime = sameAs_messages.get(
											sameAs_messages.size() - 1)
											.getTime();
								} else {
									lastQueryTime = presenter
											.getServerTime() / 1000;
								}
								int localmsgsize = 0;
								if (pendingMessages != null
										&& pendingMessages.size() >= 0) {
									localmsgsize = pendingMessages.size();
								}
								hasPendingPage = true;
								queryMessagesRange(lastQueryTime,
										lastQueryTime - 7 * 24 * 60 * 60,
										localResult,
										(limit - localmsgsize));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * beginTime is the later bound and endTime the earlier one. The callback captures the sequence
	 * as it stands now, so any later nextRequestSeq makes this response stale.
	 */
	private void queryMessagesRange(long beginTime, long endTime,
			CallbackListener localResult, int limit) {
		ChannelClient.getInstance().queryCloudMessages(super.account, super.tribeId,
				beginTime, endTime, limit, conversationId, false,
				new TribeMessageCallback(localResult, getRequestSeq(),
						beginTime, endTime));
	}

	/**
	 * Only writes a debug line. Cancelling does not touch the sequence or the timeout.
	 */
	@Override
	public void cancelLoad() {
		DiagnosticLog.debug(TAG, "recycleManager, mPNotify = null");
	}

	/**
	 * Asks the cloud for a status value for the current login. The request is signed with the
	 * cloud token, a timestamp in seconds, and the normalized login id from getSessionKey.
	 */
	@Override
	public void queryReadStatus(final CallbackListener callback) {
		GetQStatParams params = new GetQStatParams();
		String tribeId = getSessionKey();
		long timestamp = super.account.getServerTime() / 1000;
		params.setUserId(tribeId);
		((BaseRequestParams) params).setTimestamp(timestamp);

		// If reading the token or unique key fails, the error is logged and the request is still
		// sent without those values.
		try {
			params.setAuthParams(super.account.getTokenStore().getCloudToken(),
					timestamp, tribeId);
			params.setUniqKey(super.account.getTokenStore().getCloudUniqKey());
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		CloudRequestSender
				.sendCloudRequest(super.account, new CallbackListener() {
					@Override
					public void onSuccess(Object... result) {
						String res = (String) result[0];
						try {
							JSONObject jsonObject = new JSONObject(res);
							if (jsonObject != null) {
								int code = jsonObject.getInt("code");
								// Only code 0 reaches the caller, as the string result.stat. Other
								// codes and JSON parse errors end without calling back, so the
								// caller hears nothing.
								if (code == 0) {
									JSONObject response = jsonObject
											.getJSONObject("result");
									String stat = response.getString("stat");
									callback.onSuccess(stat);
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int errorCode, String description) {
						// Transport errors are passed on unchanged, on whatever thread the sender
						// reports them.
						callback.onError(errorCode, description);
					}
				}, 8194, params.getRequestParams());
		
	}

	/**
	 * Passes true for hasTest, so the unread @-messages are stored without a read-state request.
	 * The raw chat messages then go to CloudMessageManager.filterNewMessages.
	 */
	public void handleNewMessages(List<ChatMessage> receiveChatMessage,
			String conversationId) {
		List<Message> msgs = new ArrayList<Message>();
		if (receiveChatMessage != null && receiveChatMessage.size() > 0) {
			for (ChatMessage chatMessage : receiveChatMessage) {
				Message msg = messageConverter.convert(chatMessage, null);
				if (msg != null) {
					msgs.add(msg);
				}
			}
		}
		// 收集@消息
		collectUnreadAtMessages(receiveChatMessage, baseContext,
				conversationId, accountId, true);
		CloudMessageManager
				.filterNewMessages(receiveChatMessage, baseContext,
						conversationId, accountId, false);

	}

	/**
	 * Returns the incoming messages that carry an @ flag and are not yet in the @-messages table,
	 * after saving them there. If nothing converts, it returns clms as it is, which is null for
	 * null input and empty when every item was dropped.
	 */
	public static List<Message> collectUnreadAtMessages(
			List<ChatMessage> chatMessage, Context context,
			String conversationId, String userId, boolean hasTest) {
		List<Message> clms = convertToMessages(chatMessage, context, userId,
				conversationId);
		if (clms != null && clms.size() > 0) {
			StringBuilder where = new StringBuilder();
			// values are bound as selection arguments
			List<String> whereArgs = new ArrayList<String>();
			// These converted copies are deduplicated by msgId plus conversationId. Each gets this
			// conversation and the received state before its key fields are read.
			for (int i = 0; i < clms.size(); i++) {
				long msgId = clms.get(i).getMsgId();
				String senderId = clms.get(i).getAuthorId();
				clms.get(i).setConversationId(conversationId);
				clms.get(i).setHasSend(YWMessageType.SendState.received);
				String sid = clms.get(i).getConversationId();
				if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(sid)
						|| msgId == 0) {
					continue;
				}
				// The WHERE clause is built only for messages with a sender, a conversation and a
				// non-zero msgId. The first condition added opens the clause and each later one is
				// joined with " or ".
				if (where.length() == 0) {
					where.append("msgId").append("=")
							.append(msgId).append(" and ")
							.append("conversationId")
							.append("=?")
							.append(" and ")
							.append("senderId").append("=?");
				} else {
					where.append(" or ").append("msgId")
							.append("=").append(msgId).append(" and ")
							.append("conversationId")
							.append("=?")
							.append(" and ")
							.append("senderId").append("=?");
				}
				whereArgs.add(sid);
				whereArgs.add(senderId);

			}

			// The map is built again from the raw list. Its key joins msgId, senderId and
			// conversation id as text; for example, 42, "u1" and "tribe9" give "42u1tribe9". The
			// same format is rebuilt from the cursor rows below.
			Map<String, Message> tempMsgMap = new LinkedHashMap<String, Message>(
					chatMessage.size());
			Iterator<ChatMessage> iterator = chatMessage.iterator();
			MessageConverter converter = new MessageConverter(context, userId);
			while (iterator.hasNext()) {
				ChatMessage msg = iterator.next();
				if (msg == null) {
					continue;
				}
				Message clm = converter.convert(msg, msg.getAuthorName());
				if (clm != null) {
					clm.setConversationId(conversationId);
					clm.setHasSend(YWMessageType.SendState.received);
					Long msgId = clm.getMsgId();
					String senderId = clm.getAuthorId();
					String sid = clm.getConversationId();
					tempMsgMap.put(msgId + senderId + sid, clm);
				}
			}

			Cursor cursor = null;
			try {
				// When no message qualified for the WHERE clause, the selection arguments are
				// passed as null instead of an empty array.
				cursor = DataBaseUtils.query2(context,
						DatabaseTables.AtMessagesContract.contentUri, userId, null,
						where.toString(), whereArgs.isEmpty() ? null
								: whereArgs.toArray(new String[whereArgs.size()]),
						null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						long msgId = cursor.getLong(cursor
								.getColumnIndex("msgId"));
						String senderId = cursor.getString(cursor
								.getColumnIndex("senderId"));
						String sid = cursor
								.getString(cursor
										.getColumnIndex("conversationId"));
						// A message whose key is already in the table drops out of the map. What
						// remains are @-messages that are new to this table.
						if (tempMsgMap.get(msgId + senderId + sid) != null) {
							tempMsgMap.remove(msgId + senderId + sid);
						}
						cursor.moveToNext();
					}
					cursor.close();
					cursor = null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			
			List<Message> msgList = new ArrayList<Message>();
			for(Map.Entry<String, Message> entry: tempMsgMap.entrySet()) {
				// Only entries with a positive @ flag are kept, so ordinary messages never reach
				// saveAtMessages.
				if(entry.getValue() != null && entry.getValue().getAtFlag() > 0) {
					msgList.add(entry.getValue());
				}
			}
			
			
			if(hasTest) {
				saveAtMessages(context, msgList, true, userId);
			} else {
				saveAtMessages(context, msgList, false, userId);
			}
			if(!hasTest) {
				//请求@消息的是否已读请求
				List<ChatMessage> unReadAtMsgs = new ArrayList<ChatMessage>();
				if(msgList.size() >0){
					// Message is a ChatMessage, so the list can be copied over directly. An empty
					// result still sends a read-state request with an empty list.
					unReadAtMsgs = new ArrayList<ChatMessage>(msgList);
				}
				// The tribe id is the conversation id with its leading "tribe" text removed;
				// "tribe123" gives 123. A non-numeric remainder throws NumberFormatException.
				// Request id 0 and a null callback mean that only the database update in
				// AtMsgReadCallback has an effect.
				checkAtMsgIsReallyRead2(unReadAtMsgs, Long.parseLong(conversationId.substring("tribe".length())),
						new AtMsgReadCallback(unReadAtMsgs, 0, null));
			}
			return msgList;
		}
		return clms;

	}

	
	/**
	 * Writes every message with a positive @ flag as a replace row, in a single batch call. Slots
	 * for messages that fail the check stay null inside the array that is passed on.
	 */
	private static void saveAtMessages(Context context, List<Message> chatMessage,
			boolean saveDbInsert, String userId) {
		ContentValues values[];
		int sizeOfValues = chatMessage.size();
		if (sizeOfValues > 0) {
			values = new ContentValues[sizeOfValues];
			for (int i = 0; i < sizeOfValues; i++) {
				Message msg = chatMessage.get(i);
				if(msg != null && msg.getAtFlag() > 0){
					msg.setCloud(true);
					values[i] = msg.getAtMsgContentValues();
					// The "_sqlReplace" marker asks DataBaseUtils to replace an existing row
					// instead of inserting a duplicate.
					values[i].put("_sqlReplace", true);
				}
			}
			DiagnosticLog.debug(TAG, "values length:" + values.length);
			DataBaseUtils.replaceValuesArray(context,
					DatabaseTables.AtMessagesContract.contentUri, userId, values);
		}
	}
	
	/**
	 * Updates one row per message, matched on msgId alone. readState is 1 when the message is
	 * marked read and 0 otherwise.
	 */
	private static void updateReadStates(final Context context,
			final String userId, final List<ChatMessage> atMsgList) {
		if (atMsgList == null || atMsgList.size() == 0)
			return;
		for (ChatMessage chatMessage : atMsgList) {
			final String selection = "msgId=?";
			final String[] selectionArgs = {
					String.valueOf(chatMessage.getMsgId()),
					};
			ContentValues values = new ContentValues();
			int readState = chatMessage.isAtMsgHasRead() ? 1 : 0;
			values.put("readState",readState);
			// The counts are copied only for MessageItem or Message instances. Any other
			// ChatMessage gets only readState written.
			if (chatMessage instanceof MessageItem) {
				MessageItem msgItem = (MessageItem) chatMessage;
				values.put("readCount",
						msgItem.getReadCount());
				values.put("unReadCount",
						msgItem.getUnreadCount());
			} else if (chatMessage instanceof Message) {
				Message msg = (Message) chatMessage;
				values.put("readCount",
						msg.getReadCount());
				values.put("unReadCount",
						msg.getUnreadCount());
			}
			
			DataBaseUtils.updateValue(context,
					DatabaseTables.AtMessagesContract.contentUri, userId, selection, selectionArgs, values);
		}
		
	}
	
	
	/**
	 * Applies a read-state response to the messages it was built with. requestId decides whether
	 * the result is still delivered, and resultCallback may be null.
	 */
	static class AtMsgReadCallback implements CallbackListener {
		private List<ChatMessage> messages;
		private int requestId = 0;
		private CallbackListener resultCallback;

		public AtMsgReadCallback(List<ChatMessage> messages, int requestId,
				CallbackListener resultCallback) {
			this.messages = messages;
			this.requestId = requestId;
			this.resultCallback = resultCallback;
		}

		/**
		 * For incoming messages (direction 1) the read flag is set, and for outgoing messages
		 * (direction 0) the read and unread counts are copied, all matched by uuid. A received
		 * message kept with direction 0 gets no "unread" from the server, and counts it 0. The database
		 * is updated before the stale-request check, so read states are saved even when the result
		 * is not delivered.
		 */
		@Override
		public void onSuccess(Object... result) {
			try {
				// The response is expected to look like
				// {"result":{"msgs":[{"uuid":..,"read":..,"unread":..}]}}. Missing "result" or
				// "msgs" leaves msgs null, so nothing is written.
				JSONObject jsonObject = new JSONObject(result[0].toString());
				JSONArray msgs = null;
				DiagnosticLog.debug(TAG, "result[0].toString():"+result[0].toString());
				if (jsonObject.has("result")) {
					JSONObject resultobj = jsonObject.getJSONObject("result");
					if (resultobj.has("msgs")) {
						msgs = resultobj.getJSONArray("msgs");
						// Every server entry is checked against every message, so the cost is
						// entries times messages. A message the server does not mention keeps its
						// earlier state.
						for (int i = 0; i < msgs.length(); i++) {
							JSONObject object = msgs.getJSONObject(i);
							for (ChatMessage chatMessage : messages) {
								if(chatMessage.getDirection() == 1){
									if(chatMessage.getMsgId() == object.getLong("uuid")){
										if (object.getInt("read") == 1) {
											chatMessage.setAtMsgHasRead(true);
										} else {
											chatMessage.setAtMsgHasRead(false);
										}
									}
								}
								if(chatMessage.getDirection() == 0){
									if(chatMessage.getMsgId() == object.getLong("uuid")){
										if (chatMessage instanceof MessageItem) {
											MessageItem msgItem = (MessageItem) chatMessage;
											msgItem.setReadCount(object
													.getInt("read"));
											msgItem.setUnreadCount(object
													.optInt("unread"));
										}
										if (chatMessage instanceof Message) {
											Message msg = (Message) chatMessage;
											msg.setReadCount(object
													.getInt("read"));
											msg.setUnreadCount(object
													.optInt("unread"));
										}
									}
								}
								
							}
						}
					}

				}
				// The database is written only when the server returned at least one entry.
				if(msgs!=null && msgs.length() > 0){
					TribeConversationPresenter.updateReadStates(appContext,userId, messages);
				}
				if (requestId != getRequestSeq()) {
					return;
				}
				// Delivery happens on the main looper, so callers may update UI in onSuccess.
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (resultCallback != null) {
							resultCallback.onSuccess(messages);
						}					
					}
				});
				
				
				DiagnosticLog.debug(TAG, "漫游消息成功回调执行:resultCallback.onSuccess(msgList)：");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(final int errorCode, final String errorMsg) {
			// A stale error is dropped like a stale success. Unlike onSuccess, nothing reaches the
			// database on this path.
			if (requestId != getRequestSeq()) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (resultCallback != null) {
						resultCallback.onError(errorCode, errorMsg);
					}
				}
			});
		}

	}

	/**
	 * Empty: this presenter does not send through this path.
	 */
	@Override
	public void sendMessage(String tips, Object imMsg, RoamingLoader loader,
			CallbackListener callback) {
	}

	@Override
	public void sendToRemote(CallbackListener localResult,
			RoamingLoader afterRemoteResult,
			final List<YWMessage> sameAs_messages, final boolean sameAs_isTribe,
			final String tips, final boolean sameAs_fetchLatestTribe,
			final boolean isTribeLatestChange,
			final boolean sameAs_timestampInMisc, final boolean hasCache) {
	}

	@Override
	public void fetchRemote(String userId, CallbackListener localResult) {

	}

	/**
	 * 获取数据库中的最后发送消息时间
	 */
	private long findLastSendTime() {
		// The floor is the current time in seconds minus 7 days. For example, at 1,000,000 s the
		// floor is 395,200.
		long lastTime = presenter.getServerTime() / 1000 - 7 * 24 * 60 * 60;
		Cursor cursor = null;
		try {

			// Reads sendTime from the @-messages row with the highest msgId, which is not always
			// the latest send time.
			cursor = DataBaseUtils.query2(baseContext,
					DatabaseTables.AtMessagesContract.contentUri, accountId, new String[] {
						"sendTime" }, null,
					null, "msgId desc limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				long time = cursor.getLong(cursor
						.getColumnIndex("sendTime"));
				// The later of the stored time and the floor wins. A stored 500,000 is kept, while
				// a stored 300,000 gives way to 395,200.
				if (time > lastTime) {
					lastTime = time;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return lastTime;
	}

	/**
	 * Converts chat messages without an author name and gives each this presenter's conversation
	 * id. Null items and items that fail to convert are dropped.
	 */
	private List<ChatMessage> convertMessageList(List<ChatMessage> messages) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		if (messages != null && messages.size() > 0) {
			for (ChatMessage chatMessage : messages) {
				if (chatMessage == null) {
					continue;
				}
				Message msg = messageConverter.convert(chatMessage, null);
				if (msg != null) {
					msg.setConversationId(super.conversationId);
					list.add(msg);
				}
			}
		}
		return list;
	}

	/**
	 * Always returns null; this presenter does no since-time loading.
	 */
	@Override
	protected List<Message> loadMessagesSince(long sin,
			List<Message> pendingResults, int size) {
		return null;
	}

	/**
	 * Holds the TimeoutAction armed most recently. run clears it, so a repeated run does nothing
	 * until postTimeout sets a new one.
	 */
	private class PendingTimeout implements Runnable {
		private TimeoutAction pendingTask;

		@Override
		public void run() {
			if (pendingTask != null) {
				pendingTask.onComplete();
			}
			pendingTask = null;
		}

		public void setPendingTask(TimeoutAction task) {
			pendingTask = task;
		}

	}

	/**
	 * Fires the local fallback only if no newer request started since it was armed. It bumps the
	 * sequence first, so the cloud callback still in flight is discarded.
	 */
	private class TimeoutAction implements CompletionListener {
		private int requestId = 0;
		private long startTime = 0;

		public TimeoutAction(int requestId, long startTime) {
			this.requestId = requestId;
			this.startTime = startTime;
		}

		@Override
		public void onComplete() {
			if (requestId != TribeConversationPresenter.this.getRequestSeq()) {
				return;
			}
			nextRequestSeq();
			if (ChannelConfig.debug) {
				DiagnosticLog.debug(TAG, "TimeOutAction");
			}
			// The task gets the newly bumped id, so deliverResult accepts its result unless yet
			// another request starts before it finishes.
			LoadMessagesTask task = new LoadMessagesTask(
					TribeConversationPresenter.this.getRequestSeq(),
					TimeoutAction.this.startTime);
			task.execute();
		}

	}

	/**
	 * Synchronized reads and increments of the shared counter keep the id comparisons consistent
	 * across the work, main and AsyncTask threads.
	 */
	private static synchronized int getRequestSeq() {
		return requestSeq;
	}

	private synchronized void nextRequestSeq() {
		requestSeq++;
	}

	/**
	 * The timeout fallback. It loads a local page in the background and delivers it through
	 * resultCallback on the UI thread.
	 */
	private class LoadMessagesTask extends AsyncTask<Void, Void, List<Message>> {
		private int requestId = 0;
		private long startTime = 0;

		public LoadMessagesTask(int requestId, long startTime) {
			this.requestId = requestId;
			this.startTime = startTime;
		}

		@Override
		protected List<Message> doInBackground(Void... arg0) {
			return queryInBackground(arg0);
		}

		protected List<Message> queryInBackground(final Void... params) {

			// A non-zero startTime sets lastQueryTime before the read. TimeoutAction passes the
			// value it was armed with, which the load methods set to 0.
			if (startTime != 0) {
				lastQueryTime = startTime;
			}
			List<Message> local = null;
			if (resultCallback == null) {
				return null;
			} else {
				local = loadLocalMessages(resultCallback, sourceMessages,
						pageSize);
				if (local != null && !local.isEmpty()) {
					// lastQueryTime moves to the time of the first message in the loaded page.
					lastQueryTime = local.get(0).getTime();
				}
			}
			return local;
		}

		protected void deliverResult(List<Message> result) {
			// A result is delivered only if no newer request started while loading. A null result
			// is dropped as well.
			if (requestId != TribeConversationPresenter.this.getRequestSeq()) {
				return;
			}
			if (result == null) {
				return;
			}
			if (resultCallback != null) {
				resultCallback.onSuccess(result);
			}
			// The sequence is bumped after delivery, so any cloud response for the same request
			// that arrives late is ignored.
			nextRequestSeq();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			deliverResult(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * All of its steps run on the main looper. Any pending timeout is removed before the new task
	 * is set, so at most one is ever pending, and it fires after 10 seconds.
	 */
	private void postTimeout(final boolean increaseRequestSeq,
			final TimeoutAction task) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mainHandler.removeCallbacks(timeoutTask);
				if (increaseRequestSeq) {
					nextRequestSeq();
				}
				timeoutTask.setPendingTask(task);
				mainHandler.postDelayed(timeoutTask, 10 * 1000);
			}
		});

	}

	/**
	 * Keeps the stored time from the token store when it is positive and past the cutoff.
	 * Otherwise it uses the server time in seconds minus 604800.
	 */
	private void initEarliestTime() {
		long loadEarliestTime = super.account.getTokenStore().getCloudGetQStatBTime();
		if (loadEarliestTime <= 0) {
			earliestTime = presenter.getServerTime() / 1000 - 7 * 24 * 60
					* 60;
		} else if (loadEarliestTime > presenter.getServerTime() - 7 * 24
				* 60 * 60) {
			earliestTime = loadEarliestTime;
		} else {
			earliestTime = presenter.getServerTime() / 1000 - 7 * 24 * 60
					* 60;
		}
	}

	private CallbackListener tribeCompletionListener;

	/**
	 * Asks for the read states of tribe tribeId's messages with the static account saved by the most
	 * recent constructor, and does nothing until one has been set. Each entry is sent as
	 * [normalized author id, msgId].
	 */
	public static void checkAtMsgIsReallyRead2(List<ChatMessage> unReadAtMsgs, long tribeId,
			final CallbackListener callback) {
		if (account == null || tribeId == 0) {
			return;
		}
		List<List<Object>> list = new ArrayList<List<Object>>();
		// Each entry is a two-element list of normalized author id and msgId. An empty input list
		// still sends a request with no entries.
		for (ChatMessage atMsg : unReadAtMsgs) {
			List<Object> temp = new ArrayList<Object>();
			temp.add(normalizeAuthorId(atMsg));
			temp.add(atMsg.getMsgId());
			list.add(temp);
		}
		DiagnosticLog.debug(TAG, "checkAtMsgIsReallyRead()---list:"+list.toString());
		ChannelClient.getInstance().checkReadState(account, callback, tribeId, list);
	}
	
	/**
	 * The current login id converted by ImUtils.toTaobaoUserId. queryReadStatus uses it as the
	 * user id and signing id.
	 */
	protected String getSessionKey() {
		String id = super.account.getLoginId();
		return ImUtils.toTaobaoUserId(id);
	}

	/**
	 * Ids starting with "iwangxin", "u" or "cntaobao" are returned as they are. An id with the app
	 * prefix goes through toTaobaoUserId, and any other id through toLongUserId. A null author id
	 * throws.
	 */
	private static String normalizeAuthorId(ChatMessage cm) {
		String sender = cm.getAuthorId();
		if (sender.startsWith("iwangxin")) {
			return sender;
		}
		if (sender.startsWith("u")) {
			return sender;
		}
		if (!cm.getAuthorId().startsWith("cntaobao")) {
			if (cm.getAuthorId().startsWith(ImUtils.getAppPrefix())) {
				sender = ImUtils.toTaobaoUserId(cm.getAuthorId());
			} else {
				sender = ImUtils.toLongUserId(cm.getAuthorId());
			}

		}
		return sender;
	}

	private static void saveMessages(Context context, String userId, List<Message> messages) {
		List<DbModel> msgDbModels = new ArrayList<DbModel>();
		for (Message clm : messages) {
			msgDbModels.add(clm);
		}
		DataBaseUtils.replaceModels(context, DatabaseTables.MessageContract.contentUri, userId, msgDbModels);
	}
	
	/**
	 * Returns null for null input. Otherwise it converts each message using its author name and
	 * removes duplicates by msgId plus conversation id, so a later duplicate replaces the earlier
	 * value but keeps the earlier position.
	 */
	private static List<Message> convertToMessages(List<ChatMessage> chatMessage,
			Context context, String userId, String conversationId) {
		if (chatMessage != null) {
			MessageConverter converter = new MessageConverter(context, userId);
			Map<String, Message> tempMsgMap = new LinkedHashMap<String, Message>(
					chatMessage.size());
			List<Message> messages = new ArrayList<Message>();
			for (ChatMessage msg : chatMessage) {
				if (msg == null) {
					continue;
				}
				Message clm = converter.convert(msg, msg.getAuthorName());
				if (clm != null) {
					clm.setConversationId(conversationId);
					tempMsgMap.put(clm.getMsgId()
							+ clm.getConversationId(), clm);
				}
			}
			for (Map.Entry<String, Message> entry : tempMsgMap.entrySet()) {
				messages.add(entry.getValue());
			}
			return messages;
		}
		return null;
	}

	/**
	 * Handles the response of one cloud range query. It captures the caller's listener, the
	 * request id and the range bounds, which are used for logging.
	 */
	private class TribeMessageCallback implements CallbackListener {

		private final CallbackListener callback;
		private int requestId = 0;
		private long startTime = 0;
		private long endTime = 0;

		private TribeMessageCallback(CallbackListener callback, int requestId,
				long startTime, long endTime) {
			this.callback = callback;
			this.requestId = requestId;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public void onSuccess(final Object... results) {
			// Elapsed time is measured against the presenter's startTime field and sent as a
			// statistics hit before any result is handled.
			long time = SystemClock.elapsedRealtime();
			long timeout = time - TribeConversationPresenter.this.startTime;
			StatisticsWrapper.sendCustomHit("Page_TribeChatAtMsgs", 65122,
					false, null, "1", String.valueOf(timeout), null);

			// A cloud answer cancels the pending timeout, even a stale one. The rest of the
			// handling moves to the work thread.
			mainHandler.removeCallbacks(timeoutTask);
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if (requestId != TribeConversationPresenter
							.getRequestSeq()) {
						return;
					}
					// A valid result has two parts, the message list and its conversation id. Any
					// other shape is reported to the caller as error code 0.
					if (results != null && results.length == 2) {
						List<ChatMessage> chatMsgs = (List<ChatMessage>) results[0];
						String curConversationId = (String) results[1];
						List<ChatMessage> messagesList = null;
						if (chatMsgs != null) {
							conversationId = curConversationId;
							handleNewMessages(chatMsgs, TribeConversationPresenter.super.conversationId);
							// With no pending page, the raw messages go straight into the
							// read-state request, and that request's callback delivers them.
							if (pendingMessages == null && !hasPendingPage) {
								checkAtMsgIsReallyRead2(chatMsgs, TribeConversationPresenter.super.tribeId,
										new AtMsgReadCallback(chatMsgs, requestId,callback));
							} else {
								hasPendingPage = false;
								messagesList = convertMessageList(chatMsgs);
								if (pendingMessages != null) {
									// The local page goes in front of the cloud results. For
									// example, 12 local and 8 cloud messages give 20, with the
									// local ones first.
									messagesList.addAll(0, pendingMessages);
								}
								pendingMessages = null;
								// An empty merge is delivered at once, because the read-state
								// request sends nothing back for an empty list.
								if (messagesList.size() == 0) {
									if (callback != null) {
										callback.onSuccess(messagesList);
									}
								}
								checkAtMsgIsReallyRead2(messagesList, TribeConversationPresenter.super.tribeId,
										new AtMsgReadCallback(messagesList, requestId,callback));
							}
						}
					} else {
						if (callback != null) {
							callback.onError(0, "漫游消息失败");
						}
						logRetCode(0, startTime, endTime);
					}
				}
			});

		}

		@Override
		public void onProgress(int i) {

		}

		@Override
		public void onError(final int retCode, String errorMsg) {
			long time = SystemClock.elapsedRealtime();
			long timeout = time - TribeConversationPresenter.this.startTime;
			// Cancels the timeout, so a failed cloud query does not fall back to local.
			mainHandler.removeCallbacks(timeoutTask);

			StatisticsWrapper.sendCustomHit("Page_TribeChat", 65122, true, null,
					"0", String.valueOf(timeout), null);

			// The caller always gets code 0, on the thread that reported the error. The real
			// retCode only reaches logRetCode on the work thread.
			if (callback != null) {
				callback.onError(0, "漫游消息失败");
			}
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					logRetCode(retCode, startTime, endTime);
				}
			});
		}
	}

	/**
	 * Writes the failure and its range to the debug log when debug is on. No return code changes
	 * anything else here.
	 */
	private synchronized void logRetCode(int retCode, long startTime,
			long endTime) {
		if (ChannelConfig.debug) {
			DiagnosticLog.debug(TAG, "漫游消息失败, retCode = " + retCode
					+ ", startTime = " + startTime + ", endTime = " + endTime);
		}
		if (retCode != 0) {
			switch (retCode) {
			default:
				break;
			}
		}
	}

	/**
	 * Empty: read states here are synced through checkAtMsgIsReallyRead2 instead.
	 */
	@Override
	public void syncReadState(boolean force, CallbackListener callback) {

	}

}
