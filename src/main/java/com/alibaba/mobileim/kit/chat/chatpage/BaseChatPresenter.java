/*
 * Drives a chat page by finding or creating a conversation from the host's Bundle extras, loading
 * its messages into a ChatView and adapter, and sending, resending and managing messages through
 * dialogs. The required order is: init() resolves the conversation and returns false (finishing
 * the activity) when none can be found; setAdapter() supplies the adapter; loadMessages() stores
 * the ChatView, attaches listeners and requests the first page. After that, loader, sender and
 * tribe callbacks update the shared messages list, adapter and ChatView, using mainHandler for UI
 * work. Image sends go through SendMessageCallback, which moves cached bitmaps to the uploaded
 * address and reports progress and results as local broadcasts.
 */
package com.alibaba.mobileim.kit.chat.chatpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.Constants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.AuthCheckListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationManager;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.MessageBuilder;
import com.alibaba.mobileim.conversation.MessageChangeListener;
import com.alibaba.mobileim.conversation.MessageSender;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.dispatch.Notifier;
import com.alibaba.mobileim.fundamental.widget.dialog.WxAlertDialogBuilder;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeService;
import com.alibaba.mobileim.kit.chat.view.ChatView;
import com.alibaba.mobileim.kit.chat.view.ChatViewCallback;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.kit.common.ContactListRefresher;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.lib.model.message.IMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.network.NetworkStateHolder;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.tcms.cache.BitmapCache;
import com.alibaba.mobileim.utility.DiskImageCache;
import com.alibaba.mobileim.utility.ImageUtil;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.utility.ToastUtils;
import com.alibaba.wxlib.log.LogDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页业务逻辑基类，负责：
 * <ol>
 *   <li>根据传入参数获取或创建会话</li>
 *   <li>载入会话中的消息</li>
 *   <li>发送、重发消息并处理发送结果</li>
 *   <li>弹出消息相关的对话框</li>
 * </ol>
 */
public abstract class BaseChatPresenter {

	/* Logger tag */
	private static final String LOG_TAG = "a";

	/**
	 * 上传进度广播
	 */
	public static final String ACTION_UPLOAD_PROGRESS = "com.alibaba.mobileim.progress";
	/**
	 * Int extra holding the progress value that SendMessageCallback.onProgress passes along with
	 * ACTION_UPLOAD_PROGRESS.
	 */
	public static final String EXTRA_UPLOAD_PROGRESS = "upload_progress";
	/**
	 * Carries imageBody.getContent() in both progress and result broadcasts, so receivers can
	 * match a broadcast to the image being shown.
	 */
	public static final String EXTRA_UPLOAD_URL = "upload_url";

	/**
	 * 上传结果广播
	 */
	public static final String EXTRA_UPLOAD_RESULT = "upload_result";
	/**
	 * Boolean EXTRA_UPLOAD_RESULT is true from onSuccess and false from onError; both broadcasts
	 * also carry the message id under EXTRA_UPLOAD_MSG_ID.
	 */
	public static final String ACTION_UPLOAD_RESULT = "com.alibaba.mobileim.upload.result";
	public static final String EXTRA_UPLOAD_MSG_ID = "upload_msg_id";

	/**
	 * 参数key
	 */
	public static final String EXTRA_CONVERSATION_ID = "conversationId";
	/**
	 * init reads this into nickName and uses it as the user id when no conversation id is given.
	 */
	public static final String EXTRA_USER_ID = "extraUserId";
	/**
	 * Read with getLong, so a missing extra gives 0; it is used for Tribe and HJTribe
	 * conversations.
	 */
	public static final String EXTRA_TRIBE_ID = "extraTribeId";
	/**
	 * Read with getInt (0 when absent); only a value above zero selects an EServiceContact
	 * conversation.
	 */
	public static final String EXTRA_GROUP_ID = "extraGroupId";
	/**
	 * When present with a user id, selects an app-user lookup or ContactFactory contact instead of
	 * a plain user id.
	 */
	public static final String EXTRA_APP_KEY = "extraAppKey";
	/**
	 * Int compared against YWConversationType values; a missing extra reads as 0.
	 */
	public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
	public static final String EXTRA_RECEIVER_ID = "receiverId";
	public static final String EXTRA_AT_MSG_ID = "atMsgId";

	public static final String EXTRA_ASYNC_RENDER_FRAGMENT = "async_render_fragment";
	public static final String EXTRA_CHANGE_TO_MAINACCOUNT = "extra_change_to_mainaccount";

	public static final int DEFAULT_REQUEST_CODE = 71;

	public static final int DEFAULT_RESULT_CODE = 99;

	/** 宿主Activity */
	protected Activity activity;

	/** 根View */
	protected View rootView;

	/** 宿主Activity传入的参数 */
	protected Bundle arguments;

	protected String sessionTitle;

	/** 会话id */
	protected volatile String conversationId = "";

	/**
	 * Taken from AccountManager in init; sendText uses it for relogin and setConnectionState for
	 * connection changes.
	 */
	protected Notifier messageManager;

	/**
	 * Found or created in init; if it is still null there, init finishes the activity and returns
	 * false.
	 */
	protected Conversation conversation;

	/**
	 * Conversation manager used for lookup, creation, markAsRead, deletion and removal; if it is
	 * null in init, no lookup happens.
	 */
	protected ConversationManager contactService;

	/**
	 * Set by loadMessages before any load starts; startLoadCheck, LoadMessagesCallback and the
	 * scroll calls write to it.
	 */
	protected ChatView chatView;

	/**
	 * Sdk中载入的消息
	 */
	protected List<YWMessage> messages;

	/**
	 * Returns the message count captured once in initConversation; later page loads and new
	 * messages do not change it.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * When true, new messages scroll to position messages.size() instead of calling
	 * scrollToBottom.
	 */
	private boolean showReadStatus;
	/**
	 * Set to true whenever init's lookup returns null, even if no creation branch then applies.
	 */
	private boolean conversationCreated;

	/**
	 * Snapshot of conversation.getMessageCount() taken in initConversation.
	 */
	private int totalCount;

	/**
	 * 每次聊天列表分页加载的消息条数
	 */
	private int pageSize;

	/**
	 * Fragment暴露给具体聊天Presenter的回调接口
	 */
	private ChatViewCallback viewCallback;
	/** 重新登录重试回调 */
	protected ReloginCallback reloginCallback = new ReloginCallback();
	/** 加载更多消息回调 */
	protected LoadMessagesCallback loadCallback = new LoadMessagesCallback();
	protected boolean loaded = false;
	protected List<YWMessage> pendingMessages;

