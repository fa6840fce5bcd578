/*
 * Keeps an in-memory cache of one account's contacts, split into four maps (primary, subscribed,
 * tribe and other) by each contact's subscription flag, level and contact type. A single shared
 * instance is created per account id, and asking for a different account replaces it with a new,
 * empty cache. loadContacts fills the maps from the contacts content provider one page at a time,
 * and the getOrCreate methods return a cached contact or build a new one and file it through
 * putContact. Group rows are loaded separately into a list of contact entries.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.gingko.presenter.contact.ContactEntry;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.ContactEntryRow;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的联系人信息缓存，包括好友和非好友
 *
 */
public class ContactCache {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * cache to other threads.
     */
    public volatile static ContactCache instance;

    /**
     * Static and written by the constructor, so it always names the account of the most recently
     * created instance, which getInstance compares against.
     */
    private static volatile String accountId;

    /**
     * Maps user id to priority; only the non-type-2 branch of loadContacts copies these values
     * onto loaded contacts, so entries must be present before loading to take effect.
     */
    private Map<String, Integer> priorities = new ConcurrentHashMap<String, Integer>();
    private Map<String,Contact> primaryContacts = new ConcurrentHashMap<String,Contact>();
    /**
     * Primary, other and priority maps are concurrent hash maps, while the tribe and subscribed
     * maps are synchronized linked hash maps that keep insertion order.
     */
    private Map<String,Contact> otherContacts = new ConcurrentHashMap<String,Contact>();
    //有序保存的群联系人
    private Map<String,Contact> tribeContacts = Collections.synchronizedMap(new LinkedHashMap<String,Contact>());
    private Map<String,Contact> subscribedContacts = Collections.synchronizedMap(new LinkedHashMap<String,Contact>());
    /**
     * Rows per query page; the load loop advances its offset by this amount and stops at the first
     * page returning fewer rows.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Plain list, cleared and refilled by loadContactEntries.
     */
    private List<ContactEntry> contactEntries =new ArrayList<ContactEntry>();

    private ContactCache(String accountId) {
        this.accountId = accountId;
    }

    /**
     * A call with a different account id replaces the instance. For example, getInstance("a"),
     * then getInstance("b"), then getInstance("a") builds three separate caches, and the third
     * starts empty.
     */
    public static ContactCache getInstance(final String accountId) {
        if(instance ==null|| !TextUtils.equals(accountId,ContactCache.accountId)) {
            synchronized (ContactCache.class) {
                if (instance == null || !TextUtils.equals(accountId, ContactCache.accountId)) {
                    instance = new ContactCache(accountId);
                }
            }
        }
        return instance;
    }

    /**
     * Searches primary, then subscribed, then other, then tribe, and returns the first match or
     * null when the id is in none of them.
     */
    public Contact getContact(String userId) {
        Contact contact = primaryContacts.get(userId);
        if (contact == null) {
             contact=subscribedContacts.get(userId);
        }
        if (contact == null) {
            contact= otherContacts.get(userId);
        }
        if(contact==null){
            contact= tribeContacts.get(userId);
        }
        return contact;
    }

    public static String getAccountId() {
        return accountId;
    }

    /**
     * Returns null for an empty id. Only the primary, subscribed and other maps are searched
     * before a new contact is created with the given nickname, prepared for display and filed by
     * putContact.
     */
    synchronized public Contact getOrCreateContact(String userId,String nickName) {
        Contact contact = null;
        if(!TextUtils.isEmpty(userId)){
            contact = primaryContacts.get(userId);
            if(contact !=null){
                return contact;
            }
            contact =subscribedContacts.get(userId);
            if(contact!=null){
                return contact;
            }
            contact = otherContacts.get(userId);
            if (contact != null) {
                return contact;
            }
            Contact contact1 = new Contact(userId);
            contact1.setNickName(nickName);
            contact1.prepareDisplayData();
            putContact(contact1);
            contact = contact1;
        }
        return contact;
    }

   /**
    * Overwrites the note on an existing cached contact as well as on a newly created one, and it
    * relies on userId being non-empty so a contact is returned.
    */
   synchronized public Contact getOrCreateContactWithNote(String userId,String nickName,String note) {
        Contact contact = getOrCreateContact(userId, nickName);
       contact.setNote(note);
       return contact;
    }

    public int getPrimaryCount() {
        return primaryContacts.size();
    }

    public Map<String, Contact> getOtherContacts() {
        return otherContacts;
    }

