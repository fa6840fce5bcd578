/*
 * Keeps an ordered, in-memory list of one account's conversations and keeps it in step with the
 * conversation and message tables. loadConversations reads up to 100 rows on the calling thread
 * and builds one presenter per row. Along the way it folds P2P rows whose id maps to another id
 * into a single shop conversation, drops blocked contacts and attaches each row's newest undeleted
 * message. It then replaces the list on the main thread. Later changes come through
 * updateConversation, removeConversation, clearConversations, mergeRecentContacts and the
 * message-update methods, and most of them end with notifyChanged. updateConversation must run on
 * the main thread.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.database2.ConversationTables.ConversationContract;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.message.MessageConverter;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.TaskDispatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenters built here get this object as their ConversationItemListener, so their update and
 * remove events come back to updateConversation and removeConversation.
 */
public class ConversationListModel implements ConversationItem.ConversationItemListener {
    private static final String TAG = "c";
    /**
     * Row cap for the loadConversations query, written into the SQL as "limit 0,100": start at
     * offset 0 and return at most 100 rows.
     */
    private static final int MAX_CONVERSATION_COUNT = 100;
    /**
     * List handed out to the UI by getConversations, ordered by pin value and then by time as
     * insertSorted and mergeRecentContacts place entries.
     */
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Id set used as a duplicate test through the return value of add. updateConversation adds
     * HJTribe ids here without putting those presenters into conversations, so the set and the
     * list can differ in size.
     */
    private Set<String> conversationIds = new HashSet<>();
    private TribePresenter presenter;
    private Context context;
    private Account account;
    private Handler handler;
    private MessageConverter messageManager;
    private ContactManager contactManager;
    private TribeManager tribeManager;
    /**
     * Single listener that may be null; notifyChanged checks for null before calling it.
     */
    private ConversationUpdateListener listener;

    public ConversationListModel(Context context, TribePresenter presenter) {
        // Main-looper handler, so the list swap at the end of loadConversations runs on the UI
        // thread, the same thread updateConversation demands.
        handler = new Handler(Looper.getMainLooper());
        this.presenter = presenter;
        this.account = presenter.getChannelSession();
        this.context = context;
        contactManager = presenter.getContactManager();
        // Converter bound to the account's user id; isMessageDeleted and updateMessages use it to
        // turn a ChatMessage into a stored Message.
        messageManager = new MessageConverter(context, account.getUserId());
        tribeManager = presenter.getTribeManager();
    }