	private AlertDialog alertDialog;

	/**
	 * Set to "Chat" in the constructor for every instance.
	 */
	protected String pageName;
	/**
	 * Bound to the main looper, so runnables posted from loader, sender or tribe callbacks run on
	 * the UI thread.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Cleared by startLoadCheck and set by LoadMessagesCallback.onSuccess; the posted loading
	 * check shows the spinner only if onSuccess has not run yet.
	 */
	private boolean loadFinished;

	// 由草稿生成的消息
	private Message draftMessage;

	/**
	 * Set by setDraft, reset by clearDraft, and read by sendDraft once a page has loaded.
	 */
	private String draftText;

	private int draftType;

	/**
	 * Starts as the EXTRA_USER_ID extra; onMessageReceived may fill it from the account id and
	 * strip the account prefix before matching @ mentions.
	 */
	public String nickName;

	/**
	 * Built on the first showKickDialog call and reused later, so later calls show the text given
	 * the first time.
	 */
	private Dialog kickDialog;
	/**
	 * Built once and reused; later calls only replace its message text.
	 */
	private AlertDialog errorDialog;

	/**
	 * Set by the first auth-check request so that only one prompt is posted until
	 * resendCheckcodeMsgs or resetCheckcodeFlag clears it.
	 */
	private boolean checkcodeRequested;

	/**
	 * Ids of messages that needed an auth check, collected by authCheckListener and resent by
	 * resendCheckcodeMsgs.
	 */
	protected List<Long> checkcodeMsgIds;

	/**
	 * Assigned in init; resendMessage checks it before any resend.
	 */
	private NetworkStateHolder networkMonitor;

	/**
	 * Only stores references; init must run next to read the extras and resolve the conversation.
	 */
	public BaseChatPresenter(final Activity act, final Bundle data, final View rootView,
			ChatViewCallback viewCallback) {
		checkcodeRequested = false;
		checkcodeMsgIds = new ArrayList<Long>();
		this.activity = act;
		this.rootView = rootView;
		this.arguments = data;
		this.viewCallback = viewCallback;
		this.pageName = "Chat";
		this.conversationCreated = false;
	}