    /**
     * 从数据库分页加载联系人到内存
     */
    public boolean loadContacts(Context context, Account account) {
        // SDK type 2 uses the account id, or the login id when the account id is empty. It skips
        // rows of type 4, pages in ascending _id order and leaves one fixed official account out
        // of the cache. The other branch pages by lastUpdateProfile descending.
        if (ChannelConfig.getSdkType() == 2) {
            String agooAccountId;
            if (TextUtils.isEmpty(account.getAccountId())) {
                if (account.getLoginId() != null) {
                    agooAccountId = account.getLoginId();
                } else {
                    return false;
                }
            } else {
                agooAccountId = account.getAccountId();
            }
            if (TextUtils.isEmpty(agooAccountId)) {
                return false;
            }

            // Offset paging example: with 250 rows the queries use offsets 0, 100 and 200, and the
            // third returns 50 rows, which is under 100, so the load ends. With exactly 200 rows a
            // third query returns 0 rows and ends it. A null cursor also counts as 0.
            int cursor = 0;
            while (true) {
                Cursor agooCursor = null;
                try {
                    agooCursor = DataBaseUtils.query2(context, ContactsTables.UserContract.contentUri,
                            agooAccountId, null, "type!=?",
                            new String[]{"4"}, "_id asc limit " + cursor + "," + PAGE_SIZE);
                    int count = 0;
                    if (agooCursor != null) {
                        while (agooCursor.moveToNext()) {
                            String userId = agooCursor.getString(agooCursor.getColumnIndex("userId"));
                            if (!TextUtils.isEmpty(userId)) {
                                Contact contact = new Contact(userId);
                                contact.setFromCursor(agooCursor, 0);
                                if(!"example_official_account".equals(contact.getUserId())) {
                                    putContact(contact);
                                }
                            }
                        }
                        count = agooCursor.getCount();
                    }
                    cursor += PAGE_SIZE;
                    if (count < PAGE_SIZE) {
                        // Success means at least one primary contact; contacts filed only into the
                        // subscribed, tribe or other maps do not make this true.
                        return getPrimaryCount() <= 0 ? false : true;
                    }
                } finally {
                    // Runs on every page, including the one that returns, so each cursor is closed
                    // before the next query or the exit.
                    if (agooCursor != null) {
                        agooCursor.close();
                    }
                }

            }

        } else {
            int cursor = 0;

            while (true) {
                Cursor wwcursor = null;
                try {
                    wwcursor = DataBaseUtils.query2(context, ContactsTables.UserContract.contentUri,
                            account.getAccountId(), null, null, null, "lastUpdateProfile desc limit " + cursor + "," + PAGE_SIZE);
                    int count = 0;
                    if (wwcursor != null) {
                        while (wwcursor.moveToNext()) {
                            String userId = wwcursor.getString(wwcursor.getColumnIndex("userId"));
                            if (!TextUtils.isEmpty(userId)) {
                                Contact contact = new Contact(userId);
                                contact.setFromCursor(wwcursor, 1);
                                // Priorities are applied before putContact so the stored contact
                                // already carries them.
                                if (priorities != null && priorities.containsKey(contact.getUserId())) {
                                    contact.setPriority(priorities.get(contact.getUserId()));
                                }
                                putContact(contact);
                            }
                        }
                        count = wwcursor.getCount();
                    }
                    cursor += PAGE_SIZE;
                    if (count < PAGE_SIZE) {
                        return getPrimaryCount() <= 0 ? false : true;
                    }
                } finally {
                    if (wwcursor != null) {
                        wwcursor.close();
                    }
                }
            }
        }
    }

    public Map<String, Integer> getPriorities() {
        return priorities;
    }

    /**
     * Precedence: subscribed wins over level 1, which wins over contact type 1. For example, a
     * subscribed level-1 contact goes into the subscribed map, not the primary one.
     */
    public void putContact(Contact contact) {
        if (contact.isSubscribed()) {
            subscribedContacts.put(contact.getUserId(), contact);
        } else if (contact.getLevel() == 1) {
            primaryContacts.put(contact.getUserId(), contact);
        }else if (contact.getContactType() == 1) {
            tribeContacts.put(contact.getUserId(),contact);
        } else {
            otherContacts.put(contact.getUserId(), contact);
        }
    }

    /**
     * 清除内存中的联系人
     */
    public void clearAll() {
        // Leaves contactEntries and the shared instance untouched; only the four contact maps and
        // priorities are emptied.
        otherContacts.clear();
        primaryContacts.clear();
        tribeContacts.clear();
        subscribedContacts.clear();
        priorities.clear();
    }

    /**
     * Removes the id from the first map that holds it, checking primary, subscribed, tribe and
     * then other, and returns the removed contact or null.
     */
    public Contact removeContact(String userId) {
        Contact contact =primaryContacts.remove(userId);
        if(contact ==null){
            contact =subscribedContacts.remove(userId);
        }
        if(contact ==null){
            contact =tribeContacts.remove(userId);
        }
        return contact==null?otherContacts.remove(userId):contact;
    }

    /**
     * Uses a different precedence from putContact: level 1 goes to primary even when subscribed.
     * Contacts with a null user id are skipped.
     */
    public void putContacts(List<Contact> contacts ) {
        for(Contact contact: contacts){
            if(contact.getUserId() !=null) {
                if (contact.getLevel() == 1) {
                    primaryContacts.put(contact.getUserId(), contact);
                } else {
                    if (contact.isSubscribed()) {
                        subscribedContacts.put(contact.getUserId(), contact);
                    } else if (contact.getContactType() == 1) {
                        tribeContacts.put(contact.getUserId(),contact);
                    } else {
                        otherContacts.put(contact.getUserId(), contact);
                    }
                }
            }
        }
    }

