/*
 * Converts between a JSON array of subscription entries and a list of SubscriptionItem objects,
 * using one key-to-field mapping in both directions (for example "title" to nick, "sort" to order,
 * "membercount" to pageStart). unpackData appends parsed items to the held list, getItems returns
 * that list sorted by OrderComparator, and packData writes it back out. A byte array serves as the
 * monitor for parsing and sorting.
 */
package com.alibaba.mobileim.channel.json;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginListParser implements MessageParser {

    private static final String TAG = "d";
    private static final String MEMBER_COUNT_KEY = "membercount";
    private static final String SUBSCRIBED_KEY = "subscribed";
    private static final String CHILD_KEY = "child";
    private static final String CAN_UNINSTALL_KEY = "canUninstall";
    private static final String SORT_KEY = "sort";
    private static final String TEMPLATE_TYPE_KEY = "templateType";
    private static final String UNREAD_FLAG_KEY = "unReadFlag";
    private static final String DESC_KEY = "desc";
    private static final String LOGO_URL_KEY = "logoUrl";
    private static final String TITLE_KEY = "title";
    private static final String PID_KEY = "pid";
    private static final String ID_KEY = "id";
    private static final String IS_NEW_KEY = "is_new";
    /**
     * An empty array used only as a lock; unpackData's loop and getItems' sort hold it, while
     * setItems and packData do not.
     */
    private byte[] lock = new byte[0];
    /**
     * Starts as a Vector, so a single add or get is synchronized, but setItems may swap in any
     * list.
     */
    private List<SubscriptionItem> items = new Vector<SubscriptionItem>();


    @Override
    public String packData() {
        // An empty list packs to an empty string, not "[]".
        if(items == null || items.isEmpty()){
            return "";
        }

        JSONArray jsonArr = new JSONArray();
        for(SubscriptionItem item : items){
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject();
                jsonObj.put(ID_KEY, item.sourceId);
                // A null sourceType is written as pid 0, and on the following lines a null or
                // empty nick, a null remark and a null signature each become an empty string.
                jsonObj.put(PID_KEY, item.sourceType == null ? 0 : item.sourceType);
                jsonObj.put(TITLE_KEY, TextUtils.isEmpty(item.nick) ? "" : item.nick);
                jsonObj.put(LOGO_URL_KEY, item.remark == null ? "" : item.remark);
                jsonObj.put(DESC_KEY, item.signature == null ? "" : item.signature);
                jsonObj.put(SORT_KEY, item.order);
                jsonObj.put(TEMPLATE_TYPE_KEY, item.pageSize);
                jsonObj.put(UNREAD_FLAG_KEY, item.pageEnd);
                jsonObj.put(CAN_UNINSTALL_KEY, item.online);
                jsonObj.put(CHILD_KEY, item.locked);
                jsonObj.put(SUBSCRIBED_KEY, item.subscribed);
                jsonObj.put(MEMBER_COUNT_KEY, item.pageStart);
                jsonObj.put(IS_NEW_KEY,item.enabled);
                jsonArr.put(jsonObj);
            } catch (JSONException e1) {
                DiagnosticLog.error(TAG, "packData cause error:"+e1.getMessage());
            }
        }
        return jsonArr.toString();
    }

    @Override
    public int unpackData(String source) {
        // Null or empty input returns -1 before any parsing.
        if (TextUtils.isEmpty(source)) {
            return -1;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(source);
            synchronized (lock) {
                for (int p = 0; p < array.length(); p++) {
                    SubscriptionItem item = new SubscriptionItem();
                    JSONObject obj = array.getJSONObject(p);
                    item.sourceId = obj.getInt(ID_KEY);
                    // Only pid and is_new are optional: a missing pid gives 0 and a missing is_new
                    // leaves enabled at its default. Every other key is required, and getInt or
                    // getBoolean throws when one is absent.
                    if (obj.has(PID_KEY))
                        item.sourceType = obj.getInt(PID_KEY);
                    else
                        item.sourceType = 0;
                    item.nick = obj.getString(TITLE_KEY);
                    item.remark = obj.getString(LOGO_URL_KEY);
                    item.signature= obj.getString(DESC_KEY);
                    item.pageEnd = obj.getInt(UNREAD_FLAG_KEY);
                    item.pageSize = obj.getInt(TEMPLATE_TYPE_KEY);
                    item.order = obj.getInt(SORT_KEY);
                    item.online = obj.getBoolean(CAN_UNINSTALL_KEY);
                    item.locked = obj.getBoolean(CHILD_KEY);
                    item.subscribed = obj.getBoolean(SUBSCRIBED_KEY);
                    item.pageStart = obj.getInt(MEMBER_COUNT_KEY);
                    if (obj.has(IS_NEW_KEY)) {
                        item.enabled = obj.getBoolean(IS_NEW_KEY);
                    }
                    // Items are added one at a time, so if entry 3 of 5 lacks "sort", entries 1
                    // and 2 stay in the list while the call returns -1. Repeated calls keep
                    // appending to whatever the list already holds.
                    items.add(item);
                }
                return 0;
            }
        } catch (JSONException e1) {
            DiagnosticLog.errorWithThrowable("WxException", e1.getMessage(), e1);
            return -1;
        }

    }

    public void setItems(List<SubscriptionItem> items) {
        this.items = items;
    }

    public List<SubscriptionItem> getItems() {
        // An empty list comes back without taking the lock; otherwise it is sorted in place, so
        // the caller gets the very list object the parser holds.
        if (items.isEmpty()) {
            return items;
        }
        synchronized (lock) {
            Collections.sort(items, new SubscriptionItem.OrderComparator());

        }
        return items;
    }
}
