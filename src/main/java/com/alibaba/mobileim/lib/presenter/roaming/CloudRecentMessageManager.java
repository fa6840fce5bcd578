/*
 * Fetches the latest cloud messages for a list of recent conversations and reports them to one
 * caller-supplied listener, then recycles itself. loadRecentMessage splits the conversations into
 * two groups: P2P and shop conversations (at most 40, sent in one batch request) and tribe
 * conversations (one request each). Requests and reply processing run on a private worker thread,
 * while every change to the pending count and every listener call is posted to the main thread. A
 * pending count is set before the requests go out and drops as each result or error arrives; at
 * zero the listener gets a final onSuccess, the 120-second timeout is cancelled and the singleton
 * is released. Each reply also merges the covered time range into RoamingTimeLine, whose first
 * stored duration then bounds the next request.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.channel.util.StatisticsWrapper;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationItem;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.lib.presenter.message.MessageConverter;
import com.alibaba.wxlib.log.LogDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 同步最近消息管理器
 */
public class CloudRecentMessageManager implements RecentMessageLoader {
    private static final String TAG = "CloudConversationRecentMsgMgr";
    /**
     * Lazily created single manager, cleared by recycleInstance; after a recycle, getInstance
     * builds a new one with a fresh worker thread.
     */
    private static CloudRecentMessageManager instance;
    private Context context;
    private Handler mainHandler;
    /**
     * Started in the constructor and quit in release; a quit thread is not restarted, which is why
     * the whole instance is dropped after each cycle.
     */
    private HandlerThread workerThread = new HandlerThread("CloudRecentMsgMgr");
    private Handler workerHandler;
    private Account account;
    /**
     * Set by loadRecentMessage and cleared by release; while it is non-null, a second load request
     * is turned away with onProgress(50).
     */
    private CallbackListener listener;
    private String userId;
    private MessageConverter messageConverter;
    /**
     * Number of conversation slots still awaiting a result or error; written only from runnables
     * on the main handler, set by setRequestCount and lowered by the notify methods. Reaching zero
     * ends the cycle.
     */
    private int pendingRequestCount = 0;    //发送请求的数量
    /**
     * Taken from the first argument of a P2P batch reply and passed to every listener.onSuccess
     * that carries results; reset to 0 when a cycle ends.
     */
    private long requestId = 0;
    /**
     * Unread type of the current load; here it only appears in log lines.
     */
    private int unreadType = 0;

    /**
     * Context and account only matter on the first call; later calls return the existing instance
     * unchanged until it is recycled.
     */
    public static CloudRecentMessageManager getInstance(Context context,Account account) {
        if (instance == null) {
            instance = new CloudRecentMessageManager(context,account);
        }
        return instance;
    }

    private CloudRecentMessageManager(Context context,Account account) {
        this.context = context;
        // The thread has to be started before getLooper, which returns null for a thread that was
        // never started.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Every pendingRequestCount change and listener call goes through this handler, so they
        // run one at a time in posting order on the main thread.
        mainHandler = new Handler(this.context.getMainLooper());
        this.userId = account.getUserId();
        this.account = account;
        messageConverter = new MessageConverter(this.context,userId);
    }

    /**
     * 总的超时Task...超过120秒回收同步消息的管理器
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            recycleInstance();
        }
    };

    /**
     * Set once per tribe loop and shared by all tribe callbacks, so each reported duration is
     * measured from the start of the whole loop.
     */
    private long tribeStartTime; //tribe_fast接口开始发送请求的时间
    private long p2pStartTime; //P2P_batch接口开始发送请求的时间

    /**
     * Handles the reply to one tribe request; as loadTribeFastMessages passes them, startTime is
     * the newer bound (now, in seconds) and endTime the older bound.
     */
    class TribeFastCallback implements CallbackListener {
        private long startTime = 0;
        private long endTime = 0;
        private String conversationId = null;

        public TribeFastCallback(long startTime, long endTime, String conversationId) {
            super();
            this.startTime = startTime;
            this.endTime = endTime;
            this.conversationId = conversationId;
        }