    /**
     * Unlike getOrCreateContact, this also searches the tribe map. An empty nickname falls back to
     * ImUtils.getShortUserId. With isSave it writes the new contact to the database under the
     * static accountId before caching it.
     */
    synchronized public Contact getOrCreateContactAndSave(String userId,String nickName,boolean isSave) {
        Contact contact = null;
        if(!TextUtils.isEmpty(userId)){
            contact = primaryContacts.get(userId);
            if(contact !=null){
                return contact;
            }
            contact =subscribedContacts.get(userId);
            if(contact!=null){
                return contact;
            }
            contact = otherContacts.get(userId);
            if (contact != null) {
                return contact;
            }
            contact = tribeContacts.get(userId);
            if (contact != null) {
                return contact;
            }
            contact = new Contact(userId);
            if(TextUtils.isEmpty(nickName)){
                contact.setNickName(ImUtils.getShortUserId(userId));
            }else{
                contact.setNickName(nickName);
            }
            contact.prepareDisplayData();
            if(isSave){
                DataBaseUtils.replaceValues(ChannelConfig.getContext(), ContactsTables.UserContract.contentUri,accountId,contact.toContentValues(1));

            }
            putContact(contact);
        }
        return contact;
    }

    public void clearOtherContacts() {
        otherContacts.clear();
    }

    /**
     * Same lookup and nickname fallback as getOrCreateContactAndSave, but it never writes to the
     * database.
     */
    public synchronized Contact getOrCreateContactByName(String userId,String nickName) {
        Contact contact = null;
        if(!TextUtils.isEmpty(userId)){
            contact = primaryContacts.get(userId);
            if(contact !=null){
                return contact;
            }
            contact =subscribedContacts.get(userId);
            if(contact!=null){
                return contact;
            }
            contact = otherContacts.get(userId);
            if (contact != null) {
                return contact;
            }
            contact = tribeContacts.get(userId);
            if (contact != null) {
                return contact;
            }
            contact = new Contact(userId);
            if(TextUtils.isEmpty(nickName)){
                contact.setNickName(ImUtils.getShortUserId(userId));
            }else{
                contact.setNickName(nickName);
            }
            contact.prepareDisplayData();
            putContact(contact);
        }
        return contact;
    }

    /**
     * Removal must happen before the level changes, because putContact picks the target map from
     * the new level. This moves the contact to the map that matches it.
     */
    public void updateContactLevel(Contact contact,int level) {
        removeContact(contact.getUserId());
        contact.setLevel(level);
        putContact(contact);
    }

    /**
     * Same remove-change-reinsert order as updateContactLevel, keyed on contact type instead.
     */
    public void updateContactType(Contact contact,int type) {
        removeContact(contact.getUserId());
        contact.setContactType(type);
        putContact(contact);
    }

    /**
     * Zeroes lastUpdateTime for contacts in the primary, subscribed and other maps; tribe contacts
     * keep their times.
     */
    public void resetAllUpdateTimes() {
        Set<Map.Entry<String, Contact>> entryset = primaryContacts.entrySet();
        for(Map.Entry<String,Contact> entry:entryset){
            if(entry!=null){
                Contact contact =entry.getValue();
                if(contact!=null){
                    contact.setLastUpdateTime(0L);
                }
            }
        }
        entryset = subscribedContacts.entrySet();
        for(Map.Entry<String,Contact> entry:entryset){
            if(entry!=null){
                Contact contact =entry.getValue();
                if(contact!=null){
                    contact.setLastUpdateTime(0L);
                }
            }
        }
        entryset = otherContacts.entrySet();
        for(Map.Entry<String,Contact> entry:entryset){
            if(entry!=null){
                Contact contact =entry.getValue();
                if(contact!=null){
                    contact.setLastUpdateTime(0L);
                }
            }
        }
    }

    public Map<String, Contact> getTribeContacts() {
        return tribeContacts;
    }

    /**
     * Stores the caller's map itself, so ordering and thread safety afterwards depend on the map
     * passed in.
     */
    public void setTribeContacts(Map<String, Contact> tribeContacts) {
        this.tribeContacts = tribeContacts;
    }

    public Map<String, Contact> getSubscribedContacts() {
        return subscribedContacts;
    }

    /**
     * Returns the field itself, so the caller sees, and can change, the cache's own map.
     */
    public Map<String, Contact> getPrimaryContacts() {
        return primaryContacts;
    }

    public List<ContactEntry> getContactEntries() {
        return contactEntries;
    }

    /**
     * Reads every row from the group table URI with the account id appended, turning each row into
     * a ContactEntryRow. The list is cleared first, so a failed or empty query leaves it empty.
     */
    public boolean loadContactEntries(Context context, Account account) {
        contactEntries.clear();
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsTables.WwGroupContract.contentUri, account.getAccountId()),
                    null, null, null, null);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    ContactEntryRow contactGp = new ContactEntryRow();
                    contactGp.setFromCursor(cursor);
                    contactEntries.add(contactGp);
                }
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }

        }
        // False means the query produced no group rows, including the case where the cursor was
        // null.
        if(contactEntries.isEmpty()){
            return false;
        }
        return true;
    }
}