    /**
     * Reading the cursor and the table writes for merged rows run on the calling thread; only the
     * final swap is posted. temps keeps presenters in query order, and conIds records the P2P ids
     * already turned into a conversation in this pass.
     */
    void loadConversations(final String strUserId) {
        final List<ConversationPresenter> temps = new ArrayList<ConversationPresenter>();
        final Set<String> conIds = new HashSet<String>();
        Cursor cursor = null;
        try {
            // Joined with the sort order below, the clause becomes "top desc,messageTime desc
            // limit 0,100": rows sorted by top value first, then newest message time first.
            String limit = " limit " + 0 + "," + MAX_CONVERSATION_COUNT;
            cursor = DataBaseUtils.query2(context, ConversationContract.contentUri,
                    strUserId, null, null, null, "top desc,messageTime desc" + limit);
            if (cursor != null) {
                ConversationModel conversationModel = null;
                // On an empty cursor moveToFirst leaves it after the last row, so isAfterLast is
                // true at once and the loop body does not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    conversationModel = new ConversationModel(cursor, presenter);
                    // Rows with an invalid type are skipped but still advanced past by the
                    // moveToNext at the end of the loop.
                    if (conversationModel != null && conversationModel.isValidType()) {
                        if (conversationModel.getType() == YWConversationType.P2P) {
                            String conversationId = conversationModel.getConversationId();
                            // The moveToNext here is required because continue skips the advance
                            // at the bottom of the loop; without it the same row would be read
                            // again forever.
                            if ("cnhhupan旺信团队".equals(conversationId)) {//旺信团队的数据丢弃
                                cursor.moveToNext();
                                continue;
                            }
                            // When this id differs from conversationId, the row is handled as a
                            // sub-id of id; when they are equal, it is a plain P2P row.
                            String id = ImUtils.getUserIdBeforeColon(conversationId);

                            //筛选黑名单
                            IWxContact contact = contactManager.getContact(id);
                            // A contact that is not found (null) is kept; only a contact reporting
                            // isBlocked is dropped. Dropped rows still get the latest-message
                            // lookup further down.
                            if (contact == null || !contact.isBlocked()) {
                                if (!TextUtils.equals(conversationId, id)) {//成员有子id
                                    conversationModel.setConversationId(id);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("conversationId", id);
                                    // Moves every message stored under the sub-id to the main id,
                                    // so the merged conversation's later message query finds them.
                                    DataBaseUtils.updateValue(context, MessageContract.contentUri, strUserId,
                                            "conversationId=?", new String[]{conversationId}, contentValues);//更新子id的消息的会话id
                                    // First sub-id seen for this id in this pass. Example: if rows
                                    // S1 then S2 both map to id M, S1's row is renamed to M and
                                    // becomes a shop presenter, and S2 takes the else branch.
                                    if (conIds.add(id)) {//表明该成员id还没有创建过会话
                                        //删掉主id可能已经创建的会话
                                        DataBaseUtils.deleteValue(context, ConversationContract.contentUri,
                                                strUserId, "conversationId=?", new String[]{id});
                                        ContentValues contentV = new ContentValues();
                                        contentV.put("conversationId", id);
                                        //将子id的会话改为主id
                                        DataBaseUtils.updateValue(context, ConversationContract.contentUri,
                                                strUserId, "conversationId=?", new String[]{conversationId}, contentV);

                                        // Only the in-memory model's type changes to SHOP here;
                                        // the update above writes just the conversationId column.
                                        conversationModel.setType(YWConversationType.SHOP);
                                        temps.add(new ServiceConversationPresenter(presenter, this,
                                                conversationModel, context));
                                    } else {
                                        // Later sub-ids of the same id are folded into the
                                        // presenter already in temps, and then their own
                                        // conversation row is deleted.
                                        mergeIntoExisting(conversationModel, id, temps);
                                        DataBaseUtils.deleteValue(context, ConversationContract.contentUri,
                                                strUserId, "conversationId=?", new String[]{conversationId});//删除用户子id的会话
                                    }
                                } else {//不是子id
                                    // A plain id already in conIds, for example the main id after
                                    // a sub-id created M, is merged. Otherwise shop contacts get a
                                    // service presenter and everyone else gets a P2P presenter.
                                    if (!conIds.add(conversationId)) {//该id的会话已存在，合并到已有会话
                                        mergeIntoExisting(conversationModel, id, temps);
                                    } else if (contact != null && contact.isShop()) {//确定为ShopConversation
                                        temps.add(new ServiceConversationPresenter(presenter, this,
                                                conversationModel, context));
                                    } else {
                                        //确定为P2PConversation
                                        temps.add(new P2PConversationPresenter(presenter, this,
                                                conversationModel, context));
                                    }
                                }
                            }
                        } else if (conversationModel.getType() == YWConversationType.SHOP) {
                            // SHOP rows are checked against the block list using the conversation
                            // id as it stands, with no sub-id mapping.
                            IWxContact contact = contactManager.getContact(conversationModel.getConversationId());
                            // 过滤黑名单用户
                            if (contact == null || !contact.isBlocked()) {
                                temps.add(new ServiceConversationPresenter(presenter, this,
                                        conversationModel, context));
                            }
                        } else if (conversationModel.getType() == YWConversationType.Tribe) {
                            temps.add(new com.alibaba.mobileim.lib.presenter.conversation.TribePresenter(presenter, this, conversationModel, context));
                        } else if (conversationModel.getType() == YWConversationType.Custom) {
                            temps.add(new CustomConversation(presenter, this, conversationModel, context));
                        } else if (conversationModel.getType() == YWConversationType.HJTribe) {
                            // HJTribe rows are handed to TaskDispatcher with priority argument 3
                            // rather than added to temps, so they are not part of the list posted
                            // below.
                            TaskDispatcher.getInstance().dispatch(3, new HJTribeConversation(presenter, this, conversationModel, context), null);
                        } else if (conversationModel.getType() == YWConversationType.CustomViewConversation) {//自定义全屏会话
                            temps.add(new CustomViewConversation(presenter, this, conversationModel, context));
                        }
                        // Runs for every valid row, whichever branch above handled it. For a
                        // merged sub-id row the model's id is already the main id, and the
                        // messages were moved there.
                        Cursor cursorMessage = null;
                        try {
                            // deleted=0 with "time desc limit 1" returns only the newest message
                            // still marked not deleted.
                            cursorMessage = DataBaseUtils.query2(context, MessageContract.contentUri,
                                    strUserId, null, "conversationId=? and deleted=?",
                                    new String[]{conversationModel.getConversationId(), "0"},
                                    "time desc limit 1");
                            // moveToFirst returns false when the conversation has no such message;
                            // the model's latest fields are then left untouched.
                            if (cursorMessage != null && cursorMessage.moveToFirst()) {
                                Message temp = new Message(cursorMessage);
                                conversationModel.setLatestAuthorId(temp.getAuthorId());
                                conversationModel.setLatestMessage(temp);
                            }
                        } finally {
                            if (cursorMessage != null) {
                                cursorMessage.close();
                            }
                        }
                        // extra is filled only when a latest author was found. Tribe conversations
                        // show their title there; other types show the author id passed through
                        // ImUtils.convertTaobaoId.
                        if (!TextUtils.isEmpty(conversationModel.getLatestAuthorId())) {
                            if (conversationModel.getType() == YWConversationType.Tribe) { // 群会话的extra 显示群的title
                                conversationModel.setExtra(conversationModel.getTitle());
                            } else {
                                conversationModel.setExtra(ImUtils.convertTaobaoId(conversationModel.getLatestAuthorId()));
                                conversationModel.getTitle();
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.getCount();
            }
        } finally {
            // The cursor is closed even when building a row throws; in that case the exception
            // propagates and the swap below is not posted.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The swap runs on the main thread. Duplicate ids left in temps keep only their first
        // entry, which is the higher one in sort order: temps ids [A,B,A] become the list [A,B].
        handler.post(new Runnable() {
            @Override
            public void run() {
                conversations.clear();
                conversationIds.clear();
                for (ConversationPresenter conPresenter : temps) {
                    if (conversationIds.add(conPresenter.getConversationId())) {
                        conversations.add(conPresenter);
                    }
                }
                notifyChanged();
            }
        });
    }

    /**
     * 将子id的会话合并到已存在的同id会话中
     */
    private void mergeIntoExisting(ConversationModel model, String conversationId, List<ConversationPresenter> temps) {
        // Linear search of temps for the presenter with conversationId. If none matches, nothing
        // is changed, not even the unread count.
        int size = temps.size();
        String[] userIds;
        String[] ids;
        int i;
        for (int j = 0; j < size; j++) {
            ConversationPresenter presenter = temps.get(j);
            if (presenter.getConversationId().equals(conversationId)) {
                // The member array is rebuilt with the incoming model's id first, followed by the
                // existing members. For example, members [X,Y] and model id Z give [Z,X,Y], and
                // null members give [Z].
                final String[] memberIds = presenter.getMemberIds();
                if (memberIds == null) {
                    userIds = new String[1];
                    userIds[0] = model.getConversationId();
                } else {
                    ids = new String[memberIds.length + 1];
                    ids[0] = model.getConversationId();
                    for (i = 0; i < memberIds.length; i++) {
                        ids[i + 1] = memberIds[i];
                    }
                    userIds = ids;
                }
                // An existing shop presenter keeps its place. It only gets the new members and the
                // two unread counts added together (2 and 3 give 5), then it is saved.
                if (presenter.getType() == YWConversationType.SHOP) {
                    presenter.getModel().setUserIds(userIds);
                    presenter.getModel().setUnReadCount(model.getUnReadCount() + presenter.getModel().getUnReadCount());
                    presenter.saveConversation();
                } else {
                    // A non-shop presenter has its model converted to SHOP and is swapped for a
                    // ServiceConversationPresenter at the same index j, so the query order in
                    // temps is kept.
                    ConversationModel model1 = presenter.getModel();
                    model1.setUserIds(userIds);
                    model1.setType(YWConversationType.SHOP);
                    model1.setUnReadCount(model1.getUnReadCount() + model.getUnReadCount());
                    // Changing temps inside the loop does not disturb iteration because the loop
                    // breaks right after the swap.
                    temps.remove(j);
                    presenter.saveConversation();
                    temps.add(j, new ServiceConversationPresenter(this.presenter, this,
                            model1, context));
                }
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see every later change made here.
     */
    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * 必须在UI线程调用
     */
    void updateConversation(ConversationPresenter new_conversation) {
        // Any call from another thread logs a stack trace to DiagnosticLog and then throws the
        // same RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StringWriter sw = new StringWriter();
            RuntimeException e = new RuntimeException("updateConversation 方法必须在UI线程调用");
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            DiagnosticLog.error("ConversationListModel", sw.toString());
            throw e;
        }

        // HJTribe presenters are only recorded in conversationIds, then cleared or saved and
        // dispatched; they are not inserted into the list, and no notification is sent from this
        // branch.
        if (new_conversation instanceof HJTribeConversation) {
            if (conversationIds.add(new_conversation.getConversationId())) {
                new_conversation.deleteMessages();
            } else {
                new_conversation.saveConversation();
            }
            TaskDispatcher.getInstance().dispatch(3, new_conversation, null);
        } else {
            new_conversation.setSelected(false);
            //说明是新创建的会话
            if (conversationIds.add(new_conversation.getConversationId())) {
                new_conversation.deleteMessages();
                insertSorted(new_conversation, -1);
            } else {
                //不是新创建的会话，先删掉原来的，再按照最新的时间排序插入合适的位置
                int index = -1;
                // A known id has its old entry removed and the index remembered, so insertSorted
                // can put a tie back in its old slot. When the list is empty, nothing is
                // reinserted and the presenter is only saved.
                if (conversations.size() > 0) {
                    for (int i = 0, len = conversations.size(); i < len; i++) {
                        // Breaking right after remove means the stale len bound is never used past
                        // the shortened list.
                        if (((ConversationItem) conversations.get(i)).getConversationId().equals(new_conversation.getConversationId())) {
                            index = i;
                            conversations.remove(i);
                            break;
                        }
                    }
                    insertSorted(new_conversation, index);
                }
                new_conversation.saveConversation();
            }
            notifyChanged();
        }
    }

    // 查找会话
    Conversation findConversation(String cid) {
        // Linear scan by id; returns null when no entry matches. Each entry is cast to
        // ConversationItem.
        for (Conversation c : conversations) {
            if (((ConversationItem) c).getConversationId().equals(cid)) {
                return c;
            }
        }

        return null;
    }

    //删除会话
    void removeConversation(String cid) {
        // The id leaves the set even when no list entry matches it.
        conversationIds.remove(cid);
        for (int i = 0, len = conversations.size(); i < len; i++) {
            ConversationItem conversation = (ConversationItem) conversations.get(i);
            if (conversation.getConversationId().equals(cid)) {
                conversations.remove(i);
                // Listeners are told before the stored rows go: deleteConversationData runs first,
                // then every message row for this conversation and account is deleted.
                notifyChanged();
                //删除数据库中该会话的数据和消息
                ((ConversationPresenter) conversation).deleteConversationData();
                DataBaseUtils.deleteValue(context, MessageContract.contentUri, account.getUserId(),
                        "conversationId=?", new String[]{conversation.getConversationId()});
                break;
            }
        }
    }

    /**
     * Empties memory and notifies through onConversationsChanged, then deletes all of this
     * account's conversation and message rows.
     */
    void clearConversations() {
        conversationIds.clear();
        conversations.clear();
        notifyChanged();
        DataBaseUtils.deleteValue(context, ConversationContract.contentUri, account.getUserId(), null, null);
        DataBaseUtils.deleteValue(context, MessageContract.contentUri, account.getUserId(), null, null);
    }

    /**
     * Inserts before the first entry the conversation should precede, or appends. Pinned entries
     * are ordered by higher getTop. A pinned conversation goes before the first unpinned one. An
     * unpinned conversation is compared by time only against unpinned entries, unless it has a
     * draft. Equal keys insert only at preIndex.
     */
    private void insertSorted(ConversationPresenter conversation, int preIndex) {

        ConversationModel newConModel = conversation.getModel();
        int len = conversations.size();
        int i;
        for (i = 0; i < len; i++) {
            Conversation tempCon = conversations.get(i);
            ConversationModel tempConModel = ((ConversationPresenter) tempCon).getModel();

            // Example with unpinned times [90,70,50] and a new 70: with preIndex 1 it goes in at
            // index 1, and with preIndex -1 the scan passes 70 and inserts before 50, at index 2.
            if (newConModel.isTop() && tempConModel.isTop()) {
                if (newConModel.getTop() > tempConModel.getTop()) {
                    conversations.add(i, conversation);
                    break;
                } else if (newConModel.getTop() == tempConModel.getTop()) {
                    if (i == preIndex) {
                        conversations.add(i, conversation);
                        break;
                    }
                }
            } else if (newConModel.isTop() && !tempConModel.isTop()) {
                conversations.add(i, conversation);
                break;
            } else {
                // Without a draft, pinned entries are skipped here, so an unpinned conversation
                // moves past all pinned ones.
                if (conversation.hasDraft() || !tempConModel.isTop()) {
                    if (conversation.getLastTime() > tempCon.getLastTime()) {
                        conversations.add(i, conversation);
                        break;
                    } else if (conversation.getLastTime() == tempCon.getLastTime()) {
                        if (i == preIndex) {
                            conversations.add(i, conversation);
                            break;
                        }
                    }
                }
            }
        }

        // i equals len only when the loop ended without a break, so the conversation goes to the
        // end.
        if (i == len) {
            conversations.add(conversation);
        }
    }

    public void mergeRecentContacts(List<ConversationModel> conversationModels) {
        // A null list is logged with a count of 0 and then skipped by the check below.
        DiagnosticLog.debug("imlog", "开始合并最近联系人会话，count = " + (conversationModels == null ? 0 : conversationModels.size()));
        // Only P2P and SHOP models are handled. New or moved entries are collected in
        // conversations2 and merged into the list by time after the leading draft entries.
        if (conversationModels != null && conversationModels.size() > 0) {
            List<Conversation> conversations2 = new ArrayList<>();
            int modelCount = conversationModels.size();
            for (int i = 0; i < modelCount; i++) {
                Object model = conversationModels.get(i);
                ConversationPresenter newConversation = null;
                if (((ConversationModel) model).getType() == YWConversationType.P2P) {
                    newConversation = new P2PConversationPresenter(presenter, this, (ConversationModel) model, context);
                } else if (((ConversationModel) model).getType() == YWConversationType.SHOP) {
                    newConversation = new ServiceConversationPresenter(presenter, this, (ConversationModel) model, context);
                } else {
                    continue;
                }
                // The match is by id against the current in-memory list, not the database.
                ConversationPresenter oldConversation = (ConversationPresenter) findConversation(((ConversationModel) model).getConversationId());
                // An unknown id becomes a new entry; its messages are cleared and it waits in
                // conversations2.
                if (oldConversation == null) {
                    conversations2.add(newConversation);
                    newConversation.deleteMessages();
                } else {
                    if (oldConversation.getType() == YWConversationType.SHOP
                            || newConversation.getType() == YWConversationType.SHOP) {
                        // When either side is SHOP, the old member order is kept and each new
                        // member is moved to the end. Example: old [A,B] and new [B,C] give
                        // [A,B,C].
                        final String[] memberIds = newConversation.getMemberIds();
                        final String[] oldUserIds = oldConversation.getMemberIds();
                        List<String> newUserIds = new ArrayList();
                        int oldLen2;
                        if (oldUserIds == null) {
                            oldConversation.getModel().setUserIds(memberIds);
                        } else {
                            for (String item : oldUserIds) {
                                newUserIds.add(item);
                            }
                            oldLen2 = memberIds.length;
                            /**需要保持老的会话成员顺序，所以需要移除*/
                            int j;
                            for (j = 0; j < oldLen2; j++) {
                                newUserIds.remove(memberIds[j]);
                                newUserIds.add(memberIds[j]);
                            }
                            oldConversation.getModel().setUserIds(newUserIds.toArray(new String[newUserIds.size()]));
                        }
                    }
                    // An old P2P entry replaced by a SHOP one first takes the newer time and
                    // content. It is then removed, and the new presenter takes over the old one's
                    // model and helpers through copyFrom before being queued.
                    if (oldConversation.getType() == YWConversationType.P2P &&
                            newConversation.getType() == YWConversationType.SHOP) {
                        if (oldConversation.getLastTime() < newConversation.getLastTime()) {
                            oldConversation.getModel().setMessageTime(newConversation.getLastTime());
                            oldConversation.getModel().setContent(newConversation.getTitle2());
                        }
                        conversations.remove(oldConversation);
                        copyFrom(newConversation, oldConversation);
                        conversations2.add(newConversation);
                    } else {
                        // Otherwise the old entry changes only when the new time is later. A draft
                        // entry stays where it is; any other entry is queued for reinsertion. Time
                        // and content are updated and saved in both cases.
                        if (oldConversation.getLastTime() < newConversation.getLastTime()) {
                            if (!oldConversation.hasDraft()) {
                                conversations.remove(oldConversation);
                                conversations2.add(oldConversation);
                            }
                            oldConversation.getModel().setMessageTime(newConversation.getLastTime());
                            oldConversation.getModel().setContent(newConversation.getTitle2());
                            oldConversation.saveConversation();
                        }
                    }
                }
            }

            // Counts the leading run of entries with drafts; the merge starts just after them.
            int index = 0;
            Iterator<Conversation> iterator = conversations.iterator();
            while (iterator.hasNext()) {
                Conversation item = iterator.next();
                if (item.hasDraft()) {
                    index++;
                } else {
                    break;
                }
            }

            int i = 0;
            int len = conversations.size();
            int len2 = conversations2.size();

            //新会话列表不为空时按时间插入
            if (len2 > 0) {
                while (index < len) {
                    Conversation item1 = conversations.get(index);
                    while (i < len2) {
                        Conversation item2 = conversations2.get(i);
                        if (item1.getLastTime() <= item2.getLastTime()) {
                            conversations.add(index, item2);
                            // Queued items that were moved out of the list already have their ids
                            // in the set; adding them again changes nothing.
                            conversationIds.add(item2.getConversationId());
                            i++;
                            index++;
                            len++;
                        } else {
                            break;
                        }
                    }

                    if (i == len2) {
                        break;
                    }
                    index++;
                }
            }


            //旧列表已经遍历完,将剩余的会话追加到末尾
            if (i < len2) {
                for (int j = i; j < len2; j++) {
                    Conversation item = conversations2.get(j);
                    conversations.add(item);
                    conversationIds.add(item.getConversationId());
                }
            }

            // A single notification covers the whole merge.
            notifyChanged();
        }
    }

    /**
     * The replacement presenter shares the old presenter's field references: listeners, observer,
     * model, notifier, message manager and handler.
     */
    protected void copyFrom(ConversationPresenter newConversation, ConversationPresenter oldConversation) {
        newConversation.listeners = oldConversation.listeners;
        newConversation.observer = oldConversation.observer;
        newConversation.model = oldConversation.model;
        newConversation.listenerNotifier = oldConversation.listenerNotifier;
        newConversation.messageManager = oldConversation.messageManager;
        newConversation.messageHandler = oldConversation.messageHandler;
    }

    void updateLastMessage(String cid, ChatMessage message) {
        Conversation conversation = findConversation(cid);
        // Nothing is updated when the conversation is unknown, is not a ConversationPresenter, or
        // the message content is empty.
        if (conversation != null && conversation instanceof ConversationPresenter && !TextUtils.isEmpty(message.getContent())) {
            // Uses <=, so a message with the same time as the conversation still replaces the
            // summary and the latest message.
            if (conversation.getLastTime() <= message.getTime()) {
                ConversationPresenter conversationPresenter = (ConversationPresenter) conversation;
                ConversationModel conversationModel = conversationPresenter.getModel();
                YWMessage lastMessage = (YWMessage) message;
                conversationModel.setContent(AppInitializer.getMessageSummary(lastMessage,
                        ImUtils.convertTaobaoId(account.getUserId()), conversationPresenter.getType()));
                conversationPresenter.getModel().setLatestMessage(lastMessage);
                conversationPresenter.saveConversation();
                ConversationModel model = conversationPresenter.getModel();

                // The stored message time only moves forward, and only after saveConversation has
                // already run above.
                if (model != null && model.getMessageTime() < message.getTime()) {
                    model.setMessageTime(message.getTime());
                }
            }
        }
        // Listeners are notified even when nothing above changed.
        notifyChanged();
    }

    public boolean isMessageDeleted(ChatMessage message) {
        // Returns false without querying when the converter yields null for this message.
        if (messageManager.convert(message, null) == null)
            return false;

        Cursor cursor = null;
        try {
            // The row is matched by message id and sender id; column 0 is the deleted flag, and
            // only the value 1 counts as deleted.
            cursor = DataBaseUtils.query2(context, MessageContract.contentUri, account.getUserId(),
                    new String[]{"deleted"},
                    "messageId =? AND sendId =?",
                    new String[]{String.valueOf(message.getMsgId()), message.getAuthorId()},
                    null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    int deleted = cursor.getInt(0);
                    return deleted == 1;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when no row matches, so an unknown message is reported as not deleted.
        return false;
    }

    //批量更新conversationId - message
    public void updateMessages(Map<String, ChatMessage> messageList) {
        // A null or empty map returns early without notifying listeners.
        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, ChatMessage>> entrys = messageList.entrySet();
        for (Map.Entry<String, ChatMessage> entry : entrys) {
            String cid = entry.getKey();
            Conversation conversation = findConversation(cid);
            ChatMessage message = entry.getValue();
            // Null messages are skipped; other entries are still processed.
            if (message == null) {
                continue;
            }
            Message msg = messageManager.convert(message, null);
            if (conversation != null && msg != null) {
                // Each converted message is marked read before its summary is built.
                msg.setHasRead(YWMessageType.ReadState.read);
                if (conversation instanceof ConversationPresenter && !TextUtils.isEmpty(msg.getContent())) {
                    // Same rule as updateLastMessage: equal times still update the summary.
                    if (conversation.getLastTime() <= msg.getTime()) {
                        ConversationPresenter conversationPresenter = (ConversationPresenter) conversation;
                        conversationPresenter.getModel().setContent(AppInitializer.getMessageSummary(msg,
                                ImUtils.convertTaobaoId(account.getUserId()), conversationPresenter.getType()));
                        conversationPresenter.saveConversation();

                        ConversationModel model = conversationPresenter.getModel();
                        // Unlike updateLastMessage, the latest message is set only when the time
                        // strictly increases.
                        if (model != null && model.getMessageTime() < msg.getTime()) {
                            model.setMessageTime(msg.getTime());
                            model.setLatestMessage(msg);
                        }
                    }
                }
            }
        }
        // One notification after all entries, whether or not any were applied.
        notifyChanged();
    }

    /**
     * Does nothing when no listener is registered.
     */
    protected void notifyChanged() {
        if (listener != null) {
            listener.onConversationsChanged();
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setListener(ConversationUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConversationUpdated(ConversationItem conversation) {
        // Casts to ConversationPresenter, so any other ConversationItem type throws
        // ClassCastException here.
        updateConversation((ConversationPresenter) conversation);
    }

    @Override
    public void onConversationRemoved(ConversationItem conversation) {
        removeConversation(conversation.getConversationId());
    }

    /**
     * Callback for list changes; notifyChanged calls onConversationsChanged.
     */
    public interface ConversationUpdateListener {
        void onConversationsChanged();

        void onConversationsCleared();
    }
}
