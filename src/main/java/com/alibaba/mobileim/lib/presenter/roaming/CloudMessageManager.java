/*
 * Loads a conversation's history page by page, mixing rows already in the local message database
 * with spans fetched from the cloud for P2P, shop and tribe chats. Work runs on a private
 * HandlerThread (workHandler), and results for the RoamingLoader are posted to the main looper and
 * passed to loadMessages with a numeric result code. A shared requestId counter is bumped whenever
 * a request is superseded; the sync, context and state success paths, the timeout action and the
 * load task compare their snapshot with it before acting. syncDurations records which time spans
 * (in seconds) have been fetched and is persisted through RoamingTimeLine, so fetchNextPage can
 * serve covered spans from the database and sync only the gaps. A typical pass is
 * startLoadMessages, syncMessagesInRange, SyncCallback storing the page and widening the timeline,
 * then fetchNextPage reading that page locally, with a 10 second timeout that falls back to a
 * database LoadTask.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.IMConfig;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.itf.BaseRequestParams;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.cloud.itf.GetQStatParams;
import com.alibaba.mobileim.channel.cloud.a.CloudRequestSender;
import com.alibaba.mobileim.channel.constant.Constants;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.ConfigRepository;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.message.BaseMessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MessageConverter;
import com.alibaba.mobileim.utility.AppInitializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取云端消息的类。
 */