        @Override
        public void onSuccess(final Object... args) {
            // Conversion and time-line merging move to the worker thread; the result goes back to
            // the main thread through notifyBatchResult.
            workerHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A valid reply holds the message list and a message id; anything else counts
                    // as one failed tribe conversation with code 5.
                    if (args != null && args.length == 2) {
                        List<ChatMessage> list = (List<ChatMessage>) args[0];
                        String msgId = (String) args[1];
                        List<Message> msgs = convertMessages(list);
                        // needSave false with persist true, so new messages go through
                        // filterNewMessages and the merged time line is saved for this tribe.
                        mergeTimeLine(false, startTime, endTime, list, conversationId, true);

                        // Lowers the pending count by one, matching the single slot this tribe
                        // took in setRequestCount.
                        notifyBatchResult(conversationId, msgs , msgId);
                        StatisticsWrapper.sendCustomHit("Page_SessionList", 65119, false, null, "1", String.valueOf(SystemClock.elapsedRealtime() - tribeStartTime), null);
                    } else {
                        notifyErrorResult(5, conversationId);
                        StatisticsWrapper.sendCustomHit("Page_SessionList", 65119, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - tribeStartTime), null);
                    }
                }
            });
        }

        @Override
        public void onError(int code, String info) {
            // Runs on whatever thread delivers the callback; notifyErrorResult still moves to the
            // main thread before touching the count.
            notifyErrorResult(5, conversationId);
            StatisticsWrapper.sendCustomHit("Page_SessionList", 65119, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - tribeStartTime), null);
        }

        @Override
        public void onProgress(int code) {

        }
    }

    /**
     * Handles the single reply to the P2P batch. conversationTimes maps each requested id (Hupan
     * ids in cloud form) to its lower time bound, and its size is the number of slots this batch
     * stands for.
     */
    private class P2PMessageCallback implements CallbackListener {

        private Map<String, Long> conversationTimes;

        public P2PMessageCallback(Map<String, Long> conversationTimes) {
            this.conversationTimes = conversationTimes;
        }

        @Override
        public void onSuccess(final Object... args) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    long worker0 = System.currentTimeMillis();
                    try{
                        // A valid reply has four arguments: the request id, results keyed by
                        // requested id, aliases, and a fourth value not read here.
                        if (args != null && args.length == 4) {
                            requestId = (Long) args[0];
                            Map<String, List<ChatMessage>> conversations = new HashMap<String, List<ChatMessage>>();
                            Map<String, List<CloudSyncRequestTimeDuration>> timeLineConverations = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
                            Map<String, List<ChatMessage>> results = (Map<String, List<ChatMessage>>) args[1];
                            Map<String, String> alias = (Map<String, String>) args[2];
                            if (results != null && !results.isEmpty()) {
                                Set<Map.Entry<String, List<ChatMessage>>> entrySet = results.entrySet();
                                for (Map.Entry<String, List<ChatMessage>> entry : entrySet) {
                                    String key = entry.getKey();
                                    List<ChatMessage> list = entry.getValue();
                                    // Result entries for ids that were not requested are skipped.
                                    if (conversationTimes.containsKey(key)) {
                                        //aliasId：P2P回话的aliasId
                                        String aliasId = null;
                                        if(alias != null && alias.containsKey(key)) {
                                            aliasId = alias.get(key);
                                        }
                                        String conversationId = key;
                                        // Keys come back in the cloud form used in the request;
                                        // converting back gives the local conversation id used by
                                        // the time line and the listener.
                                        if (ImUtils.isCloudId(key)) {
                                            conversationId = ImUtils.fromCloudId(key);
                                        }
                                        conversations.put(conversationId, list);
                                        // persist is false here, so the range is only inserted
                                        // into the loaded durations and the id is marked in
                                        // ConversationSyncCache; no messages or time line are
                                        // saved at this point.
                                        List<CloudSyncRequestTimeDuration> timeLine = mergeTimeLine(true, requestId, conversationTimes.get(key), list, conversationId, false);
                                        timeLineConverations.put(conversationId, timeLine);
                                    }
                                }
                            } else {
                                // An empty result counts down once for every P2P conversation
                                // the batch stood for.
                                for (int i = 0; i < conversationTimes.size(); i++) {
                                    notifyBatchResult(null, null, null);
                                }
                            }
                            // The merged map's size is what notifyRoamingResult subtracts from the
                            // pending count.
                            Map<String, List<Message>> msgs = CloudMessageManager.mergeLocalMessages(context,conversations, null, userId);

                            notifyRoamingResult(msgs);
                            StatisticsWrapper.sendCustomHit("Page_SessionList", 65118, false, null, "1", String.valueOf(SystemClock.elapsedRealtime() - p2pStartTime), null);

                        } else {
                            // A reply with the wrong shape counts down only one slot, with code 4.
                            notifyErrorResult(4, userId);
                            StatisticsWrapper.sendCustomHit("Page_SessionList", 65118, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - p2pStartTime), null);
                        }
                    }catch (Throwable t) {
                        DiagnosticLog
                                .debug(TAG, t.getMessage());
                        notifyErrorResult(4, userId);
                        StatisticsWrapper.sendCustomHit("Page_SessionList", 65118, true, null, "0", String.valueOf(SystemClock.elapsedRealtime() - p2pStartTime), null);
                    }

                    // Measures only the worker-thread time spent on this reply, for the debug log.
                    long worker1 = System.currentTimeMillis();
                    long times = worker1 - worker0;
                    DiagnosticLog.debug("P2PMessageCallback ","" +times);
                }
            });

        }

        @Override
        public void onError(int code, String info) {
            // A failed batch reports one error per requested conversation, so the count drops by
            // the full batch size; the call that reaches zero also sends the closing onSuccess.
            for (int i = 0; i < conversationTimes.size(); i++) {
                notifyErrorResult(4, userId);
            }
            long consumedTime = SystemClock.elapsedRealtime() - p2pStartTime;
            Map<String, String> map = new HashMap<String, String>();
            // The error code is attached as an extra statistics field.
            map.put("code", String.valueOf(code));
            StatisticsWrapper.sendCustomHit("Page_SessionList", 65118, true, null, "0", String.valueOf(consumedTime), map);

        }

        @Override
        public void onProgress(int code) {

        }
    }

    /**
     * 获取最近消息的结果
     *
     * @param list 消息列表
     */
    private List<Message> convertMessages(final List<ChatMessage> list) {
        // Null entries and messages the converter rejects are dropped; the rest are marked read
        // and returned in their original order. A null or empty input yields an empty list.
        List<Message> msgs = new ArrayList<Message>();
        final List<Message> recentMsgs = new ArrayList<Message>();
        if (list != null && list.size() > 0) {
            for (ChatMessage chatMessage : list) {
                if(chatMessage == null) {
                    continue;
                }
                Message message = messageConverter.convert(chatMessage, null);
                if(message != null) {
                    message.setHasRead(YWMessageType.ReadState.read);
                    msgs.add(message);
                    recentMsgs.add(message);
                }
            }
        }
        return recentMsgs;
    }

    /**
     * Settles the P2P batch on the main thread by subtracting the number of conversations in the
     * merged map, e.g. 5 pending (3 P2P + 2 tribe) minus a map of 3 leaves 2.
     */
    private void notifyRoamingResult(final Map<String, List<Message>> batchResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or null map returns before touching the count or the listener.
                if (batchResult == null || batchResult.isEmpty()) {
                    return;
                }
                pendingRequestCount = pendingRequestCount - batchResult.size();
                LogDispatcher.debug("im@roaming", "[Roaming-updateResult]cloud conversation mTotalReqCount =" + pendingRequestCount);
                if (listener != null) {
                    listener.onSuccess(requestId,batchResult,"");
                }
                // Uses <= because one batch can remove several slots at once.
                if (pendingRequestCount <= 0 && listener != null) {
                    LogDispatcher.info("im@roaming", "[Roaming-updateResult]漫游最近联系人消息全部成功结束 !");
                    LogDispatcher.debug("im@roaming", "[Roaming-updateResult]cloud conversation recent msg success!");
                    DiagnosticLog.debug("", "sam.dev 批量请求消息全部结束 成功");
                    listener.onSuccess();

                    mainHandler.removeCallbacks(timeoutTask);

                    // The count is cleared before recycleInstance, which clears the listener and
                    // quits the worker thread, ending the cycle.
                    requestId = 0;
                    pendingRequestCount = 0;

                    recycleInstance();
                }
            }
        });
    }

    /**
     * Counts down one slot per call. With a null id or list, the listener still gets onSuccess
     * with an empty map; this is how an empty P2P batch reports each of its conversations.
     */
    private void notifyBatchResult(final String userId, final List<Message> list, final String msgId) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Map<String, List<Message>> result = new HashMap<String, List<Message>>();
                --pendingRequestCount;
                if (userId != null && list != null) {
                    result.put(userId, list);
                }
                if (listener != null) {
                    listener.onSuccess(requestId, result, msgId);
                }

                // Testing for exactly zero is enough here, since each call removes a single slot.
                if (pendingRequestCount == 0 && listener != null) {
                    DiagnosticLog.debug("", "sam.dev 批量请求消息全部结束 成功");
                    listener.onSuccess();

                    mainHandler.removeCallbacks(timeoutTask);

                    requestId = 0;
                    pendingRequestCount = 0;

                    recycleInstance();
                }
            }
        });
    }

    /**
     * 请求任务错误，通知最近消息回调
     *
     * @param code 错误码
     * @param info 错误信息
     */
    private void notifyErrorResult(final int code, final String info) {
        // One call per failed slot: the listener gets onError each time, and the call that brings
        // the count to zero also sends onSuccess carrying info, which closes the cycle after
        // partial failure.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                --pendingRequestCount;
                if (listener != null) {
                    String errorInfo = "";
                    // Codes 4 and 5 mark P2P batch and tribe failures; any other code gets an
                    // empty text.
                    if (code == 4) {
                        errorInfo = "P2P_batch 接口失败";
                    } else if (code == 5) {
                        errorInfo = "tribe_fast 接口失败";
                    }
                    LogDispatcher.info("im@roaming", "[Roaming-updateResultOnError]漫游最近联系人消息失败 ! 错误码：" + code + " 错误信息：" + errorInfo);
                    listener.onError(code, errorInfo);
                }
                if (pendingRequestCount == 0 && listener != null) {
                    LogDispatcher.info("im@roaming", "[Roaming-updateResultOnError]漫游最近联系人消息部分失败 !");
                    listener.onSuccess(new Object[]{info});

                    mainHandler.removeCallbacks(timeoutTask);

                    requestId = 0;
                    pendingRequestCount = 0;

                    recycleInstance();
                }
            }
        });
    }


    /**
     * 请求任务错误，通知最近消息回调
     *
     * @param code 错误码
     * @param info 错误信息
     */
    private void notifyTaskFailed(final int code, final String info) {
        // Ends the whole cycle at once, whatever the pending count. Code 3 (nothing to load)
        // reaches the listener as onSuccess carrying info; any other code goes to onError.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (code == 3) {
                    if (listener != null) {
                        listener.onSuccess(new Object[]{info});
                    }
                }else {
                    if (listener != null) {
                        listener.onError(code, info);
                    }
                }
                mainHandler.removeCallbacks(timeoutTask);

                requestId = 0;
                pendingRequestCount = 0;

                recycleInstance();
            }
        });
    }

    /**
     * Static so that timeoutTask and the notify runnables can end a cycle; afterwards getInstance
     * creates a new manager.
     */
    private static void recycleInstance() {
        if (instance != null) {
            DiagnosticLog.debug("recycleMgr", "sam.dev 回收同步最近消息管理器");
            instance.release();
            instance = null;
        }
    }

    /**
     * Quitting the looper drops queued worker runnables, and clearing the listener makes any later
     * main-thread result runnable skip its listener calls.
     */
    private void release() {
        listener = null;
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    /**
     * Starts one load cycle on the caller's thread. It registers the listener and schedules the
     * 120-second timeout, then leaves splitting the conversations and sending requests to the
     * worker thread.
     */
    @Override
    public void loadRecentMessage(final int loadMsgType, final List<Conversation> conversationList, CallbackListener listener) {
        LogDispatcher.debug("im@roaming", "[Roaming-loadRecentMessage]start load conversationlist recent msg  loadMsgType== " +loadMsgType);
        // A listener already present means a cycle is running; the new caller only gets
        // onProgress(50), and its own listener is never registered.
        if (this.listener != null) {
            this.listener.onProgress(50);
            return;
        }

        this.listener = listener;
        this.listener.onProgress(0);

        // Empty input ends the cycle at once through notifyTaskFailed with code 3, which reports
        // onSuccess.
        if (conversationList == null || conversationList.isEmpty()) {
            LogDispatcher.info("im@roaming", "[Roaming-loadRecentMessage]漫游失败 会话为空");
            LogDispatcher.debug("im@roaming", "[Roaming-loadRecentMessage]no conversation load recent msg");
            notifyTaskFailed(3, null);
            return;
        }

        // The copy is taken before switching threads, so later changes to the caller's list don't
        // reach the worker.
        final List<Conversation> conversationListCopy = new ArrayList<Conversation>(conversationList);
        mainHandler.postDelayed(timeoutTask, 120000L);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                LogDispatcher.info("im@roaming", "[Roaming-loadRecentMessage]开始漫游最近会话列表的最新消息，每个会话批量取20条");
                LogDispatcher.debug("im@roaming", "[Roaming-loadRecentMessage]conversation list size=" + conversationListCopy.size() + " start load msgs");
                int loadMsg = loadConversationMessages(loadMsgType, conversationListCopy);
                // 6 means requests were sent; any other code (3 when nothing qualified) ends the
                // cycle through notifyTaskFailed.
                if(loadMsg != 6) {
                    LogDispatcher.debug("im@roaming", "[Roaming-loadRecentMessage]load msg error code=" + loadMsg);
                    LogDispatcher.info("im@roaming", "[Roaming-loadRecentMessage]漫游失败 错误码 =" + loadMsg);
                    notifyTaskFailed(loadMsg, null);
                }
            }
        });
    }

    /**
     * 根据消息类型对会话列表进行分类
     */
    private void addConversationByType(int unread_type, List<Conversation> list, Conversation csv) {
        // Only unread types 0 and 1 admit a conversation; with any other value nothing is added,
        // and loadConversationMessages returns 3.
        if(list == null) {
            return;
        }

        switch (unread_type) {
            case 0:
                list.add(csv);
                break;

            case 1:
                list.add(csv);
                break;

            default:
                break;

        }
    }


    /**
     * 加载最近消息
     *
     * @param csvList     会话列表
     * @return 对异常情况的错误码
     */
    private int loadConversationMessages(int unread_type, List<Conversation> csvList) {
        // Returns 3 when there is nothing to request and 6 once requests have been sent.
        if(csvList == null) {
            return 3;
        }
        DiagnosticLog.debug("myg", "csvList = "+ csvList.size());

        List<Conversation> P2Plist = new ArrayList<Conversation>();   //存放P2P会话列表
        List<Conversation> Tribelist = new ArrayList<Conversation>(); //存放群会话列表

        int p2pSize = 0;    //P2P会话数量
        int tribeSize = 0;  	//群会话数量

        //对P2P会话、群会话进行分类
        YWConversationType type;
        for (Conversation csv : csvList) {
            // The cast is unchecked, so every conversation passed in must be a ConversationItem.
            type = ((ConversationItem) csv).getType();
            DiagnosticLog.verbose("im@roaming", "[Roaming-loadMsgs]conversation type=" + type.toString() + " unread_type=" + unread_type);
            switch (type) {
                // SHOP conversations go through the P2P batch together with ordinary P2P ones.
                case P2P:       //单聊
                case SHOP:      //公共账号
                    addConversationByType(unread_type, P2Plist, csv);
                    break;

                case Tribe:     //群聊
                    // Tribe-type conversations of another class are skipped and never counted.
                    if (csv instanceof TribeConversation) {
                        addConversationByType(unread_type, Tribelist, csv);
                    }
                    break;

                default:
                    break;
            }
        }

        tribeSize = Tribelist.size();	//群消息数量
        // Capped at 40 to match loadP2PBatchMessages; e.g. 55 P2P and 3 tribe conversations give
        // 40 + 3 = 43 pending slots.
        p2pSize = Math.min(P2Plist.size(), 40);	//P2P消息数量

        LogDispatcher.debug("im@roaming", "[Roaming-loadMsgs]P2Psize = " + p2pSize + ", TribeSize = " + tribeSize);
        if (p2pSize + tribeSize == 0) {//获取不到需要发送请求的会话
            return 3;
        } else {
            int allSize = p2pSize + tribeSize;  //需要发送消息的会话数量
            // Posted to the main thread before any request is sent, so the main queue runs it
            // ahead of every result or error runnable, since those are posted later.
            setRequestCount(allSize);
            this.unreadType = unread_type;
            // 使用不同接口拉取最近消息
            loadP2PBatchMessages(P2Plist);
            // Only the first 40 P2P conversations are counted, matching what
            // loadP2PBatchMessages requests.
            loadTribeFastMessages(Tribelist);
        }

        return 6;
    }

    /**
     * Also clears requestId for the new cycle.
     */
    private void setRequestCount(final int count) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                pendingRequestCount = count;
                requestId = 0;
            }
        });
    }

    /**
     * 加载群会话(使用tribe_fast接口)
     * @param tribeList 群会话列表
     */
    private void loadTribeFastMessages(List<Conversation> tribeList) {
        if(tribeList == null || tribeList.isEmpty()) {
            return;
        }
        LogDispatcher.debug("im@roaming", "[Roaming-loadTribeFastMessage]loadTribeFastMessage type = " + unreadType);
        String conversationId = null;
        Map<String, Long> btimeMap = new HashMap<String, Long>();
        tribeStartTime = SystemClock.elapsedRealtime();
        for (Conversation csv : tribeList) {
            conversationId = csv.getConversationId();
            // Times in this loop are in seconds.
            long etime = System.currentTimeMillis() / 1000;
            List<CloudSyncRequestTimeDuration> list = RoamingTimeLine.getInstance(account.getUserId())
                    .loadTimeLine(conversationId, userId, context);
            //请求时间段设置为一个月之内
            int defaultTime = 30 * 24 * 3600;
            // The default lower bound is 30 days (2,592,000 s) back, and a later start on the
            // first stored duration raises it. E.g. etime 1,000,000,000 gives 997,408,000; a first
            // duration starting at 999,000,000 moves the bound there.
            long lastTime = etime - defaultTime;
            if (!list.isEmpty()
                    && list.get(0).getStartTime() > lastTime) {
                lastTime = list.get(0).getStartTime();
                LogDispatcher
                        .debug("im@roaming", "[Roaming-loadTribeFastMessage]loadTribeFastMessage conversatonId" + conversationId
                                + "btime = " + lastTime);
            }
            btimeMap.put(conversationId, lastTime);
            if(csv instanceof TribeConversation) {
                int count = 20;
                // Sends one request per tribe for up to 20 messages between lastTime and etime;
                // the numeric tribe id is the text after the "tribe" prefix, e.g. "tribe123" gives
                // 123.
                ChannelClient
                        .getInstance()
                        .syncTribeMessages(account,
                                Long.valueOf(conversationId.substring("tribe".length())),
                                etime, lastTime, count, null, false,
                                new TribeFastCallback(etime, lastTime, conversationId));
            }
        }
    }

    /**
     * 加载P2P会话(使用P2P_batch接口)
     * @param P2Plist P2P会话列表
     */
    private void loadP2PBatchMessages(List<Conversation> P2Plist) {
        if(P2Plist == null || P2Plist.isEmpty()) {
            return;
        }

        LogDispatcher.debug("im@roaming", "[Roaming-loadP2PBatchMessage]loadP2PBatchMessage type = "+ unreadType);
        int type = unreadType;
        String conversationId = null;
        Map<String, Long> conversationIdTimeMap = new HashMap<String, Long>();
        int p2psize = P2Plist.size();
        // Only the first 40 conversations go into the batch, the same cap loadConversationMessages
        // counted.
        for (int i = 0; i < p2psize; i++) {
            if (i == 40) {
                break;
            }
            Conversation csv = P2Plist.get(i);
            conversationId = ((ConversationItem) csv).getConversationId();
            // Same 30-day default as for tribes, raised to the first stored duration's start when
            // that is later.
            long btime = System.currentTimeMillis() / 1000 - 30 * 24 * 3600;
            //请求时间段设置为一个月之内
            List<CloudSyncRequestTimeDuration> list = RoamingTimeLine.getInstance(account.getUserId()).loadTimeLine(conversationId, userId, context);
            if (list != null && !list.isEmpty() && list.get(0).getStartTime() > btime) {
                btime = list.get(0).getStartTime();
            }

            // Hupan ids are sent in cloud form; P2PMessageCallback converts result keys back with
            // fromCloudId.
            if (ImUtils.isHupan(conversationId)) {
                conversationId = ImUtils.toCloudId(conversationId);
            }
            conversationIdTimeMap.put(conversationId, btime);
        }

        int count = 20;
        p2pStartTime = SystemClock.elapsedRealtime();
        // One request covers every listed conversation with up to 20 messages each; the same map
        // goes to the callback for matching reply keys and counting slots.
        ChannelClient.getInstance().syncP2PMessages(account, conversationIdTimeMap, count, new P2PMessageCallback(conversationIdTimeMap));
    }

    /**
     * 负责合并时间段,然后存储到数据库和缓存中
     * @param needSave 是否存储数据库
     * @param startTime 请求开始时间
     * @param endTime 请求结束时间
     * @param list 返回的消息列表
     * @param conversationId 会话id
     * @param persist 是否保存消息和时间段
     */
    private List<CloudSyncRequestTimeDuration> mergeTimeLine(boolean needSave, long startTime, long endTime, List<ChatMessage> list, String conversationId, boolean persist) {
        // Loads the stored durations, inserts the range just covered and returns them; only when
        // persist is set are messages filtered or saved and the durations written back.
        List<CloudSyncRequestTimeDuration> durations = RoamingTimeLine.getInstance(account.getUserId()).loadTimeLine(conversationId, userId, context);
        long time = endTime;
        int size = 0;
        // With a full page of 20 or more messages, the recorded range stops at the last message's
        // time rather than endTime; e.g. 20 messages with the last at 990 and endTime 900 record
        // startTime to 990.
        if(list != null && !list.isEmpty() && list.size() >= 20) {
            time = list.get(list.size() -1).getTime();
            size = list.size();
        }

        DiagnosticLog.verbose("bindTimeLine", conversationId+"sam.dev 合并时间 startTime == " + startTime + " " + "endTime == " + time + " list.size() == " + size);
        RoamingTimeLine.getInstance(account.getUserId()).insertDuration(durations, startTime, time);

        // In the shown calls, P2P replies pass persist false and tribe replies pass persist true
        // with needSave false, so only filterNewMessages is reached.
        if (persist){
            if (needSave) {
                CloudMessageManager.filterAndSaveMessages(list, context, conversationId, userId, true, true);
            } else {
                CloudMessageManager.filterNewMessages(list, context, conversationId, userId, true);
            }
            RoamingTimeLine.getInstance(account.getUserId()).saveTimeLine(conversationId, durations, userId, context);
        }
        // Marks the conversation in ConversationSyncCache whether or not anything was saved.
        ConversationSyncCache.add(conversationId);


        return durations;
    }

}