	/**
	 * Resolution order: Tribe type looks up by tribe id; otherwise a conversation id is used
	 * first, then the user id combined with an app key, a positive group id, or neither. Returns
	 * false and finishes the activity when no conversation results.
	 */
	public boolean init() {
		// Bundle getters return 0 or null for missing keys, so an absent type matches no branch
		// unless a type value happens to be 0.
		int conversationType = arguments.getInt(EXTRA_CONVERSATION_TYPE);
		conversationId = arguments.getString(EXTRA_CONVERSATION_ID);
		nickName = arguments.getString(EXTRA_USER_ID);
		final long tribeId = arguments.getLong(EXTRA_TRIBE_ID);
		String appKey = arguments.getString(EXTRA_APP_KEY);
		int groupId = arguments.getInt(EXTRA_GROUP_ID);

		// 单聊或店铺会话既没有会话id也没有用户id时无法确定会话
		if ((conversationType == YWConversationType.P2P.getValue() || conversationType == YWConversationType.SHOP
				.getValue()) && TextUtils.isEmpty(conversationId) && TextUtils.isEmpty(nickName)) {
			// Resetting to "" keeps the field non-null after a failed init.
			conversationId = "";
			activity.finish();
			return false;
		}

		// Fetched only after the early exit, so a failed init never reads network state.
		networkMonitor = AppContext.getInstance().getNetworkState();

		// 通过会话id或会话类型和id获取会话
		contactService = AccountManager.getInstance().getConversationManager();
		// With no manager the lookup is skipped and conversation stays null, so the creation block
		// below runs.
		if (contactService != null) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				conversation = contactService.getTribeConversation(tribeId);
			} else {
				if (!TextUtils.isEmpty(conversationId)) {
					conversation = contactService.getConversationById(conversationId);
				} else if (!TextUtils.isEmpty(nickName)) {
					if (!TextUtils.isEmpty(appKey)) {
						conversation = contactService.getConversationByAppUser(nickName, appKey);
					} else if (groupId > 0) {
						EServiceContact eServiceContact;
						eServiceContact = new EServiceContact(nickName, groupId);
						conversation = contactService.getConversationCreator().createConversationByContact(eServiceContact);
					} else {
						conversation = contactService.getConversationByUserId(nickName);
					}
				}
			}
		}

		// 获取管理接口
		messageManager = AccountManager.getInstance().getNotifier();

		// The resource integer named aliwx_once_read_msg_size is looked up by name; it sets the
		// page size for the first load and for loadOlderMessages.
		pageSize = activity.getResources().getInteger(
				ResourceUtil.getIdentifier(activity, "integer", "aliwx_once_read_msg_size"));
		// 没获取到会话，根据会话类型和id创建会话
		if (conversation == null) {
			// An HJTribe id is built from the tribe id; for example, tribe id 123 gives
			// "tribe123".
			if (conversationType == YWConversationType.Tribe.getValue()) {
				conversation = contactService.getConversationCreator().createTribeConversation(tribeId);
			} else if (conversationType == YWConversationType.HJTribe.getValue()) {
				conversation = contactService.getConversationCreator().createConversation("tribe" + tribeId, YWConversationType.HJTribe);
			} else if (!TextUtils.isEmpty(nickName)) { // 根据外部传入的信息创建会话
				if (!TextUtils.isEmpty(appKey)) {
					ContactInfo contactInfo = ContactFactory.create(nickName, appKey);
					conversation = contactService.getConversationCreator().createConversationByContact(contactInfo);
				} else if (groupId > 0) {
					EServiceContact eServiceContact;
					eServiceContact = new EServiceContact(nickName, groupId);
					conversation = contactService.getConversationCreator().createConversationByContact(eServiceContact);
				} else {
					conversation = contactService.getConversationCreator().createConversationByUserId(nickName);
				}
			}

			// Marks the conversation as created, which isNewConversation reports later.
			conversationCreated = true;
		}

		// Tribe conversations also get a tribe refresh; HJTribe conversations only get the kick
		// listener, and only when one exists.
		if ((conversationType == YWConversationType.Tribe.getValue()) || (
				(conversationType == YWConversationType.HJTribe.getValue()) && (conversation != null))) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				final TribeService tribeManager = AccountManager.getInstance().getTribeManager();
				if (tribeManager != null) {

					// On error code 9 the page shows a fixed kick message, deletes the
					// conversation locally and quits the tribe; this is posted to mainHandler so
					// the dialog is built on the UI thread.
					tribeManager.refreshTribe(tribeId, new CallbackListener() {
						@Override
						public void onError(int code, String info) {
							if (code == 9) {
								mainHandler.post(new Runnable() {
									public void run() {
										showKickDialog("您已不在该群");
										contactService.deleteConversation(conversation);
										tribeManager.quitTribe(tribeId);

									}
								});
							}
						}

						@Override
						public void onProgress(int code) {

						}

						@Override
						public void onSuccess(Object... arg0) {

						}

					});
				}
			}
			// messageListener reacts only to onKicked, which opens the kick dialog.
			conversation.getMessageLoader().addMessageListener(messageListener);
		}

		if (conversation == null) {
			conversationId = "";
			activity.finish();
			return false;
		}
		// Replaces the extra with the conversation's own id, so setCurrentConversationId and draft
		// messages use the resolved id even when only a user id was passed.
		conversationId = conversation.getConversationId();

		return true;

	}

	/**
	 * 弹出被踢提示对话框，显示指定的信息。 用户点击按钮后，页面会关闭。
	 *
	 * @param msg
	 *            要显示的信息。
	 */
	public void showKickDialog(final String msg) {
		// Skips the dialog while the host is finishing, because showing it would need a live
		// window.
		if ((activity != null) && (!activity.isFinishing())) {
			// Created once; a later call with different text still shows the first message.
			if (kickDialog == null) {
				int iconId = ResourceUtil.getDrawableId("icon");
				int confirmId = ResourceUtil.getStringId("aliwx_confirm");
				kickDialog = new WxAlertDialogBuilder(activity).withIcon(iconId).withMessage(msg).withNegativeButton(confirmId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent();
								i.putExtra("kick", true);
								// -1 is Activity.RESULT_OK, and the "kick" extra tells the caller
								// the page closed because of a kick.
								activity.setResult(-1, i);
								activity.finish();
							}

						}).create();
			}
			kickDialog.show();
		}
	}

	/**
	 * 弹出错误提示框
	 */
	public void showErrorDialog(String msg) {
		if ((activity != null) && (!activity.isFinishing())) {
			// The first call builds the dialog; later calls reuse it and update only the message.
			if (errorDialog == null) {
				int iconId = ResourceUtil.getDrawableId("icon");
				int confirmId = ResourceUtil.getStringId("confirm");
				errorDialog = new WxAlertDialogBuilder(activity).withIcon(iconId).withMessage(msg).withPositiveButton(confirmId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).create();
			} else {
				errorDialog.setMessage(msg);
			}
			errorDialog.show();
		}
	}

	/**
	 * 注册会话监听并载入第一页消息
	 */
	protected void initConversation() {
		// Stays 0 when there is no conversation, which skips markAsRead and the contact list
		// refresh.
		int count = 0;
		if (conversation != null) {
			count = conversation.getMessageCount();
			totalCount = count;
			// Listeners are attached before the first page is requested, so updates that arrive
			// during the load still refresh the adapter.
			conversation.getMessageLoader().addMessageListener(messageChangeListener);
			conversation.getMessageSender().addAuthCheckListener(authCheckListener);
			// The returned list becomes the shared messages that position-based methods index into
			// and that LoadMessagesCallback sizes before and after each load.
			messages = conversation.getMessageLoader().loadMessages(pageSize, loadCallback);
		}
		// Registers this page as the current conversation; resetConversation sets it back to "".
		AccountManager.getInstance().setCurrentConversationId(conversationId);
		// Marking read and refreshing the contact list happen only when the conversation already
		// had messages.
		if (count > 0) {
			// 更新联系人
			contactService.markAsRead(conversation);
			//刷新联系人界面(当前聊天有消息时才刷新)
			ContactListRefresher.getInstance().refresh();
		}
	}



	/**
	 * 载入消息。
	 *
	 * @param chatView
	 *            展现消息界面。
	 * @return 载入的消息列表。
	 */
	public List<YWMessage> loadMessages(final ChatView chatView) {
		// chatView must be set before initConversation, because a load callback may call it.
		this.chatView = chatView;
		initConversation();
		// Runs after the load request, so a load that completes before the posted runnable runs
		// sets loadFinished and the spinner never appears.
		startLoadCheck();
		return messages;
	}


	/**
	 * 重发因checkcode未填写错误而未发送的消息
	 */
	public void resendCheckcodeMsgs() {
		// Each stored id is matched against the whole list; an id recorded twice is resent twice,
		// since the list is not deduplicated.
		for (long msgId : checkcodeMsgIds) {
			DiagnosticLog.debug(LOG_TAG, "resendCheckcodeMsgs：" + msgId);
			for (YWMessage msg : messages) {
				if (msg.getMsgId() == msgId) {
					resendMessage(msg);
				}
			}
		}
		// Cleared only after the loop, so a new auth-check request can prompt again.
		checkcodeMsgIds.clear();
		checkcodeRequested = false;
	}

	/**
	 * 重置填写checkcode标志
	 */
	public void resetCheckcodeFlag() {
		DiagnosticLog.debug(LOG_TAG, "resetCheckcodeFlag");
		checkcodeRequested = false;
		checkcodeMsgIds.clear();
		// Guarded because this may be called before setAdapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void notifyLoadFailed() {
		// Reached from a relogin error (any code but 60000) and from a load error with code 5.
		viewCallback.onLoadFailed();
	}


	/**
	 * Sends nothing directly: when isImmediateTrigAutoReply is false it asks for a relogin with
	 * autoText, and a successful relogin loads older messages.
	 */
	public void sendText(String autoText, boolean isImmediateTrigAutoReply) {
		if (!isImmediateTrigAutoReply) {
			messageManager.relogin(autoText, reloginCallback);
		}
	}

	/**
	 * Only isConnected is passed on, with no callback; isFetching has no effect here.
	 */
	public void setConnectionState(boolean isConnected, boolean isFetching) {
		messageManager.changeConnectionState(isConnected, null);

	}

	/**
	 * 开始加载检测
	 */
	protected void startLoadCheck() {
		// Reset before posting, so a completion from an earlier load cannot suppress this load's
		// spinner.
		loadFinished = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!loadFinished) {
					chatView.showLoading();
				}
			}
		});
	}

	/**
	 * 图片放大显示
	 *
	 */
	public void openImagePreview(int position, View view) {
		// Out-of-range positions and rows of any subtype other than 1 or 4 (the subtypes cast to
		// image bodies elsewhere) do nothing.
		if ((position >= 0) && (position < messages.size())) {
			YWMessage msg = messages.get(position);
			if (msg == null) {
				return;
			}
			switch (msg.getSubType()) {
			case 1:
			case 4:
				break;
			default:
				return;
			}
			// The right-side stub is tried first; if it is missing or GONE, the left stub is used
			// without checking its visibility, and the method returns if neither exists.
			View uploadView = view.findViewById(ResourceUtil.getIdentifier(activity, "id",
					"right_gif_stub"));
			if (uploadView == null || uploadView.getVisibility() == View.GONE) {
				uploadView = view.findViewById(ResourceUtil.getIdentifier(activity, "id",
						"left_gif_stub"));
				if (uploadView == null) {
					return;
				}
			}
			// The fragment is notified before ShowImageActivity starts with request code 24 and
			// the message as an extra.
			viewCallback.onPreviewImage();
			Intent intent = new Intent(activity, ShowImageActivity.class);
			intent.putExtra("fragmentType", "multiImageViewer");
			intent.putExtra("conversation_id",
					conversation.getConversationId());
			intent.putExtra("current_message",
					(Message) msg);
			activity.startActivityForResult(intent, 24);
		}
	}

	/**
	 * 加载消息
	 */
	public void loadOlderMessages() {
		// Shows the load-more state before the request; loadCallback's onProgress and onSuccess
		// later measure how many rows were added.
		chatView.onLoadMoreStarted();
		if(conversation!=null){
			conversation.getMessageLoader().loadMoreMessages(pageSize, loadCallback);
		}
	}

	/**
	 * 加载之前的消息
	 */
	public void loadMessagesBefore(int count){
		// Same as loadOlderMessages, but the caller chooses the count instead of pageSize.
		chatView.onLoadMoreStarted();
		if(conversation!=null){
			conversation.getMessageLoader().loadMoreMessages(count, loadCallback);
		}
	}

	/**
	 * 消息长按菜单
	 *
	 * @param position
	 *            消息在列表中的位置
	 */
	protected void showMessageMenu(final int position, String userid, View view) {
		// Options are matched back by label text, not index, so both copy entries (text and image)
		// share one handler that checks the subtype again.
		if ((position >= 0) && (position < messages.size())) {
			final YWMessage message = messages.get(position);
			if (message == null) {
				return;
			}
			List<String> optionList = new ArrayList<String>();
			// 删除
			optionList.add(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_del_message")));


			// 重发
			if ((message.getHasSend() == YWMessageType.SendState.init)
					&& TextUtils.equals(AccountManager.getInstance().getUserId(),message.getAuthorUserId())) {
				optionList.add(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_re_send")));
			}
			// 复制，如果是文本消息
			if ((message.getSubType() == 0)) {
				optionList.add(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_copy")));
			}
			// 复制，如果是图片消息,同时已经有缓存图片
			if (((message.getSubType() == 1) || (message.getSubType() == 4))
					&& (((YWImageMessageBody) message.getMessageBody()).getDownloadState() != null)
					&& (((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success)
					&& new File(MediaPaths.IMAGE_CACHE_DIR,
					ChannelUtil.toCacheFileName((((YWImageMessageBody) message.getMessageBody())
							.getOriContent()))).exists()

					) {
				optionList.add(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_copy")));
			}
			// 重新接收
			if (((message.getSubType() == 1) || (message.getSubType() == 2))
					&& (((YWFileMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail && !TextUtils.equals(AccountManager.getInstance().getUserId(),message.getAuthorUserId()))) {
				optionList.add(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_receiver_again")));
			}

			final String[] options = new String[optionList.size()];
			optionList.toArray(options);

			AlertDialog dialog = new WxAlertDialogBuilder(activity)
					.withTitle(userid)
					.withItems(options,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Guards against an index outside the options array before
									// comparing labels.
									if (which < options.length) {
										if (activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_del_message"))
												.equals(options[which])) {
											conversation.getMessageLoader().deleteMessage(message);
										} else if (activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_re_send"))
												.equals(options[which])) {
											resendMessage(message);
										} else if (activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_copy"))
												.equals(options[which])) {
											ClipboardManager clipboard = (ClipboardManager) activity
													.getSystemService(Context.CLIPBOARD_SERVICE);

											// The text copied is the body content; for image
											// subtypes the cache-directory path is copied instead.
											String copyUrl = message.getMessageBody().getContent();

											switch (message.getSubType()) {
												case 4:
												case 1:
													((YWImageMessageBody) message.getMessageBody()).getOriContent();
													break;
												default:
													break;
											}
											// Empty content ends the handler without touching the
											// clipboard.
											if (TextUtils.isEmpty(copyUrl)) {
												return;
											}

											if ((message.getSubType() == 1)
													|| (message.getSubType() == 4)
													) {
												// Content that already points into IMAGE_CACHE_DIR
												// is copied unchanged; otherwise the path is derived
												// from toCacheFileName(content) and copied whether
												// or not that file exists.
												if (copyUrl.startsWith(MediaPaths.IMAGE_CACHE_DIR)) {
													clipboard.setText(copyUrl);
													return;
												}

												String fileName = ChannelUtil.toCacheFileName(copyUrl);
												String localUrl = MediaPaths.IMAGE_CACHE_DIR + File.separator + fileName;

												File f = new File(localUrl);
												if (f.exists()) {
													clipboard.setText(localUrl);
													return;
												}
												// NullPointerException and IllegalStateException
												// from the clipboard are printed and ignored, so the
												// dialog handler does not crash.
												try {
													clipboard.setText(localUrl);
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												}
											} else {
												try {
													clipboard.setText(copyUrl);
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												}
											}
										} else if (activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_receiver_again")).equals(
												options[which])
												|| activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_reload_again")).equals(
												options[which])) {
											// Resets the download state to init for subtype 1
											// (image body) or 2 (audio body), then refreshes the
											// adapter so the row is redrawn from that state.
											if (message.getSubType() == 1) {
												((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
											} else if (message.getSubType() == 2) {
												((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
											}
											adapter.refresh();
										}
									}
								}
							}
					)
					.withNegativeButton(activity.getResources().getString(ResourceUtil.getIdentifier(activity, "string", "aliwx_cancel")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
		}
	}

	/**
	 * Clears the current conversation id in AccountManager, undoing initConversation and
	 * setCurrentConversation, and marks messages read if any exist.
	 */
	public void resetConversation() {
		AccountManager.getInstance().setCurrentConversationId("");
		//更新联系人
		int count = conversation != null ? conversation.getMessageCount() : 0;
		if (count > 0) {
			contactService.markAsRead(conversation);
		}
	}

	/**
	 * 显示清空聊天记录的对话框
	 */
	public void showClearHistoryDialog() {
		// Not cancelable; confirm deletes all messages through the loader when a conversation
		// exists and always shows the cleared toast.
		AlertDialog.Builder alertDialog = new WxAlertDialogBuilder(activity);
		alertDialog.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？").setCancelable(false)
				.setPositiveButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (conversation != null) {
							conversation.getMessageLoader().deleteAllMessages();
						}
						ToastUtils.showToast(activity.getResources().getString(
										ResourceUtil.getIdentifier(activity, "string", "aliwx_chatting_msg_cleared")), activity);
					}
				}).setNegativeButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * 显示重新接收数据的对话框
	 *
	 */
	public void showReloadDialog(final YWMessage message) {
		// Confirm resets the download state of subtype 1 or 2 messages and refreshes the adapter.
		AlertDialog.Builder alertDialog = new WxAlertDialogBuilder(activity);
		alertDialog.setTitle(ResourceUtil.getIdentifier(activity, "string", "aliwx_receiver_again")).setCancelable(false)
				.setNegativeButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (message.getSubType() == 1) {
							((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
						} else if (message.getSubType() == 2) {
							((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
						}
						adapter.refresh();
					}
				});
		AlertDialog alert = alertDialog.create();
		// The dialog was just created, so isShowing is false; in practice only the finishing check
		// can stop it.
		if ((!activity.isFinishing()) && (!alert.isShowing())) {
			alert.show();
		}
	}

	/**
	 * 显示是否重发消息对话框
	 *
	 */
	public void showResendDialog(final YWMessage message) {
		// Title is resend for messages in init or failed send state, re-sync for subtype 1 or 2
		// messages whose download failed, and otherwise empty.
		WxAlertDialogBuilder alertDialog = new WxAlertDialogBuilder(activity);
		if ((message != null)
				&& ((message.getHasSend() == YWMessageType.SendState.init) || (message.getHasSend() == YWMessageType.SendState.failed))) {
			alertDialog.withTitle(ResourceUtil.getIdentifier(activity, "string", "aliwx_re_send_msg"));
		} else {
			if (message.getSubType() == 1) {
				if (((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
					alertDialog.withTitle(ResourceUtil.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
				}
			} else if (message.getSubType() == 2) {
				if (((YWAudioMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
					alertDialog.withTitle(ResourceUtil.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
				}
			}
		}

		AlertDialog alert = alertDialog
				.withCancelable(false)
				.withNegativeButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.withPositiveButton(ResourceUtil.getIdentifier(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirm repeats the title's test: it resends unsent messages, or resets
						// a failed download and refreshes the adapter.
						if ((message != null)
								&& ((message.getHasSend() == YWMessageType.SendState.failed) || (message.getHasSend() == YWMessageType.SendState.init))) {
							resendMessage(message);
						} else {
							if (message.getSubType() == 1) {
								if (((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
									((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									adapter.refresh();
								}
							} else if (message.getSubType() == 2) {
								if (((YWAudioMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
									((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									adapter.refresh();
								}
							}
						}
					}
				}).create();
		if (!alert.isShowing()) {
			alert.show();
		}
	}

	/**
	 * Logs the send, picks a callback, records one duration event per known subtype, and sends
	 * with 2 * 60 (120) as the second argument.
	 */
	public void sendMessage(YWMessage message) {
		if (message != null && message.getMessageBody() != null) {
			LogDispatcher.info("im@msgsend", "[MsgSend-sendMsg]开始发送消息：" + message.getMessageBody().getContent());
			LogDispatcher.debug("im@msgsend", "[MsgSend-sendMsg]start send " + " message type " + message.getSubType());
		}
		CallbackListener sendListener;
		// Only subtype 1 gets the image callback that moves caches and broadcasts upload state;
		// subtype 4 and the others use the empty one.
		if (message.getSubType() == 1) {
			// The content before sending is kept as localPath; SendMessageCallback compares it
			// with the body's content later to detect the uploaded address.
			sendListener = new SendMessageCallback(((YWImageMessageBody) message.getMessageBody()).getContent(), message);
		} else {
			sendListener = new SendMessageCallback();
		}
		// Event names: subtype 0 SendMessage, 2 SendAudioMessage, 1 SendPicture, 4 SendGif, 67
		// SendAutoReply; other subtypes record nothing.
		if (message.getSubType() == 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("event", "SendMessage");
			StatisticsWrapper.commitDurationEvent(24227, "OpenIM", 0L, params, "Chat");
		} else if (message.getSubType() == 2) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("event", "SendAudioMessage");
			StatisticsWrapper.commitDurationEvent(24227, "OpenIM", 0L, params, "Chat");
		} else if (message.getSubType() == 1) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("event", "SendPicture");
			StatisticsWrapper.commitDurationEvent(24227, "OpenIM", 0L, params, "Chat");
		} else if (message.getSubType() == 4) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("event", "SendGif");
			StatisticsWrapper.commitDurationEvent(24227, "OpenIM", 0L, params, "Chat");
		} else if (message.getSubType() == 67) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("event", "SendAutoReply");
			StatisticsWrapper.commitDurationEvent(24227, "OpenIM", 0L, params, "Chat");
		}
		conversation.getMessageSender().sendMessage(message, 2 * 60L, sendListener);
	}

	public void sendPlainText(String text){
		// Builds a text message and sends it through sendMessage, which applies the usual
		// statistics and callback.
		sendMessage(MessageBuilder.createTextMessage(text));
	}


	/**
	 * 重新发送消息
	 *
	 */
	public void resendMessage(YWMessage message) {
		// Refuses to resend with a toast when there is no network, or when the login state is not
		// success.
		if (networkMonitor.isCommuNull()) {
			Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_net_null"),	Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (AccountManager.getInstance().getLoginState() == YWLoginState.success) {
			} else {
				Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "aliwx_server_unconnected"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The adapter is notified before the send starts.
		adapter.notifyDataSetChanged();
		sendMessage(message);
	}

	/**
	 * Must be called before loads or messages arrive: messageChangeListener and
	 * LoadMessagesCallback call adapter without a null check.
	 */
	public void setAdapter(ChatAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Removes all three listeners that init and initConversation attach to the loader and sender.
	 */
	public void registerListeners() {
		if (conversation != null) {
			conversation.getMessageLoader().removeMessageListener(messageChangeListener);
			conversation.getMessageSender().removeAuthCheckListener(authCheckListener);
			conversation.getMessageLoader().removeMessageListener(messageListener);
		}
	}

	public void setCurrentConversation() {
		AccountManager.getInstance().setCurrentConversationId(conversationId);
	}
	public void setShowReadStatus(boolean showReadStatus) {
		this.showReadStatus = showReadStatus;
	}

	public void removeConversation() {
		if (conversation != null) {
			contactService.removeConversation(conversation);
		}
	}

	/**
	 * Scrolls to messages.size() only when read status is shown; otherwise does nothing.
	 */
	public void refreshReadStatus() {
		if (showReadStatus) {
			chatView.scrollToPosition(messages.size());
		}
	}

	/**
	 * Stored until a page load finishes, when sendDraft turns it into a message.
	 */
	public void setDraft(String draftText, int draftType) {
		this.draftText = draftText;
		this.draftType = draftType;
	}

	/**
	 * Resets to "" and 0, so sendDraft's empty check skips it.
	 */
	public void clearDraft() {
		this.draftText = "";
		this.draftType = 0;
	}

	// 返回尚未以@消息发出的草稿消息
	private IMessage findUnsentMessage() {
		// Returns null with no draft, a draft of subtype 56, or an empty list; otherwise it checks
		// the newest sent subtype 9 message and returns null only if its content equals the
		// draft's.
		if (this.draftMessage == null)
			return null;
		if (this.draftMessage.getSubType() == 56)
			return null;
		if (this.messages.size() <= 0)
			return null;
		for (int i = this.messages.size() - 1; i >= 0; i--) {
			YWMessage msg = messages.get(i);
			if (msg.getSubType() == 9
					&& msg.getHasSend() == YWMessageType.SendState.sended) {

				if (msg.getMessageBody().getContent().equals(this.draftMessage.getContent()))
					return null;
				else
					return this.draftMessage;
			}
		}
		return this.draftMessage;
	}

	/**
	 * With no last message, the draft is sent and cleared. If the last message has the draft's
	 * type and text, it returns without sending or clearing; for example, draft "hi" of type 0
	 * after a sent "hi" of type 0 stays stored. Otherwise it is cleared, then sent with no
	 * callback.
	 */
	private void sendDraft() {
		if (!TextUtils.isEmpty(draftText)) {
			YWMessage lastMessage = conversation.getLastMessage();
			if (lastMessage == null) {
				draftMessage = MessageBuilder.createMessage(draftText, AccountManager.getInstance().getLongUserId(),
								conversationId, draftType,
								AccountManager.getInstance().getServerTime() / 1000);
				if (conversation != null) {
					conversation.getMessageSender().sendMessage(draftMessage, 2 * 60L, null);
				}
				clearDraft();
				return;
			}
			if (lastMessage.getSubType() == draftType
					&& lastMessage.getMessageBody().getContent().equals(draftText)) {
				return;
			}
			draftMessage = MessageBuilder.createMessage(draftText, AccountManager.getInstance().getLongUserId(),
									conversationId, draftType,
									AccountManager.getInstance().getServerTime() / 1000);
			clearDraft();
			if (conversation != null) {
				conversation.getMessageSender().sendMessage(draftMessage, 2 * 60L, null);
			}
		}
	}

	/**
	 * 表明会话是否为新创建的
	 *
	 */
	public boolean isNewConversation() {
		// True only when init found no existing conversation.
		return conversationCreated;
	}

	public boolean isShowReadStatus() {
		return showReadStatus;
	}

	protected ChatAdapter adapter;

	/**
	 * Only onKicked does anything, showing the kick dialog with the nick as its text.
	 */
	private ConversationPresenter.ConversationListener messageListener = new ConversationPresenter.ConversationListener() {

		@Override
		public void onMessageReceived() {
		}

		@Override
		public void onKicked(String nick) {
			showKickDialog(nick);
		}

		@Override
		public void onMessageUpdated() {
		}

		@Override
		public void onMessageChanged(byte cookie) {
		}

	};

	private MessageChangeListener messageChangeListener = new MessageChangeListener() {

		@Override
		public void onMessageUpdated() {
			// Redraws rows whose stored messages changed.
			adapter.refresh();
		}

		@Override
		public void onMessageReceived() {

			// 0 when the list is null or empty, which skips every last-message check below.
			final int msgCount = messages != null && messages.size() > 0 ? messages.size() : 0;
			if (msgCount > 0 && messages.get(msgCount - 1) != null) {
				ChatMessage chatMsg = (ChatMessage) messages.get(msgCount - 1);
				DiagnosticLog.debug(LOG_TAG,"msg:"+chatMsg.getSubType());
				// A last message of the tribe member-nick update type returns early: no refresh,
				// no read ack and no scroll.
				if (chatMsg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {//群名片更新消息不刷新界面
					return;
				}
			}
			adapter.refresh();

			// Read acks are sent only when the host is WxChattingActvity and in the foreground.
			if (activity instanceof WxChattingActvity && ((WxChattingActvity) activity).isForeground()) {
				DiagnosticLog.debug(LOG_TAG, "发送已读确认！");
				if (messages != null) {
					// Needs a Message with a positive at-flag in a TribeConversation.
					if (msgCount > 0 && messages.get(msgCount - 1) instanceof Message
							&& ((Message) messages.get(msgCount - 1)).getAtFlag() > 0
							&& conversation instanceof TribeConversation) {

						TribeConversation conversationPresenter = (TribeConversation) conversation;
						// An empty nickName is filled from the long user id with the account
						// prefix removed; for example, prefix "p" and long id "pbob" give "bob".
						if (TextUtils.isEmpty(nickName)) {
							nickName = AccountManager.getInstance().getLongUserId().substring(AccountManager.getInstance().getPrefix().length());

						}
						// Removes the prefix once so the @ text matches; "pbob" becomes "bob".
						if (nickName.startsWith(AccountManager.getInstance().getPrefix())) {//去掉userId的前缀
							nickName = nickName.substring(AccountManager.getInstance().getPrefix().length());
						}
						String content = ((Message) messages.get(msgCount - 1)).getContent();
						// Client type 2 acks only "@" plus the nick plus a space, or "@all "; with
						// nick "bob", "@bob hi" matches and "@bobby hi" does not. The ANDROID
						// client type acks any positive at-flag.
						if (ChannelConfig.getClientType() == 2) {
							//只处理@单人及all两种情况
							if (content.contains("@" + nickName + " ") || content.contains("@all "))
								conversation.sendAtMessageReadAck(messages.get(msgCount - 1), new CallbackListener() {

									@Override
									public void onSuccess(Object... arg0) {
									}

									@Override
									public void onProgress(int arg0) {
									}

									@Override
									public void onError(int arg0, String arg1) {
									}
								});
						} else if (ChannelConfig.getClientType() == Constants.ChannelConstants.ANDROID) {
							if (messages.get(msgCount - 1).getAtFlag() > 0)
								conversation.sendAtMessageReadAck(messages.get(msgCount - 1), new CallbackListener() {

									@Override
									public void onSuccess(Object... arg0) {
									}

									@Override
									public void onProgress(int arg0) {
									}

									@Override
									public void onError(int arg0, String arg1) {
									}
								});
						}
					}
				}

			}

			// Read-status mode scrolls to messages.size(); otherwise the view goes to the bottom.
			if (showReadStatus) {
				chatView.scrollToPosition(messages.size());
			} else {
				chatView.scrollToBottom();
			}
		}

		@Override
		public void onMessageChanged(byte cookie) {
		}

	};

	/**
	 * Every id is recorded, but only the first since the last reset posts a prompt to the UI
	 * thread; later ids wait for resendCheckcodeMsgs.
	 */
	private AuthCheckListener authCheckListener = new AuthCheckListener() {

		@Override
		public void onNeedAuthCheck(final long msgId, final String sessionId, final String authkey) {
			DiagnosticLog.debug(LOG_TAG,"onNeedAuthCheck msgId:" + msgId);
			checkcodeMsgIds.add(msgId);
			if (!checkcodeRequested) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						viewCallback.onNeedAuthCheck(msgId, sessionId, authkey);
					}

				});
				// Set right after posting, before the runnable runs, so a second request arriving
				// in between does not post again.
				checkcodeRequested = true;
			}
		}
	};

	/**
	 * 消息发送回调，图片消息发送后更新图片缓存并广播上传进度和结果
	 */
	protected class SendMessageCallback implements CallbackListener {

		/**
		 * The message and image body are set only by the two-argument constructor; without
		 * imageBody no broadcasts or cache moves happen.
		 */
		private YWMessage message;
		private String localPath;
		private YWImageMessageBody imageBody;

		protected SendMessageCallback(String localPath, YWMessage message) {
			this.localPath = localPath;
			this.message = message;
			imageBody = (YWImageMessageBody) message.getMessageBody();
		}

		protected SendMessageCallback() {
		}

		/**
		 * Leaves imageBody null, so this callback behaves like the empty one for uploads.
		 */
		protected SendMessageCallback(YWMessage message) {
			this.message = message;
		}

		// 把按原地址缓存的图片改为按上传后的地址缓存
		private void moveImageCache() {
			// The memory cache copies the bitmap from the local key to the new content key without
			// removing the old entry. The disk cache moves an entry only when a non-http local
			// path became an http address; if the plain key is missing, it moves the key with "r"
			// appended, for example localPath + "r" to content + "r".
			if (imageBody != null) {
				BitmapCache bitmapCache = BitmapCache.getInstance();
				if (bitmapCache != null) {
					Bitmap bitmap = bitmapCache.get(localPath);
					DiagnosticLog.debug(LOG_TAG, "get bitmapCache pre" + localPath);
					if (bitmap != null) {
						bitmapCache.put(imageBody.getContent(), bitmap);
						DiagnosticLog.debug(LOG_TAG, "get bitmapCache after" + imageBody.getContent());
					}
				}
				if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(imageBody.getContent())
						&& !localPath.equals(imageBody.getContent())
						&& !localPath.startsWith("http") && imageBody.getContent().startsWith("http")) {
					DiskImageCache diskCache = DiskImageCache.getInstance(AppContext.getApplication(),
							MediaPaths.IMAGE_CACHE_DIR);
					if (diskCache != null) {
						Bitmap bitmap = diskCache.get(localPath);
						if (bitmap != null) {
							String url = imageBody.getContent();
							diskCache.remove(localPath);
							diskCache.put(url, bitmap);
							if (ChannelConfig.DEBUG) {
								DiagnosticLog.debug(LOG_TAG + "@OriginalPic",
										" [leftRightTheSame] picSendThreadCached thumbnail pic update before! url = "
										+ localPath);
							}
							if (ChannelConfig.DEBUG) {
								DiagnosticLog.debug(LOG_TAG + "@OriginalPic",
										" [leftRightTheSame] picSendThreadCached thumbnail pic update after! url = "
										+ url);
							}
						} else {
							String oldKey = new StringBuilder(localPath).append("r").toString();
							Bitmap rightBitmap = diskCache.get(oldKey);
							if (rightBitmap != null) {
								String newKey = new StringBuilder(imageBody.getContent()).append("r").toString();
								diskCache.remove(oldKey);
								diskCache.put(newKey, rightBitmap);
								if (ChannelConfig.DEBUG) {
									DiagnosticLog.debug(LOG_TAG + "@OriginalPic",
											" [right] picSendThreadCached thumbnail pic update before! url = " + oldKey);
								}
								if (ChannelConfig.DEBUG) {
									DiagnosticLog.debug(LOG_TAG + "@OriginalPic",
											" [right] picSendThreadCached thumbnail pic update after! url = " + newKey);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Deletes the temporary original-resolution file of the image after a successful send.
		 */
		private void clearOriginalImage() {
			if (imageBody != null) {
				ImageUtil.clearTempImage(imageBody.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
			}
		}

		@Override
		public void onSuccess(Object... result) {
			LogDispatcher.info("im@msgsend", "发送消息成功！");
			LogDispatcher.debug("im@msgsend", "send message success！");
			if (result[0] instanceof Message) {
				DiagnosticLog.debug(LOG_TAG + "@tribe", "发送消息成功！");
				DiagnosticLog.debug(LOG_TAG + "@tribe",
						" message content = " + ((Message) result[0]).toString());
				DiagnosticLog.debug(LOG_TAG + "@tribe",
						"key info of message = atflag = " + ((Message) result[0]).getAtFlag() + " getDirection = "
						+ ((Message) result[0]).getDirection());
			}
			if (imageBody != null) {
				Intent intent = new Intent(ACTION_UPLOAD_RESULT);
				intent.putExtra(EXTRA_UPLOAD_URL, imageBody.getContent());
				intent.putExtra(EXTRA_UPLOAD_RESULT, true);
				intent.putExtra(EXTRA_UPLOAD_MSG_ID, message.getMsgId());
				LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
			}
			moveImageCache();
			clearOriginalImage();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int code, String info) {
			// Code -4 and other codes only change the log text; code 1003 with non-empty info also
			// shows an error dialog.
			if (code == -4) {
				LogDispatcher.info("im@msgsend", "发送消息失败,未能连接到服务器，请确认网络是否正常");
			} else {
				LogDispatcher.info("im@msgsend", "发送消息失败,错误码： " + code + " 错误信息：" + info);
			}
			if (code == 1003 && !TextUtils.isEmpty(info)) {
				showErrorDialog(info);
			}
			LogDispatcher.debug("im@msgsend", "send message fail！ code=" + code + " info=" + info);
			// Failure is broadcast only for image sends; for them, code 206 with info parses the
			// info as a message and sends it through the outer sendMessage.
			if (imageBody != null) {
				Intent intent = new Intent(ACTION_UPLOAD_RESULT);
				intent.putExtra(EXTRA_UPLOAD_URL, imageBody.getContent());
				intent.putExtra(EXTRA_UPLOAD_RESULT, false);
				intent.putExtra(EXTRA_UPLOAD_MSG_ID, message.getMsgId());
				LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
				if (code == 206 && !TextUtils.isEmpty(info)) {
					YWMessage parsedMessage = MessageBuilder.parseMessage(info);
					if (parsedMessage != null) {
						BaseChatPresenter.this.sendMessage(parsedMessage);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onProgress(int progress) {
			// Once the body content differs from localPath during upload, each progress step
			// repeats the cache move before broadcasting.
			if (imageBody != null && imageBody.getContent() != null && !imageBody.getContent().equals(localPath)
					&& !TextUtils.isEmpty(imageBody.getContent())) {
				moveImageCache();
			}
			if (imageBody != null) {
				Intent intent = new Intent(ACTION_UPLOAD_PROGRESS);
				intent.putExtra(EXTRA_UPLOAD_URL, imageBody.getContent());
				intent.putExtra(EXTRA_UPLOAD_PROGRESS, progress);
				intent.putExtra(EXTRA_UPLOAD_MSG_ID, message.getMsgId());
				LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Success loads older messages; an error with any code but 60000 shows the password toast and
	 * reports load failure, unless the activity is finishing.
	 */
	private class ReloginCallback implements CallbackListener {
		@Override
		public void onSuccess(Object... data) {
			loadOlderMessages();
		}

		@Override
		public void onError(int code, String info) {
			if ((!activity.isFinishing()) && (code != 60000)) {
				ToastUtils.showToast(ResourceUtil.getIdentifier(activity, "string",
						"aliwx_password_invalid"), activity);
				notifyLoadFailed();
			}
		}

		@Override
		public void onProgress(int step) {
		}
	}

	/**
	 * lastCount is recorded in onProgress, and onSuccess compares it with the new list size. For
	 * example, 20 rows before and 40 after means more may exist, and the selection goes to 40 - 20
	 * + 1 = 21; equal sizes set no more messages.
	 */
	private class LoadMessagesCallback implements CallbackListener {

		private boolean fetching = false;
		private int lastCount = 0;

		@Override
		public void onSuccess(Object... data) {
			if (lastCount == messages.size()) {
				chatView.setNoMoreMessages(true);
			} else {
				chatView.setNoMoreMessages(false);
			}
			loadFinished = true;
			if (fetching) {
				chatView.hideSyncProgress();
				fetching = false;
			}
			adapter.notifyDataSetChanged();
			chatView.setSelection(messages.size() - lastCount + 1);
			// After a 100 delay, a second post runs onMessagesLoaded and then sendDraft, so the
			// draft is sent only after the adapter has seen the loaded page.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.onMessagesLoaded();
							sendDraft();
						}
					});
				}
			},100);
			// Pull-to-refresh closes on success as on error.
			chatView.onRefreshComplete();
		}

		@Override
		public void onError(int code, String info) {
			// Only code 5 reports load failure to the fragment; other errors just close the
			// indicators.
			if ((!activity.isFinishing()) && (code == 5)) {
				notifyLoadFailed();
			}
			if (fetching) {
				chatView.hideSyncProgress();
				fetching = false;
			}
			chatView.onRefreshComplete();
		}

		@Override
		public void onProgress(int step) {
			// Taken on every progress step, so onSuccess compares against the last size reported
			// before completion.
			if (messages != null) {
				lastCount = messages.size();
			}
			// Step 50 marks a fetch from the server rather than from local storage; the
			// pull-to-refresh header is closed and a sync indicator shown until onSuccess or
			// onError clears the fetching flag. The rows local storage gave are in the list
			// already, so the adapter is told of them now: a layout before the server's page
			// would otherwise recycle the rows' views for messages of other view types.
			if (step == 50) {
				adapter.notifyDataSetChanged();
				chatView.onRefreshComplete();
				chatView.showSyncProgress();
				fetching = true;
			}
		}
	}

	/**
	 * Shows the conversation-top failure toast on error and ignores success and progress.
	 */
	protected CallbackListener topFailCallback = new CallbackListener() {
		@Override
		public void onSuccess(Object... data) {

		}

		@Override
		public void onError(int code, String info) {
			Toast.makeText(activity, activity.getResources().getString(
							ResourceUtil.getIdentifier(activity, "string", "aliwx_conversation_top_fail_tip")), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgress(int step) {

		}
	};

}