public class CloudMessageManager extends BaseMessagePresenter implements
        CloudMessageService {

    private static final String TAG = "f";
    /**
     * Selectors for loadLocalMessages and getLocalMessages: each picks which result codes
     * loadLocalMessages posts and whether getLocalMessages reuses the messageList cache.
     * fetchTypeSixth is only passed to getLocalMessages, from fetchNextPage.
     */
    private final int fetchTypeFirst = 2;
    private final int fetchTypeSecond = 3;
    private final int fetchTypeThird = 4;
    private final int fetchTypeFourth = 5;
    private final int fetchTypeFifth = 6;
    private final int fetchTypeSixth = 7;
    /**
     * Set on the worker by startLoadMessages; together with firstPullDone and hasGap it chooses
     * between codes 1, 26 and 40 before the first pull is done.
     */
    private boolean batchSuccess;
    /**
     * Mirrors isBatchProcessed from startLoadMessages; while false, getLocalMessages may bypass
     * the messageList cache and loadLocalMessages posts the first-pull codes.
     */
    private boolean firstPullDone;
    /**
     * Time of the head of the list given to startLoadMessages, or 0 when none; when non-zero,
     * getLocalMessages never queries from a later time.
     */
    private long newestMessageTime;
    /**
     * 拉取消息的起始时间，相当于游标。
     */
    private long offsetTime = 0;
    /**
     * Once true, fetchNextPage stops syncing and serves pages only from the database
     * (fetchTypeSecond). fixTimeLineHole, handleSyncError code 6 and StateCallback set it, and
     * nothing in this class sets it back to false.
     */
    private boolean timeLineHole = false;

    /**
     * Loader waiting for the current result. A non-null value marks a request in flight, so
     * registerCallback answers new ones with code 8 until a delivery or cancel clears it. It is
     * held weakly; once the loader is collected, results are dropped.
     */
    private WeakReference<RoamingLoader> notifyRef;
    /**
     * Listener handed to the loader with each result and installed on it through setListener;
     * cleared together with notifyRef.
     */
    private CallbackListener notifyCallback;
    /**
     * Boundary cache passed to queryLocalMessages: element 0 is a bare Message carrying only a
     * time, followed by already delivered messages with exactly that time (see
     * cacheMessagesAtTime).
     */
    private List<Message> messageList = new ArrayList<Message>();
    /**
     * One reusable timeout task; scheduleTimeout removes it before reposting, so at most one
     * timeout is pending on the main handler.
     */
    private TimeoutRunnable timeoutRunnable = new TimeoutRunnable();
    /**
     * Serial worker on which most state changes of a load run, in the order they were posted.
     */
    private Handler workHandler;
    private HandlerThread workThread = new HandlerThread("CloudMessageManager");
    private Handler mainHandler;
    /**
     * Time spans already fetched from the cloud for this conversation, in seconds; replaced by the
     * list saveTimeLine returns after each update.
     */
    private List<CloudSyncRequestTimeDuration> syncDurations;
    private RoamingTimeLine durationHelper;
    /**
     * Oldest time, in seconds, that the cloud is asked about; see initEarliestTime.
     */
    private long earliestTime;
    /**
     * Set by computeNextOffset; when true, getLocalMessages skips the cache before the first pull
     * and code 26 is posted instead of 1.
     */
    private boolean hasGap;
    private ConfigRepository settingsStore;
    /**
     * Generation counter read and bumped under this object's lock; a callback or task holding an
     * older value discards its result.
     */
    private int requestId = 0;
    private String p2pUserId;
    /**
     * elapsedRealtime at the most recent sync start; SyncCallback subtracts it for the reported
     * cost, so overlapping syncs measure from the latest start.
     */
    private long requestStartTime;
    /**
     * Set by loadContextMessages. When the timeout fires while timeoutPending is true, LoadTask
     * reports error 9 to timeoutCallback instead of loading, then clears the flag.
     */
    private CallbackListener timeoutCallback;
    private boolean timeoutPending;
    private long syncStartTime;
    /**
     * Persisted under CloudMessageAlwaysGetFromLocal; when true, startLoadMessages answers from
     * the database with fetchTypeFifth.
     */
    private boolean alwaysGetFromLocal = false;
    private int pageSize;
    /**
     * Parking slot for one result, where -1 means empty. postFinishMessages parks a result here
     * until the 500 ms runnable of registerCallback releases it; if nothing was parked, that
     * runnable stores 88 so later results go straight through.
     */
    private int pendingResultCode = -1;
    private List<Message> pendingMessages;
    /**
     * Cleared by handleSyncError code 4 and by result code 24, set by code 23; while false,
     * startLoadMessages answers only from the database.
     */
    private boolean cloudEnabled = true;
    /**
     * Copy of isOpenChatWindow; postFinishMessages can park a result only while it is true.
     */
    private boolean cloudRequested = false;
    /**
     * Server pagination key from the last sync reply, sent back with the next sync;
     * updateDurations clears it when a page comes back short.
     */
    private String nextKey = null;
    private boolean cloudRequestActive = false;
    private String cursorKey;
    private int requestType;
    private long syncTime;
    private MessageConverter messageConverter;
    /**
     * Time of the batch list head when the batch has not been processed yet, otherwise 0; several
     * branches restart the cursor there.
     */
    private long savedOffsetTime;
    private TribeConversationPresenter localCache;
    private TribeInfo tribeInfo;

    /**
     * Account-wide instance: checks it runs in the main process, starts the worker and reads the
     * local-only setting there; unlike the conversation constructor, it does not load
     * syncDurations.
     */
    public CloudMessageManager(Context context, TribePresenter tribePresenter) {
        super(context, tribePresenter);
        AppInitializer.assertMainProcess();
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        durationHelper = RoamingTimeLine.getInstance(account.getLoginId());
        messageConverter = new MessageConverter(context, tribePresenter.getUserId());
        settingsStore = presenter.getConfigStore();
        initEarliestTime();
        // Runs on the worker; until it has run, alwaysGetFromLocal stays false.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                // read settings, mIsAlwaysGetFromLocal
                alwaysGetFromLocal = settingsStore.getBooleanOr(baseContext,
                        "CloudMessageAlwaysGetFromLocal", false);
            }
        });
    }

    /**
     * Per-conversation instance: keeps the short peer id for P2P and shop chats, or the tribe id
     * for tribe chats, which syncMessagesInRange sends later.
     */
    public CloudMessageManager(String sessionId, Context context,
                               TribePresenter tribePresenter, YWConversationType conversationType,
                               long tribeId, String userId, int pageSize) {
        super(context, tribePresenter, sessionId, conversationType, tribeId);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        durationHelper = RoamingTimeLine.getInstance(account.getLoginId());
        messageConverter = new MessageConverter(context, tribePresenter.getUserId());

        if (this.conversationType == YWConversationType.P2P || this.conversationType == YWConversationType.SHOP) {
            p2pUserId = ImUtils.getShortUserId(userId);
        } else if (this.conversationType == YWConversationType.Tribe
                || this.conversationType == YWConversationType.HJTribe) {
            this.tribeId = tribeId;
        }

        this.pageSize = pageSize;
        settingsStore = presenter.getConfigStore();

        initEarliestTime();

        // Loads the persisted timeline and the setting on the worker; because the looper runs
        // posts in order, work posted to workHandler afterwards, such as the body of
        // startLoadMessages, sees the loaded syncDurations.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                syncDurations = durationHelper.loadTimeLine(conversationId, accountId, baseContext);
                // read settings, alwaysGetFromLocal
                alwaysGetFromLocal = settingsStore.getBooleanOr(baseContext,
                        "CloudMessageAlwaysGetFromLocal", false);
            }
        });

        localCache = new TribeConversationPresenter(context, tribePresenter,
                sessionId, conversationType, tribeId, pageSize);
    }

    /**
     * 注册本次拉取的通知对象和结果回调。
     *
     * @param callback 结果回调的接口
     */
    private boolean registerCallback(final CallbackListener callback,
                                     RoamingLoader notify, boolean isLoad) {
        // Without a conversation id nothing can be fetched: code 0 goes to whichever loader is
        // already registered, if any, and the caller gets false.
        if (TextUtils.isEmpty(conversationId)) {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "会话id为空，漫游失败！");
            }

            postFinishMessages(0, null);
            return false;
        }

        if (notify != null && callback != null) {
            // A loader is still waiting for an earlier request, so the newcomer's callback is
            // handed to that loader with code 8 and nothing new starts.
            if (notifyRef != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != notifyRef) {
                            RoamingLoader psn = notifyRef.get();
                            if (psn != null) {
                                DiagnosticLog.debug(TAG, "正在请求");
                                psn.loadMessages(conversationId,
                                        8,
                                        null, callback);
                            }
                        }
                    }
                });
                return false;
            }

            // A new request invalidates every callback still in flight from earlier ones, and
            // drops a result parked while no loader was registered (a password check's 0 or 20,
            // the 88 left by a code 9 that handleSyncError delivered itself).
            incrementRequestId();
            pendingResultCode = -1;
            notifyRef = new WeakReference<>(notify);
            notifyCallback = callback;
            DiagnosticLog.debug(TAG, "initManagerCallback, notify = " + notify
                    + ", mPNotify = " + notifyRef);
            // Installs the callback on the loader from the main thread; notifyRef and
            // notifyCallback are read when the runnable runs, not when it is posted.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != notifyRef) {
                        RoamingLoader psn = notifyRef.get();
                        if (psn != null) {
                            psn.setListener(notifyCallback);
                        }
                    }
                }
            });

            // Chat-window loads are held for at least 500 ms: a result posted before then is
            // parked by postFinishMessages and delivered here, and if none arrived, 88 is stored
            // so the next result passes straight through. For example, a local page ready at 120
            // ms reaches the loader at 500 ms, and one ready at 900 ms reaches it at 900 ms.
            if (isLoad) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingResultCode != -1) {
                            postFinishMessages(pendingResultCode,
                                    pendingMessages);
                        } else {
                            pendingResultCode = 88;
                        }
                    }
                }, 500);
            }
            return true;
        } else {
            // A missing loader or callback fails the call with code 0, sent with the new callback
            // to the previously registered loader, if any.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != notifyRef) {
                        RoamingLoader psn = notifyRef.get();
                        if (psn != null) {
                            DiagnosticLog.debug(TAG, "请求失败");
                            psn.loadMessages(conversationId,
                                    0,
                                    null, callback);
                        }
                    }
                }
            });
            return false;
        }
    }

    /**
     * Arms the 10 second timeout on the main thread and cancels any earlier one; when it fires,
     * TimeoutRunnable runs the action, which loads from the database only if its requestId is
     * still current.
     */
    private void scheduleTimeout(final boolean reset,
                                 final TimeoutAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(timeoutRunnable);
                if (reset) {
                    incrementRequestId();
                }

                timeoutRunnable.setAction(action);
                mainHandler.postDelayed(timeoutRunnable, 10000);
            }
        });
    }

    /**
     * 完成拉取消息动作。
     *
     * @param resultCode 拉取消息的结果码
     * @param result     拉取消息的列表。
     */
    private void postFinishMessages(final int resultCode,
                                    final List<Message> result) {
        // Codes 23 and 24 switch cloudEnabled at once on the calling thread, not inside the posted
        // runnable.
        if (resultCode == 23) {
            cloudEnabled = true;
        } else if (resultCode == 24) {
            cloudEnabled = false;
        }

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (ChannelConfig.debug) {
                    DiagnosticLog.debug(TAG, "获取漫游消息成功, resultCode = "
                            + resultCode);
                    if (result != null) {
                        DiagnosticLog.debug(TAG, "msgSize = " + result.size());
                    }
                }
                // Parking rule: while the 500 ms hold is open (pendingResultCode still -1) and the
                // load came from a chat window, the result is copied into pendingMessages instead
                // of being delivered. Code 21 is never parked. Only the first result is parked; a
                // later one finds pendingResultCode set and is delivered at once.
                if (pendingResultCode == -1
                        && resultCode != 21
                        && cloudRequested) {
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<Message>();
                    }
                    pendingMessages.clear();
                    if (result != null) {
                        pendingMessages.addAll(result);
                    }
                    pendingResultCode = resultCode;
                    return;
                }
                // Delivery: the loader gets the code and a copy of the list, or null when empty;
                // the pending timeout is cancelled and the per-request fields are cleared, which
                // lets registerCallback accept the next request. A collected loader leaves those
                // fields as they are.
                if (null != notifyRef) {
                    RoamingLoader psn = notifyRef.get();
                    if (psn != null) {
                        mainHandler.removeCallbacks(timeoutRunnable);
                        if (result == null || result.isEmpty()) {
                            psn.loadMessages(conversationId, resultCode, null,
                                    notifyCallback);
                        } else {
                            psn.loadMessages(conversationId, resultCode, new ArrayList<YWMessage>(
                                            result),
                                    notifyCallback);
                        }
                        pendingMessages = null;
                        pendingResultCode = -1;
                        notifyRef = null;
                        notifyCallback = null;
                        DiagnosticLog
                                .debug(TAG, "postFinishMessages, mPNotify = null");
                    }

                    // On the worker, the delivered messages that share the first message's time
                    // are remembered in messageList for the next queryLocalMessages call; this
                    // happens whenever notifyRef was set, even if its loader was collected.
                    workHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (result != null && !result.isEmpty()) {
                                cacheMessagesAtTime(result, result.get(0)
                                        .getTime());
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Records the span a sync just covered, where callers pass the newer bound as startTime. A
     * short page (null, or fewer than pageSize) records the whole requested span and clears
     * nextKey; a full page covers only down to its last message. For example, with pageSize 20 and
     * span 1000 to 500, 20 messages ending at 800 record 1000 to 800 and keep nextKey, while 7
     * messages record 1000 to 500. Overlaps are merged first, and the saved list replaces
     * syncDurations.
     */
    private void updateDurations(List<ChatMessage> msgList, long startTime,
                                 long endTime) {
        durationHelper.mergeOverlaps(syncDurations);
        if (msgList == null || msgList.size() < pageSize) {
            nextKey = null;
            durationHelper.insertDuration(syncDurations, startTime, endTime);
        } else {
            if (msgList != null) {
                durationHelper.insertDuration(syncDurations, startTime, Long
                        .valueOf(msgList.get(msgList.size() - 1).getTime()));
            }
        }
        syncDurations = durationHelper.saveTimeLine(conversationId, syncDurations, accountId,
                baseContext);
    }

    /**
     * Converts a server page to Messages marked read, then stores the ones not yet in the
     * database: P2P and shop through filterAndSaveMessages, tribes through filterNewMessages. The
     * returned list holds every converted message, including ones already stored; other
     * conversation types store nothing.
     */
    private List<ChatMessage> convertMessages(List<ChatMessage> msgList) {
        ArrayList<ChatMessage> resultList = new ArrayList<ChatMessage>();
        if (null != msgList && msgList.size() > 0) {
            for (ChatMessage chatMessage : msgList) {
                if (chatMessage != null) {
                    Message msg = messageConverter.convert(chatMessage,
                            chatMessage.getAuthorName());
                    if (msg != null) {
                        msg.setHasRead(YWMessageType.ReadState.read);
                        resultList.add(msg);
                    }
                }
            }
        }

        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.SHOP) {
            filterAndSaveMessages(resultList, baseContext,
                    conversationId, accountId, true, true);
        } else if (conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.HJTribe) {
            filterNewMessages(resultList, baseContext, conversationId,
                    accountId, true);
        }
        return resultList;
    }

    /**
     * 修复时间轴空洞
     *
     * @param endTime 空洞入口
     */
    private void fixTimeLineHole(long endTime) {

        // Asks the timeline for the gap that follows offsetTime.
        CloudSyncRequestTimeDuration duration = durationHelper.findGapAfter(syncDurations,
                offsetTime, false);
        DiagnosticLog.debug(TAG,
                "fixTimeLineHole, offsetTime = " + formatTime(offsetTime));
        DiagnosticLog.debug(TAG, "fixTimeLineHole, startTime = "
                + formatTime(duration.getStartTime()) + ", endTime = "
                + formatTime(duration.getEndTime()));
        DiagnosticLog.debug(TAG,
                "fixTimeLineHole, MONTH = " + formatTime(earliestTime));
        // A gap that starts before earliestTime lies outside the span the cloud is asked about;
        // the hole flag then makes fetchNextPage serve this page and later ones from the database.
        if (duration.getStartTime() < earliestTime) {
            timeLineHole = true;
            fetchNextPage(getRequestId());
        } else {
            // If the caller's endTime is newer than the start of the first recorded span, the span
            // between them is synced first.
            if (syncDurations != null && !syncDurations.isEmpty()
                    && endTime > syncDurations.get(0).getStartTime()) {
                syncMessagesInRange(endTime, syncDurations.get(0)
                        .getStartTime());
            } else if (duration.getEndTime() != -1) {
                syncMessagesInRange(duration.getStartTime(),
                        duration.getEndTime());
            } else {
                long et = duration.getStartTime() <= earliestTime ? (duration
                        .getStartTime() - 60 * 60 * 24 * 30) : earliestTime;
                syncMessagesInRange(duration.getStartTime(), et);
            }
        }
    }

    /**
     * Keeps messageList as a marker with time sendTime followed by the messages at sendTime. A
     * different sendTime resets the list, while the same sendTime appends, so messages sharing one
     * second across pages accumulate. For example, sendTime 100 and page times 100, 100, 105 add
     * two messages after the marker.
     */
    private synchronized void cacheMessagesAtTime(List<Message> msgList,
                                                  long sendTime) {
        if (messageList.isEmpty()) {
            messageList.add(0, new Message());
            messageList.get(0).setTime(sendTime);
        } else if (messageList.get(0).getTime() != sendTime) {
            messageList.clear();
            messageList.add(0, new Message());
            messageList.get(0).setTime(sendTime);
        }

        for (Message msg : msgList) {
            if (msg.getTime() == sendTime) {
                messageList.add(msg);
            }
        }
    }

    /**
     * earliestTime is the stored cloud start time, but never older than 30 days before the server
     * time in seconds; a stored value of 0 or less uses that floor. For example, server time
     * 1,000,000,000 gives a floor of 997,408,000, so a stored 998,000,000 is kept and a stored
     * 990,000,000 is replaced by the floor.
     */
    private void initEarliestTime() {
        long earliestTimeInSp = account.getTokenStore().getCloudGetQStatBTime();
        if (earliestTimeInSp <= 0) {
            earliestTime = presenter.getServerTime() / 1000 - 60 * 60 * 24 * 30;
        } else {
            if (earliestTimeInSp > presenter.getServerTime() / 1000 - 60 * 60 * 24
                    * 30) {
                earliestTime = earliestTimeInSp;
            } else {
                earliestTime = presenter.getServerTime() / 1000 - 60 * 60 * 24 * 30;
            }
        }
    }

    /**
     * Starts one cloud page from startTime back toward endTime with the current nextKey and
     * pageSize; the SyncCallback snapshots requestId so a superseded reply is ignored.
     * Conversation types other than P2P, shop and tribe send nothing.
     */
    private void syncMessagesInRange(long startTime, long endTime) {
        String start = formatTime(startTime);
        String end = formatTime(endTime);

        DiagnosticLog.debug(TAG + "@mList", "startTime:" + start
                + "   endTime:" + end);

        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.SHOP) {
            requestStartTime = SystemClock.elapsedRealtime();
            ChannelClient.getInstance().syncP2PMessages(account, p2pUserId, startTime, endTime,
                    pageSize, nextKey, true,
                    new SyncCallback(getRequestId(), startTime, endTime, true, false));
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "开始漫游单聊消息, userId = "
                        + p2pUserId + ", startTime =" + start + ", endTime = "
                        + end + ", msgCount = " + pageSize
                        + ", needVerify = true");
            }
        } else if (conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.HJTribe) {
            DiagnosticLog.info(TAG, "sync tribe msg");
            requestStartTime = SystemClock.elapsedRealtime();
            ChannelClient.getInstance().syncTribeMessages(account, tribeId, startTime, endTime,
                    pageSize, nextKey, true,
                    new SyncCallback(getRequestId(), startTime, endTime, false, false));
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "开始漫游群聊消息" + "tribeId = "
                        + tribeId + ", startTime =" + start + ", endTime = " + end
                        + ", msgCount = " + pageSize + ", needVerify = true");
            }
        }
    }

    /**
     * Maps a failed sync, state call or password call onto the loader. Nothing happens when no
     * loader is registered or it was collected. Runs under this object's lock, called from the
     * worker.
     */
    private synchronized void handleSyncError(final int retCode,
                                              final long startTime, final long endTime) {
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "漫游消息失败, retCode = " + retCode
                    + ", startTime = " + formatTime(startTime) + ", endTime = "
                    + formatTime(endTime));
        }
        if (notifyRef == null || notifyRef.get() == null) {
            if (notifyRef == null) {
                DiagnosticLog.debug(TAG, "mPNotify = null");
            } else {
                DiagnosticLog.debug(TAG, "mPNotify.get() = null");
            }
        } else {
            switch (retCode) {
                // Code 4 treats the cloud as off, supersedes the request and posts a database page
                // (codes 33 or 34), then code 10. Both pass through the main queue in that order,
                // so code 10 reaches the loader only if the local page was parked rather than
                // delivered, because delivery clears notifyRef.
                case 4:
                    mainHandler.removeCallbacks(timeoutRunnable);
                    incrementRequestId();
                    cloudEnabled = false;
                    loadLocalMessages(fetchTypeFifth);
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (notifyRef != null) {
                                RoamingLoader psn = notifyRef.get();
                                if (psn != null) {
                                    DiagnosticLog.debug(TAG,
                                            "漫游状态没有开启, 漫游消息失败");
                                    psn.loadMessages(conversationId,
                                            10,
                                            null, notifyCallback);
                                }
                            }
                        }
                    });
                    break;
                // Code 5 supersedes the request and sends code 9 to the loader; notifyRef is
                // cleared, but pendingResultCode is left as it is.
                case 5:
                    mainHandler.removeCallbacks(timeoutRunnable);
                    incrementRequestId();
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (null != notifyRef) {
                                RoamingLoader psn = notifyRef.get();
                                if (psn != null) {
                                    DiagnosticLog.debug(TAG,
                                            "当前请求的认证校验失效，需重新设置");
                                    psn.loadMessages(conversationId,
                                            9,
                                            null, notifyCallback);
                                }
                                notifyRef = null;
                            }
                        }
                    });
                    break;
                // Code 6 goes to the database through the hole flag; any other code serves a
                // database page with code 4.
                case 6:
                    timeLineHole = true;
                    fetchNextPage(getRequestId());
                    break;
                default:
                    loadLocalMessages(fetchTypeFirst);
                    break;
            }
        }
    }

    /**
     * 验证漫游密码
     */
    private void verifyCloudPassword(String password, final CallbackListener callback) {
        // The result lands in PasswordCallback, which posts code 20 or 0 and then calls the given
        // callback.
        ChannelClient.getInstance().verifyCloudPassword(account, password,
                new PasswordCallback(callback));
    }

    /**
     * Reads one database page from offsetTime and moves offsetTime to the first result's time
     * (unchanged on an empty page). It then posts the code chosen by fetchType and the pull state,
     * where a page with fewer than pageSize messages counts as the last one. For example, pageSize
     * 20 and 12 rows give 3 for fetchTypeSecond after the first pull, 19 for fetchTypeFourth and
     * 34 for fetchTypeFifth.
     */
    private void loadLocalMessages(int fetchType) {

        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "开始从本地漫游消息，type = " + fetchType);
        }
        List<Message> result = getLocalMessages(offsetTime, messageList,
                pageSize, fetchType);
        if (!result.isEmpty()) {
            offsetTime = result.get(0).getTime();
        }
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "mOffsetTime = " + offsetTime);
        }
        switch (fetchType) {
            // fetchTypeFirst, used only after a failed sync, posts 4 whatever the page size, and
            // fetchTypeThird always posts 17.
            case fetchTypeFirst:
                postFinishMessages(4, result);
                break;
            case fetchTypeSecond:
                if (firstPullDone) {
                    // 如果第一次下拉已经完成，则拉取消息时按照正常逻辑进行
                    if (result.size() < pageSize) {
                        postFinishMessages(3, result);
                    } else {
                        postFinishMessages(4, result);
                    }

                } else {
                    if (!batchSuccess) {
                        // 如果batch接口没有调用成功，则作为特殊情况单独标记
                        postFinishMessages(40,
                                result);
                    } else {
                        if (batchSuccess && hasGap) {
                            // 如果batch接口调用成功，并且存在向中间查消息的情况
                            postFinishMessages(26,
                                    result);
                        } else {
                            // 如果batch接口调用成功，并且可以从最后一条去重加入消息
                            postFinishMessages(1,
                                    result);
                        }
                    }
                }
                break;
            case fetchTypeThird:
                postFinishMessages(17, result);
                break;
            case fetchTypeFourth:
                // Before the first pull, the password path posts 28 whatever the page size.
                if (!firstPullDone) {
                    postFinishMessages(28,
                            result);
                } else {
                    if (result.size() < pageSize) {
                        postFinishMessages(19, result);
                    } else {
                        postFinishMessages(18, result);
                    }
                }
                break;
            case fetchTypeFifth:
                if (result.size() < pageSize) {
                    postFinishMessages(34,
                            result);
                } else {
                    postFinishMessages(33, result);
                }
                break;
            // fetchTypeSixth and unknown types post nothing.
            default:
                break;
        }
    }

    /**
     * Debug text for a time in seconds, in the device time zone, with unpadded fields joined as
     * year/month/day/hour:minute:second.
     */
    private String formatTime(long timeInSecond) {
        Date date = new Date(timeInSecond * 1000);
        return (date.getYear() + 1900) + "/" + (date.getMonth() + 1) + "/"
                + date.getDate() + "/" + date.getHours() + ":"
                + date.getMinutes() + ":" + date.getSeconds();
    }

    /**
     * Synchronized because the counter is read and bumped from the main thread, the worker and
     * network callback threads.
     */
    private synchronized int getRequestId() {
        return requestId;
    }

    private synchronized void incrementRequestId() {
        ++requestId;
    }

    /**
     * 将两组消息过滤后存储到本地数据库。
     * <br/>
     * 返回结果的key是会话id，value是过滤后的消息列表。
     *
     * @return 过滤后的消息列表
     */
    static Map<String, List<Message>> mergeLocalMessages(Context context,
                                                         Map<String, List<ChatMessage>> cloudMessages,
                                                         Map<String, List<ChatMessage>> messages, String userId) {
        // Filters each conversation's list from both maps against the database, which also inserts
        // the new ones, collects every kept message and inserts that collection once more at the
        // end. A conversation present in both maps ends up with the second map's list in the
        // result, while both lists go into the final insert.
        List<Message> allParsedMessages = new ArrayList<Message>();
        Map<String, List<Message>> result = new HashMap<String, List<Message>>();
        if (cloudMessages != null && !cloudMessages.isEmpty()) {
            Iterator<Map.Entry<String, List<ChatMessage>>> iterator = cloudMessages
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ChatMessage>> entry = iterator.next();
                List<Message> parsedMessages = filterAndSaveMessages(
                        entry.getValue(), context, entry.getKey(), userId,
                        true, false);

                if (parsedMessages != null) {
                    result.put(entry.getKey(), parsedMessages);

                } else {
                    result.put(entry.getKey(), new ArrayList<Message>());
                }

                if (parsedMessages != null && !parsedMessages.isEmpty()) {
                    allParsedMessages.addAll(parsedMessages);
                }
            }
        }

        if (messages != null && !messages.isEmpty()) {
            Iterator<Map.Entry<String, List<ChatMessage>>> iterator = messages
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ChatMessage>> entry = iterator.next();
                List<Message> parsedMessages = filterAndSaveMessages(
                        entry.getValue(), context, entry.getKey(), userId,
                        true, false);
                if (parsedMessages != null) {
                    result.put(entry.getKey(), parsedMessages);
                } else {
                    result.put(entry.getKey(), new ArrayList<Message>());
                }

                if (parsedMessages != null && !parsedMessages.isEmpty()) {
                    allParsedMessages.addAll(parsedMessages);
                }
            }
        }

        insertMessages(context, allParsedMessages, true, userId);
        return result;
    }

    /**
     * 过滤从网络端获取到的消息，去掉本地数据库中已有的消息，并存储其余的消息。
     */
    static List<Message> filterAndSaveMessages(List<ChatMessage> chatMessages,
                                               Context context, String cid, String userId,
                                               boolean receivedMessages, boolean overwriteReadState) {

        // Converts each message using the author name and collapses duplicates keyed by
        // messageId+authorId+cid; a null or empty input returns that empty list without a query.
        List<Message> messages = dedupSingleMessages(chatMessages, context, userId, cid);

        if (messages != null && messages.size() > 0) {
            // Builds one OR-ed query with one clause per message: messageId, sendId and
            // conversationId when the id is non-zero and author and cid are set, or time, sendId
            // and conversationId when the id is 0. Because SQL's AND binds tighter than OR, each
            // triple stays together. A message with an id but no author adds no clause.
            List<String> whereArgs = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            // generate where clause.
            for (int i = 0; i < messages.size(); i++) {
                long msgId = messages.get(i).getMsgId();
                String authorId = messages.get(i).getAuthorId();
                messages.get(i).setConversationId(cid);
                messages.get(i).setHasSend(YWMessageType.SendState.received);
                long time = messages.get(i).getTime();
                if (!TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(cid) && msgId != 0) {
                    if (i == 0) {
                        sb.append("messageId").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?").append("");
                        whereArgs.add(String.valueOf(msgId));
                        whereArgs.add(authorId);
                        whereArgs.add(cid);
                    } else {
                        sb.append(" or ").append("messageId").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                        whereArgs.add(String.valueOf(msgId));
                        whereArgs.add(authorId);
                        whereArgs.add(cid);
                    }
                } else if (msgId == 0) {
                    if (i == 0) {
                        sb.append("time").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                        whereArgs.add(String.valueOf(time));
                        whereArgs.add(authorId);
                        whereArgs.add(cid);
                    } else {
                        sb.append(" or ").append("time").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                        whereArgs.add(String.valueOf(time));
                        whereArgs.add(authorId);
                        whereArgs.add(cid);
                    }
                }
            }

            // A second conversion, keyed the same way but with getAuthorId as the author argument,
            // supplies the messages that are actually stored and returned; the deduplicated list
            // above only shapes the query.
            MessageConverter converter = new MessageConverter(context, userId);
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(
                    chatMessages.size());
            Iterator<ChatMessage> iterator = chatMessages.iterator();
            Message message = null;
            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if (chatMessage != null) {
                    message = converter.convert(chatMessage, chatMessage
                            .getAuthorId());
                    if (message != null) {
                        message.setConversationId(cid);
                        message.setHasSend(YWMessageType.SendState.received);
                        messageMap
                                .put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                    }
                }
            }

            Cursor cursor = null;
            try {
                cursor = DataBaseUtils.query2(context,
                        DatabaseTables.MessageContract.contentUri, userId, null,
                        sb.toString(), whereArgs.toArray(new String[whereArgs.size()]), null);
                // Each returned row removes its messageId+sendId+conversationId key, so a row
                // found by the time clause removes an entry only if its stored id matches too. The
                // remaining messages are new; they are written and returned in the order of their
                // first occurrence.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long msgId = cursor.getLong(cursor.getColumnIndex("messageId"));
                        String authorId = cursor.getString(cursor.getColumnIndex("sendId"));
                        String cvsID = cursor.getString(cursor.getColumnIndex("conversationId"));
                        if (messageMap.get(msgId + authorId + cvsID) != null) {
                            messageMap.remove(msgId + authorId + cvsID);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            List<Message> leftMessages = new ArrayList<Message>();
            Iterator<Map.Entry<String, Message>> iter = messageMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                leftMessages.add(iter.next().getValue());
            }
            insertMessages(context, leftMessages, receivedMessages, userId);
            return leftMessages;
        }

        return messages;
    }

    /**
     * Converts each non-null message and collapses entries with the same messageId+authorId+cid
     * key; LinkedHashMap keeps the first occurrence's position but the last one's value. A null
     * input yields an empty list, never null.
     */
    private static List<Message> dedupSingleMessages(List<ChatMessage> chatMessages,
                                                     Context context, String userId, String cid) {
        long t1 = System.currentTimeMillis();
        if (chatMessages != null) {
            MessageConverter converter = new MessageConverter(context, userId);
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(
                    chatMessages.size());
            List<Message> leftMessages = new ArrayList<Message>();
            Iterator<ChatMessage> iterator = chatMessages.iterator();
            Message message = null;
            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if (chatMessage != null) {
                    message = converter.convert(chatMessage, chatMessage
                            .getAuthorName());
                    if (message != null) {
                        message.setConversationId(cid);
                        messageMap
                                .put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                    }
                }
            }

            Iterator<Map.Entry<String, Message>> iter = messageMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                leftMessages.add(iter.next().getValue());
            }

            DiagnosticLog.verbose(TAG, "rmDupSingleMsgs, time = " + (System.currentTimeMillis() - t1));
            return leftMessages;
        }

        return new ArrayList<Message>();
    }

    /**
     * Flags each message as coming from the cloud and bulk-inserts their ContentValues, each with
     * the _sqlReplace flag added; an empty list writes nothing.
     */
    private static void insertMessages(Context context,
                                       List<Message> parsedMessages, boolean receivedMessages, String userId) {
        final int msgCount = parsedMessages.size();
        if (msgCount > 0) {
            ContentValues[] values = new ContentValues[msgCount];
            for (int i = 0; i < msgCount; ++i) {
                Message message = parsedMessages.get(i);
                if (message != null) {
                    message.setCloud(true);
                    values[i] = message.getContentValues();
                    values[i].put("_sqlReplace", true);
                }
            }

            DataBaseUtils.insertValues(context,
                    DatabaseTables.MessageContract.contentUri, userId, values);
        }
    }


    /**
     * Tribe counterpart of filterAndSaveMessages with the same query and key-based removal, except
     * that both conversions use the author name. When receivedMessages is true and any message
     * carries an at-flag, the list is first given to collectUnreadAtMessages.
     */
    public static List<Message> filterNewMessages(
            List<ChatMessage> chatMessages, Context context, String cid,
            String userId, boolean receivedMessages) {

        // The full chatMessages list is passed there, not only the at-flagged subset, together
        // with the inverted receivedMessages flag, which is false on this path.
        List<ChatMessage> atMessages = filterAtMessages(chatMessages);
        if (atMessages != null && atMessages.size() > 0 && receivedMessages) {
            TribeConversationPresenter.collectUnreadAtMessages(chatMessages,
                    context, cid, userId, !receivedMessages);
        }
        List<Message> messages = convertToMessages(chatMessages, context, userId, cid);

        // 返回消息列表中不在本地数据库中的消息
        if (messages != null && messages.size() > 0) {
            List<String> whereArgs = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            // generate where clause.
            for (int i = 0; i < messages.size(); i++) {
                long msgId = messages.get(i).getMsgId();
                String authorId = messages.get(i).getAuthorId();
                messages.get(i).setConversationId(cid);
                messages.get(i).setHasSend(YWMessageType.SendState.received);
                String cvsID = messages.get(i).getConversationId();
                long time = messages.get(i).getTime();
                DiagnosticLog.debug(TAG,
                        "msgContent = " + messages.get(i).getContent()
                                + ", msgId = " + msgId);
                // Here the query arguments go through String.valueOf, so a null author in the time
                // clause becomes the text null.
                if (!TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(cvsID) && msgId != 0) {
                    if (i == 0) {
                        sb.append("messageId").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                    } else {
                        sb.append(" or ").append("messageId").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                    }
                    whereArgs.add(String.valueOf(msgId));
                    whereArgs.add(String.valueOf(authorId));
                    whereArgs.add(String.valueOf(cvsID));
                } else if (msgId == 0) {
                    if (i == 0) {
                        sb.append("time").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                    } else {
                        sb.append(" or ").append("time").append("=?");
                        sb.append(" and ").append("sendId").append("=?");
                        sb.append(" and ").append("conversationId").append("=?");
                    }
                    whereArgs.add(String.valueOf(time));
                    whereArgs.add(String.valueOf(authorId));
                    whereArgs.add(String.valueOf(cvsID));
                }
            }

            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(
                    chatMessages.size());
            Iterator<ChatMessage> iterator = chatMessages.iterator();
            MessageConverter converter = new MessageConverter(context, userId);
            Message message = null;
            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if (chatMessage != null) {
                    message = converter.convert(chatMessage, chatMessage
                            .getAuthorName());
                    if (message != null) {
                        message.setConversationId(cid);
                        message.setHasSend(YWMessageType.SendState.received);
                        messageMap
                                .put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                    }
                }
            }

            Cursor cursor = null;
            try {
                cursor = DataBaseUtils.query2(context,
                        DatabaseTables.MessageContract.contentUri, userId, null,
                        sb.toString(), whereArgs.toArray(new String[whereArgs.size()]), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long msgId = cursor.getLong(cursor
                                .getColumnIndex("messageId"));
                        String authorId = cursor.getString(cursor
                                .getColumnIndex("sendId"));
                        String cvsID = cursor
                                .getString(cursor
                                        .getColumnIndex("conversationId"));
                        if (messageMap.get(msgId + authorId + cvsID) != null) {
                            messageMap.remove(msgId + authorId + cvsID);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            List<Message> leftMessages = new ArrayList<Message>();
            Iterator<Map.Entry<String, Message>> iter = messageMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                leftMessages.add(iter.next().getValue());
            }
            insertMessages(context, leftMessages, receivedMessages, userId);
            return leftMessages;
        }

        return messages;
    }

    /**
     * Same deduplication as dedupSingleMessages, except that a null input returns null.
     */
    private static List<Message> convertToMessages(
            List<ChatMessage> chatMessages, Context context, String userId,
            String cid) {
        if (chatMessages != null) {
            MessageConverter converter = new MessageConverter(context, userId);
            Map<String, Message> messageMap = new LinkedHashMap<String, Message>(
                    chatMessages.size());
            List<Message> leftMessages = new ArrayList<Message>();
            Iterator<ChatMessage> iterator = chatMessages.iterator();
            Message message = null;
            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if (chatMessage != null) {
                    message = converter.convert(chatMessage, chatMessage
                            .getAuthorName());
                    if (message != null) {
                        message.setConversationId(cid);
                        messageMap
                                .put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                    }
                }
            }

            Iterator<Map.Entry<String, Message>> iter = messageMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                leftMessages.add(iter.next().getValue());
            }
            return leftMessages;
        }

        return null;
    }

    /**
     * Supersedes any running load: cancels the timeout and bumps requestId, so late sync replies
     * and timeout actions are dropped. Null arguments end with code 0 for the registered loader.
     */
    public void checkPassword(String password, CallbackListener callback) {
        mainHandler.removeCallbacks(timeoutRunnable);
        incrementRequestId();

        if (password == null || callback == null) {
            postFinishMessages(0, null);
        } else {
            verifyCloudPassword(password, callback);
        }
    }

    /**
     * Same supersede step, then sets the cloud switch; StateCallback holds the new requestId, so
     * only the latest toggle acts on its reply.
     */
    public void toggleCloudFeature(boolean open, CallbackListener callback) {
        mainHandler.removeCallbacks(timeoutRunnable);
        incrementRequestId();

        if (null == callback) {
            postFinishMessages(0, null);
        } else {
            ChannelClient.getInstance().setCloudState(account,
                    new StateCallback(callback, getRequestId()), open);

        }

    }

    /**
     * Start for loads not opened from a chat window: the cursor moves to server time in seconds,
     * the cache is emptied and a first page is read from the database with 0 as the offset
     * argument.
     */
    private void loadFirstPage(final int timeoutRequestId) {
        offsetTime = presenter.getServerTime() / 1000;
        messageList.clear();
        List<Message> messages = queryLocalMessages(0,
                messageList, pageSize);
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "开始从本地获取漫游消息！");
        }

        // For a Tribe (not HJTribe) with a non-empty local page, the tribe id is parsed from the
        // text after the tribe prefix of conversationId, so tribe123 gives 123. A CHATTING_TRIBE
        // then syncs from now back to the last local message instead of answering, and the reply
        // flows through SyncCallback into fetchNextPage.
        if (conversationType == YWConversationType.Tribe && messages != null
                && messages.size() > 0) {
            long lTribeID = Long.parseLong(conversationId.substring("tribe"
                    .length()));
            tribeInfo = presenter.getTribeManager().getTribe(lTribeID);
            if (tribeInfo != null && tribeInfo.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                syncMessagesInRange(presenter.getServerTime() / 1000, messages
                        .get(messages.size() - 1).getTime());
                return;
            }
        }
        // Otherwise the local page is posted with code 16.
        postFinishMessages(16, messages);
    }


    /**
     * 启动漫游
     */
    public void startLoadMessages(final CallbackListener callback,
                                  RoamingLoader notify, final List<YWMessage> list,
                                  final boolean batchSuccess, final String unReadMessage,
                                  final boolean tPasswordCertification,
                                  final boolean isOpenChatWindow, final boolean isBatchProcessed,
                                  final boolean batchHasGap) {

        // registerCallback refuses while a request is in flight or when arguments are missing; the
        // caller's callback then also gets onError with code 0.
        if (!registerCallback(callback, notify, isOpenChatWindow)) {
            if (callback != null) {
                callback.onError(0, "initManagerCallback return false");
            }
            return;
        }

        // The head of the given list is the newest message already shown; when non-zero,
        // getLocalMessages never reads from later than it.
        if (list != null && list.size() > 0) {
            newestMessageTime = list.get(0).getTime();
        } else {
            newestMessageTime = 0;
        }
        // All state setup and the choice of branch run on the worker, after the timeline load the
        // constructor queued.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                CloudMessageManager.this.batchSuccess = batchSuccess;
                CloudMessageManager.this.firstPullDone = isBatchProcessed;
                cloudRequested = isOpenChatWindow;
                hasGap = false;
                long time = 0;
                savedOffsetTime = 0;
                // savedOffsetTime comes from the list only while the batch is unprocessed; the
                // branches below restart the cursor there.
                if (!isBatchProcessed && list != null) {
                    if (!list.isEmpty()) {
                        savedOffsetTime = list.get(0).getTime();
                        time = savedOffsetTime;
                    }
                }
                // Chat-window loads arm the 10 s timeout first; its action carries
                // savedOffsetTime, or 0, as the start time for LoadTask.
                if (isOpenChatWindow) {
                    scheduleTimeout(false, new TimeoutAction(getRequestId(),
                            time));
                    // Branch order: local-only config (code 17), cloud off or always local (33 or
                    // 34), password required (28, 19 or 18), batch already processed (normal
                    // paging), batch with a gap (sync from now to earliestTime), and otherwise a
                    // cursor computed from the batch before paging.
                    if (IMConfig.getInstance().isLocalOnly()) {
                        if (!isBatchProcessed) {
                            offsetTime = savedOffsetTime;
                        }
                        loadLocalMessages(fetchTypeThird);
                    } else if (!cloudEnabled || alwaysGetFromLocal) {
                        // 如果云端没有打开，或者一直是从本地获取，就走独立的逻辑
                        if (!isBatchProcessed) {
                            offsetTime = savedOffsetTime;
                        }
                        loadLocalMessages(fetchTypeFifth);
                    } else {
                        if (tPasswordCertification) {
                            if (!isBatchProcessed) {
                                offsetTime = savedOffsetTime;
                            }
                            loadLocalMessages(fetchTypeFourth);
                        } else if (isBatchProcessed) {
                            DiagnosticLog
                                    .debug(TAG,
                                            "mIsBatchSuccess = "
                                                    + CloudMessageManager.this.batchSuccess
                                                    + "第一次下拉成功完成，开始走正常的云端化消息收取逻辑");
                            fetchNextPage(getRequestId());
                        } else {
                            if (batchHasGap) {
                                offsetTime = presenter.getServerTime() / 1000;
                                CloudMessageManager.this.syncMessagesInRange(
                                        offsetTime, earliestTime);
                            } else {
                                DiagnosticLog
                                        .debug(TAG,
                                                "mIsBatchSuccess = "
                                                        + CloudMessageManager.this.batchSuccess
                                                        + "没有开始第一次下拉 || 第一次下拉没成功，设定OffsetTime");
                                // gapAfterFirst supplies the gap after the first recorded span;
                                // computeNextOffset compares its end with the batch times and sets
                                // hasGap.
                                CloudSyncRequestTimeDuration duration = CloudMessageManager.this.durationHelper
                                        .gapAfterFirst(CloudMessageManager.this.syncDurations);
                                offsetTime = computeNextOffset(
                                        list == null ? null : new ArrayList<YWMessage>(list), duration);
                                DiagnosticLog.debug(TAG, "mNextKey = "
                                        + CloudMessageManager.this.nextKey
                                        + ", mOffsetTime = "
                                        + formatTime(offsetTime));
                                fetchNextPage(getRequestId());
                            }
                        }
                    }
                } else {
                    DiagnosticLog
                            .debug(TAG,
                                    "mIsBatchSuccess = "
                                            + CloudMessageManager.this.batchSuccess
                                            + "打开聊天窗口，开始从本地获取漫游消息");
                    // Without a chat window, loadFirstPage answers from the database with code 16
                    // or syncs a chatting tribe.
                    loadFirstPage(getRequestId());
                }
            }
        });
    }

    /**
     * 获取下一个页面（下拉消息）
     */
    private void fetchNextPage(final int timeoutRequestId) {
        if (ChannelConfig.debug) {
            DiagnosticLog
                    .debug(TAG, "漫游开启时间：" + formatTime(account.getTokenStore().getCloudGetQStatBTime()));
        }

        // The hole flag overrides everything, so pages come only from the database with
        // fetchTypeSecond.
        if (timeLineHole) {
            loadLocalMessages(fetchTypeSecond);
            DiagnosticLog.debug(TAG, "超出服务器缓存时间，开始从本地获取消息");
            return;
        }

        // With no recorded span yet, sync runs from offsetTime (server time if unset) down to
        // earliestTime.
        if (syncDurations.isEmpty()) {
            if (offsetTime == 0) {
                offsetTime = presenter.getServerTime() / 1000;
            }
            syncMessagesInRange(offsetTime, earliestTime);
        } else {
            // Reads locally first. The page is served only when durationHelper.hasDurationWithin
            // confirms a recorded span for offsetTime to the first message's time and the page is
            // full; otherwise fixTimeLineHole fetches the missing span, and its SyncCallback
            // re-enters here. For example, pageSize 20, offsetTime 1000 and 20 confirmed rows
            // starting at 900 are served, and offsetTime becomes 900.
            List<Message> messages = getLocalMessages(offsetTime, messageList,
                    pageSize, fetchTypeSixth);
            if (!messages.isEmpty()) {
                long lastReadTime = messages.get(0).getTime();
                boolean isHit = durationHelper.hasDurationWithin(syncDurations, offsetTime,
                        lastReadTime);
                if (isHit && messages.size() >= pageSize) {
                    offsetTime = messages.get(0).getTime();
                    // Codes: 1 after the first pull; before it, 40 if the batch failed, 26 with a
                    // gap and 1 otherwise.
                    if (firstPullDone) {
                        if (ChannelConfig.debug) {
                            DiagnosticLog.debug(TAG, "第一次下拉已经完成过了，走正常的漫游逻辑！");
                        }

                        postFinishMessages(1, messages);
                    } else {
                        if (!batchSuccess) {
                            if (ChannelConfig.debug) {
                                DiagnosticLog.debug(TAG,
                                        "用户第一次下拉，并且batch接口没有调用成功！");
                            }
                            postFinishMessages(
                                    40, messages);
                        } else {
                            if (batchSuccess && hasGap) {
                                if (ChannelConfig.debug) {
                                    DiagnosticLog
                                            .debug(TAG,
                                                    "用户第一次下拉，并且batch接口成功，并且存在向中间查消息的情况！");
                                }
                                postFinishMessages(
                                        26, messages);
                            } else {
                                if (ChannelConfig.debug) {
                                    DiagnosticLog
                                            .debug(TAG,
                                                    "用户第一次下拉，并且batch接口成功，从最后一条去重加入消息！");
                                }
                                postFinishMessages(
                                        1,
                                        messages);
                            }
                        }
                    }
                } else {
                    fixTimeLineHole(offsetTime);
                }
            } else {
                // An empty local read uses the start of the last recorded span as the hole entry.
                CloudSyncRequestTimeDuration duration = syncDurations.get(syncDurations.size() - 1);
                fixTimeLineHole(duration.getStartTime());
            }
        }
    }

    /**
     * Chooses where paging resumes after an unprocessed batch, from the batch times and the end
     * (step) of the first gap. An empty list or a failed batch keeps offsetTime and leaves hasGap
     * as startLoadMessages reset it.
     */
    private long computeNextOffset(ArrayList<YWMessage> list,
                                   CloudSyncRequestTimeDuration duration) {
        if (list == null || list.isEmpty() || !batchSuccess) {
            return offsetTime;
        }

        long startTime = list.get(list.size() - 1).getTime();
        long endTime = list.get(0).getTime();

        long returnTime = 0;
        long step = duration.getEndTime();

        // A step at or after the last element's time sets hasGap and keeps offsetTime, as with
        // times 500, 450, 400 and step 420; with step 300 instead, the first element (500) is
        // returned and hasGap is cleared.
        if (step >= startTime) {
            hasGap = true;
            returnTime = offsetTime;
        } else {
            if (endTime >= step) {
                hasGap = false;
                returnTime = endTime;
            } else {
                // 找到与step相等或在其之后最近的消息时间
                long interval = Long.MAX_VALUE;
                // For example, times 300, 350, 320 and step 310 give 320; if no time is at or
                // above step, 0 is returned.
                for (YWMessage message : list) {
                    long tempInt = message.getTime() - step;
                    if (tempInt == 0) {
                        returnTime = message.getTime();
                        break;
                    } else if (tempInt > 0 && tempInt < interval) {
                        interval = tempInt;
                        returnTime = message.getTime();
                    }
                }

                hasGap = true;
            }
        }

        return returnTime;
    }

    /**
     * Wraps queryLocalMessages. The offsetTime parameter shadows the field, and the query uses the
     * parameter, clamped to newestMessageTime when that is set and earlier; for example, offset
     * 1200 and newest 1100 query from 1100.
     */
    protected List<Message> getLocalMessages(long offsetTime,
                                             List<Message> localMessages, int pageSize, int fetchType) {
        DiagnosticLog.debug(TAG + "@mList", "start in getFromLocal(): "
                + " " + formatTime(offsetTime) + " mStartTimeInMsgList:"
                + formatTime(newestMessageTime));
        if (offsetTime > newestMessageTime && newestMessageTime != 0) {
            offsetTime = newestMessageTime;
        }

        List<Message> newMessages = localMessages;
        // Before the first pull, a gap or a failed batch makes types first, second and sixth query
        // with an empty list instead of messageList.
        if (!firstPullDone) {
            if (hasGap || !batchSuccess) {
                if ((fetchType == fetchTypeSecond || fetchType == fetchTypeFirst || fetchType == fetchTypeSixth)) {
                    newMessages = new ArrayList<Message>();
                }
            }

            // Before the first pull, fetchTypeFirst resets the field, not the parameter, to
            // savedOffsetTime, so it only affects later reads; loadLocalMessages overwrites it
            // again when this page is non-empty.
            if (fetchType == fetchTypeFirst && savedOffsetTime != 0) {
                this.offsetTime = savedOffsetTime;
            }
        }

        if (!firstPullDone && hasGap && batchSuccess) {
            if (fetchType == fetchTypeSixth) {
                newMessages = new ArrayList<Message>();
            }
        }
        return super.queryLocalMessages(offsetTime, newMessages, pageSize);
    }

    /**
     * Persists the local-only choice (open false means always read locally); the next sendToRemote
     * rereads it.
     */
    @Override
    public void syncReadState(boolean open, CallbackListener callback) {
        alwaysGetFromLocal = !open;
        settingsStore.setBoolean(baseContext,
                "CloudMessageAlwaysGetFromLocal", alwaysGetFromLocal);
        DiagnosticLog.debug(TAG, "setCloudState: mIsAlwaysGetFromLocal = "
                + alwaysGetFromLocal);
    }

    @Override
    public void fetchRemote(String password, CallbackListener callBack) {
        checkPassword(password, callBack);
    }

    /**
     * Fetches tribe messages around a given position. It bumps requestId, arms the timeout with
     * start 0 and marks timeoutPending; MessageCallback then stores the reply and hands it to the
     * callback on the main thread.
     */
    public void loadContextMessages(CallbackListener callback, boolean forward,
                                    int requestType, long syncTime, String cursorKey,
                                    long syncStartTime, int count) {
        this.cursorKey = cursorKey;
        this.syncTime = syncTime;
        this.requestType = requestType;
        cloudRequestActive = true;
        this.syncStartTime = syncStartTime;
        timeoutCallback = callback;
        timeoutPending = true;
        incrementRequestId();
        scheduleTimeout(false, new TimeoutAction(getRequestId(), 0));
        // The direction flag sent is the inverse of forward.
        ChannelClient.getInstance().getTribeContextMessages(presenter.getChannelSession(), tribeId,
                syncTime, cursorKey, syncStartTime, count, requestType, !forward,
                new MessageCallback(callback, getRequestId()));
    }

    @Override
    public void sendToRemote(CallbackListener callback, RoamingLoader notify,
                                 List<YWMessage> list, boolean batchSuccess, String unReadMessage,
                                 boolean tPasswordCertification, boolean isOpenChatWindow,
                                 boolean isBatchProcessed, boolean batchHasGap) {
        cloudRequestActive = false;
        // The setting is reread on the caller's thread before the load starts.
        alwaysGetFromLocal = settingsStore.getBooleanOr(baseContext,
                "CloudMessageAlwaysGetFromLocal", false);
        DiagnosticLog.debug(TAG, "getCloudMessages: mIsAlwaysGetFromLocal = "
                + alwaysGetFromLocal);
        // Password checking is dropped for RESTRICTED apps and for app type 2.
        int appType = ChannelConfig.getAppType();
        boolean needPassword = appType == Constants.AppType.RESTRICTED ? false : tPasswordCertification;
        startLoadMessages(callback, notify, list, batchSuccess, unReadMessage,
                appType == 2 ? false : needPassword, isOpenChatWindow,
                isBatchProcessed, batchHasGap);
    }

    /**
     * Cancels the load: bumps requestId so in-flight replies are dropped, installs the given
     * loader and posts 42 for CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK or 21 otherwise. Code 21 is
     * never parked, but 42 can be parked during a 500 ms hold.
     */
    @Override
    public void sendMessage(String reason, Object extra, RoamingLoader notify,
                                   CallbackListener callback) {
        incrementRequestId();
        notifyRef = new WeakReference<>(notify);
        notifyCallback = callback;
        if (!TextUtils.isEmpty(reason) && reason.equals("CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK")) {
            postFinishMessages(42, null);
        } else {
            postFinishMessages(21, null);
        }
    }

    /**
     * Drops the loader and quits the worker; after quit, runnables posted to workHandler do not
     * run, so this instance no longer syncs or serves pages, while runnables already posted to the
     * main thread still run.
     */
    @Override
    public void cancelLoad() {
        notifyRef = null;
        if (workThread != null) {
            workThread.quit();
        }
        DiagnosticLog.debug(TAG, "recycleManager, mPNotify = null");
    }

    /**
     * Queries a status value for the login user with a signed request carrying the uid, the server
     * time in seconds, the cloud token and the unique key; an exception while signing is logged
     * and the request is still sent.
     */
    @Override
    public void queryReadStatus(final CallbackListener callback) {
        GetQStatParams params = new GetQStatParams();
        String uid = getCloudUserId();
        long time = account.getServerTime() / 1000L;
        params.setUid(uid);
        ((BaseRequestParams) params).setTimestamp(time);
        try {
            params.generateSign(account.getTokenStore().getCloudToken(), time, uid);
            params.setUniqKey(account.getTokenStore().getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        // Only a reply whose JSON code is 0 reaches callback.onSuccess, with result.stat; another
        // code or unparsable JSON calls nothing, while transport errors are passed on.
        CloudRequestSender.sendCloudRequest(account, new CallbackListener() {
            @Override
            public void onSuccess(Object... result) {
                String response = (String) result[0];
                try {
                    JSONObject object = new JSONObject(response);
                    if (object != null && object.getInt("code") == 0) {
                        String stat = object.getJSONObject("result").getString("stat");
                        callback.onSuccess(new Object[]{stat});
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, 8194, params.toRequestParams());
    }

    /**
     * Overridable id for the status request: the short form of the login id.
     */
    protected String getCloudUserId() {
        return ImUtils.getShortUserId(account.getLoginId());
    }

    /**
     * Messages with atFlag above 0, in input order.
     */
    private static List<ChatMessage> filterAtMessages(List<ChatMessage> chatMessages) {
        List<ChatMessage> atMessages = new ArrayList<ChatMessage>();
        for (ChatMessage chatMessage : chatMessages) {
            if (chatMessage.getAtFlag() > 0) {
                atMessages.add(chatMessage);
            }
        }
        return atMessages;
    }

    /**
     * A value of 0 is ignored; a new size applies to the next query or sync.
     */
    public void setPageSize(int pageSize) {
        if (pageSize != 0) {
            this.pageSize = pageSize;
        }
    }

    /**
     * 处理同步消息超时的Runnable
     */
    private class TimeoutRunnable implements Runnable {
        private TimeoutAction action;

        @Override
        public void run() {
            // The action runs once; clearing it makes another run do nothing until scheduleTimeout
            // sets a new action.
            if (action != null) {
                action.onComplete();
            }

            action = null;
        }

        public void setAction(TimeoutAction action) {
            this.action = action;
        }

    }

    /**
     * Timeout fallback built by TimeoutAction: reads a database page off the main thread and
     * delivers it with code 2 if no newer request has started.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<Message>> {

        private int requestId = 0;
        private long startTime = 0;

        public LoadTask(final int requestId, final long startTime) {
            this.requestId = requestId;
            this.startTime = startTime;
        }

        @Override
        protected List<Message> doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(List<Message> messages) {
            onLoaded(messages);
        }

        protected List<Message> loadInBackground() {
            // While timeoutPending is set by loadContextMessages, nothing is read, and onLoaded
            // reports the timeout instead.
            if (timeoutPending) {
                return null;
            } else {
                // Before the first pull, a non-zero start (savedOffsetTime) restarts the cursor at
                // the batch head.
                if (!firstPullDone && this.startTime != 0) {
                    offsetTime = this.startTime;
                }
                List<Message> messages = queryLocalMessages(offsetTime,
                        messageList, pageSize);
                if (!messages.isEmpty()) {
                    offsetTime = messages.get(0).getTime();
                }

                return messages;
            }
        }

        protected void onLoaded(List<Message> result) {
            // Context timeout: the pending timeout is cancelled and the context caller gets error
            // 9.
            if (timeoutPending) {
                mainHandler.removeCallbacks(timeoutRunnable);
                if (timeoutCallback != null) {
                    // 请求超时
                    timeoutCallback.onError(
                            9, "Time out!");
                }

                DiagnosticLog.debug(TAG, "漫游上下文超时。");

                timeoutPending = false;
            }

            // requestId was read right after TimeoutAction bumped it, so any later bump, from a
            // new load, cancel, password check or toggle, discards this page.
            if (notifyRef == null || requestId != getRequestId()) {
                // 消息已经拿到，所以进行舍弃
            } else {
                RoamingLoader psn = notifyRef.get();
                // A null result delivers nothing; requestId is still bumped below, so callbacks
                // holding the current id stop acting.
                if (psn != null && result != null) {
                    psn.loadMessages(conversationId,
                            2,
                            new ArrayList<YWMessage>(result), notifyCallback);
                    pendingMessages = null;
                    pendingResultCode = -1;
                    notifyRef = null;
                    notifyCallback = null;
                    DiagnosticLog.debug(TAG, "onPostExecute, mPNotify = null");

                    if (!result.isEmpty()) {
                        cacheMessagesAtTime(result, result.get(0).getTime());
                    }
                }

                incrementRequestId();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 漫游消息上下文拉取结果回调
     */
    private class MessageCallback implements CallbackListener {
        private int requestIdSnapshot;
        private CallbackListener outerCallback;

        public MessageCallback(CallbackListener callback, int requestId) {
            this.outerCallback = callback;
            this.requestIdSnapshot = requestId;
        }

        @Override
        public void onSuccess(final Object... result) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // On the worker, a reply from a superseded request or of unexpected shape is
                    // dropped without calling the caller.
                    if (requestIdSnapshot != getRequestId()) {
                        return;
                    } else {
                        if (result == null || result.length != 1) {
                            return;
                        }
                        final List<ChatMessage> msgList = (List<ChatMessage>) (result[0]);
                        DiagnosticLog.debug(TAG, "漫游消息上下文成功,消息条数："
                                + msgList.size());
                        // The page is stored, then the span from its first to its last message is
                        // recorded; fewer than pageSize messages also clear nextKey.
                        final List<ChatMessage> outerMessages = convertMessages(msgList);
                        if (outerMessages.size() > 0) {
                            updateDurations(outerMessages,
                                    outerMessages.get(0).getTime(),
                                    outerMessages.get(outerMessages.size() - 1)
                                            .getTime());
                        }
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (outerCallback != null) {
                                    outerCallback.onSuccess(outerMessages);
                                }
                            }
                        });
                    }
                }

            });

        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(final int code, final String info) {
            // Errors skip the requestId check and reach the caller on the main thread.
            DiagnosticLog.debug(TAG, "漫游消息上下文失败,code: " + code + " info: "
                    + info);
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (outerCallback != null) {
                        outerCallback.onError(code, info);
                    }
                }
            });
        }
    }

    /**
     * 超时后从本地加载消息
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
            // If requestId has moved on or no loader is registered, there is nothing to do.
            // Otherwise the bump makes a late sync reply for the old id stale, and the LoadTask
            // carries the new id.
            if (this.requestId != getRequestId()) {
                return;
            }

            if (notifyRef == null) {
                return;
            }

            incrementRequestId();
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "TimeOutAction");
            }
            new LoadTask(getRequestId(), this.startTime).execute();
        }

    }

    @SuppressWarnings(value = {"unused"})
    private class StateCallback implements CallbackListener {
        private CallbackListener callback = null;
        private int requestId = 0;
        private long startTime;
        private long endTime;

        public StateCallback(CallbackListener callback, int requestId) {
            this.requestId = requestId;
            this.callback = callback;
        }

        // result[0] holds the new switch state; stale replies are ignored.
        @Override
        public void onSuccess(final Object... result) {
            final Boolean opened = (Boolean) result[0];
            if (requestId != getRequestId()) {
                return;
            } else {
                if (callback != null) {
                    if (null != baseContext) {
                        // earliestTime is recomputed and the hole flag set, so later pages come
                        // from the database. Code 23 or 24, which also sets cloudEnabled, is
                        // posted before callback.onSuccess, and both run on the main thread in
                        // that order.
                        initEarliestTime();
                        timeLineHole = true;
                        if (opened) {
                            if (ChannelConfig.debug) {
                                DiagnosticLog.debug(TAG, "漫游开关已开启！");
                            }
                            postFinishMessages(23, null);
                        } else {
                            if (ChannelConfig.debug) {
                                DiagnosticLog.debug(TAG, "漫游开关已关闭！");
                            }
                            postFinishMessages(24, null);
                        }
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(opened);
                            }
                        });
                    }
                } else {
                    // Without a callback, the same reset is followed by fetchNextPage called
                    // directly on the reply's thread rather than on the worker.
                    if (null != baseContext) {
                        initEarliestTime();
                        timeLineHole = true;
                        fetchNextPage(getRequestId());
                    }
                }
            }

        }

        @Override
        public void onProgress(int progress) {
        }

        // Errors go to the caller on the main thread and to handleSyncError on the worker;
        // startTime and endTime are never assigned in this class, so the logged times are 0.
        @Override
        public void onError(final int code, final String info) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(code, info);
                    }
                }
            });

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        handleSyncError(code, startTime, endTime);
                    }
                }

            });
        }
    }

    @SuppressWarnings(value = {"unused"})
    private class PasswordCallback implements CallbackListener {
        private CallbackListener callback;
        private long startTime;
        private long endTime;

        public PasswordCallback(CallbackListener callback) {
            this.callback = callback;
        }

        // There is no requestId check: success posts code 20 to the loader or the parking slot,
        // then calls the caller's onSuccess on the main thread.
        @Override
        public void onSuccess(Object... result) {

            if (callback != null) {
                if (ChannelConfig.debug) {
                    DiagnosticLog.debug(TAG, "漫游密码校验成功!");
                }
                postFinishMessages(20, null);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        // Failure posts code 0, forwards the error on the main thread and lets handleSyncError
        // pick a local fallback on the worker, with times left at 0.
        @Override
        public void onError(final int code, final String info) {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "漫游密码校验失败，code = " + code + ", info = "
                        + info);
            }
            postFinishMessages(0, null);

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onError(code, info);
                }
            });
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleSyncError(code, startTime, endTime);
                }

            });
        }
    }

    /**
     * Reply handler for one cloud page, bound to the requestId and span from syncMessagesInRange;
     * atMessagesOnly only picks the statistics page name on success.
     */
    private class SyncCallback implements CallbackListener {
        private int requestId;
        private long startTime;
        private long endTime;
        private boolean isP2P;
        private boolean atMessagesOnly;

        private SyncCallback(int requestId, long startTime, long endTime, boolean isP2P, boolean atMessagesOnly) {
            this.requestId = requestId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isP2P = isP2P;
            this.atMessagesOnly = atMessagesOnly;
        }

        @Override
        public void onSuccess(final Object... result) {
            // Cost is measured from the shared requestStartTime and reported before the staleness
            // check, so superseded replies are counted too.
            long cost = SystemClock.elapsedRealtime() - requestStartTime;
            if (this.isP2P) {
                StatisticsWrapper.sendCustomHit("Page_P2PChat", 65121, false, null, "1", String.valueOf(cost), null);
            } else {
                if (this.atMessagesOnly) {
                    StatisticsWrapper.sendCustomHit("Page_TribeChatAtMsgs", 65122, false, null, "1", String.valueOf(cost), null);
                } else {
                    StatisticsWrapper.sendCustomHit("Page_TribeChat", 65122, false, null, "1", String.valueOf(cost), null);
                }
            }


            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (requestId != getRequestId()) {
                        return;
                    }

                    // A well-formed reply is [messages, nextKey]. The messages are stored and the
                    // span recorded even if requestId moves on meanwhile; the second check only
                    // stops the follow-up fetchNextPage. A null message list ends here with
                    // nothing posted.
                    if (result != null && result.length == 2) {
                        List<ChatMessage> msgList = (List<ChatMessage>) result[0];
                        String nextKey = (String) result[1];
                        if (null != msgList) {
                            CloudMessageManager.this.nextKey = nextKey;
                            convertMessages(msgList);
                            updateDurations(msgList, startTime, endTime);
                            if (requestId != getRequestId()) {
                                return;
                            }
                            // A successful sync does not return messages directly. It stores them,
                            // records the covered range, and then re-enters fetchNextPage, which
                            // now finds the range covered and serves the page from the local
                            // database: read once the store's worker (DataBaseUtils) has written them.
                            com.alibaba.mobileim.channel.util.ThreadUtils.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    workHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (requestId == getRequestId()) {
                                                fetchNextPage(getRequestId());
                                            }
                                        }
                                    });
                                }
                            });
                            DiagnosticLog.debug(TAG,
                                    "漫游消息成功，msgSize = " + msgList.size()
                                            + ", nextKey = " + nextKey);
                        }
                        return;
                    }

                    // Any other reply shape is handled as failure code 0, which serves a database
                    // page with code 4.
                    handleSyncError(0, startTime, endTime);
                }
            });

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(final int code, String info) {

            // Failed syncs are reported too, then handleSyncError chooses what to do; this path
            // has no requestId comparison, only the registered-loader check inside
            // handleSyncError.
            long cost = SystemClock.elapsedRealtime() - requestStartTime;
            if (this.isP2P) {
                StatisticsWrapper.sendCustomHit("Page_P2PChat", 65121, true, null, "0", String.valueOf(cost), null);
            } else {
                StatisticsWrapper.sendCustomHit("Page_TribeChat", 65122, true, null, "0", String.valueOf(cost), null);
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleSyncError(code, startTime, endTime);
                }
            });

        }

    }
}
