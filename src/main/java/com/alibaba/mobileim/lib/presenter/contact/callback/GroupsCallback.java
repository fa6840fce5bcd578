/*
 * Receives the server's contact group list and, when asked, rewrites the locally stored groups for
 * the current account. onSuccess only records the response and sets the state to success or failed
 * before notifying the completion listener. The caller then checks getState and calls
 * updateGroups, which compares the response timestamp with the one saved on the TribePresenter and
 * skips the write when they match. A new group list replaces all stored groups, and a default
 * group is inserted when the list yields no entries.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.TokenInfo;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.presenter.contact.ContactEntry;
import com.alibaba.mobileim.lib.model.contact.ContactEntryRow;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.WwGroupContract;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.ArrayList;
import java.util.List;

public class GroupsCallback implements CallbackListener {

    private CompletionCallback listener;
    private ImRspGetWwGroup groups;
    /**
     * Starts as STATE_INIT; onSuccess sets STATE_SUCCESS or STATE_FAILED, while onError leaves it
     * as it was.
     */
    private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;

    private static final String TAG = "g";

    public GroupsCallback(CompletionCallback listener) {
        this.listener = listener;
    }

    public CONTACTS_STATE getState() {
        return state;
    }

    public void setState(CONTACTS_STATE state) {
        this.state = state;
    }

    @Override
    public void onSuccess(Object... paramArrayOfObject) {
        if (paramArrayOfObject == null || paramArrayOfObject.length != 1) {
            state = CONTACTS_STATE.STATE_FAILED;
            listener.onComplete();
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "failed");
            }
            return;
        }
        // No type check precedes this cast, so an argument of another type throws
        // ClassCastException here instead of reaching the failure branch.
        ImRspGetWwGroup group = (ImRspGetWwGroup) paramArrayOfObject[0];
        if (group == null || group.getRetcode() != 0) {
            state = CONTACTS_STATE.STATE_FAILED;
            listener.onComplete();
            if (ChannelConfig.debug) {
                String log;
                if (group != null) {
                    log = "getGroups failed  retCode =" + group.getRetcode();
                } else {
                    log = "getGroups failed ";
                }

                DiagnosticLog.debug(TAG, log);
            }
        } else {
            groups = group;
            state = CONTACTS_STATE.STATE_SUCCESS;
            // The response is stored before the listener runs, so updateGroups can read it from
            // within onComplete.
            listener.onComplete();
        }
    }

    /**
     * Requires a prior successful onSuccess, since groups is read without a null check. Returns
     * false when nothing changed, for example stored stamp 5 and response stamp 5; otherwise
     * returns true and saves the new stamp, even when the response carries no group list, in which
     * case contactEntries and the table are left unchanged.
     */
    public boolean updateGroups(List<ContactEntry> contactEntries, TribePresenter presenter) {
        Context ctx = ChannelConfig.getContext();
        int stampTime = groups.getTimestamp();
        int lastStamp = presenter.getLastStatusCode();
        if (stampTime == lastStamp) {
            return false;
        } else {
            ArrayList<TokenInfo> list = groups.getGroupList();
            if (list != null) {
                contactEntries.clear();
                for (TokenInfo tokenInfo : list) {
                    if (tokenInfo != null) {
                        ContactEntryRow contactEntry = new ContactEntryRow();
                        // Each TokenInfo carries the group id in its start-time field and the
                        // parent id in its end-time field.
                        contactEntry.setId(tokenInfo.getStartTime());
                        contactEntry.setName(tokenInfo.getLabel());
                        contactEntry.setParentId(tokenInfo.getEndTime());
                        contactEntries.add(contactEntry);
                    }
                }
                // All stored groups of this account are deleted before the new set is inserted, so
                // the table reflects only this response.
                DataBaseUtils.deleteValue(ctx, WwGroupContract.contentUri, presenter.getChannelSession().getAccountId(), null, null);
                // If every entry was null or the list was empty, one default group with id 0 and
                // parent 0 is stored so at least one group exists.
                if (contactEntries.size() == 0) {
                    ContactEntryRow defaultGroup = new ContactEntryRow();
                    defaultGroup.setId(0L);
                    defaultGroup.setName("未分组联系人");
                    defaultGroup.setParentId(0L);
                    contactEntries.add(defaultGroup);
                }
                ContentValues[] contentValues = new ContentValues[contactEntries.size()];
                for (int i = 0, j = contactEntries.size(); i < j; i++) {
                    // The cast holds because every element added to the cleared list above is a
                    // ContactEntryRow.
                    contentValues[i] = ((ContactEntryRow) contactEntries.get(i)).toContentValues();
                }
                DataBaseUtils.insertValues(ctx, WwGroupContract.contentUri, presenter.getChannelSession().getAccountId(), contentValues);
            }
            presenter.setLastStatusCode(stampTime);
        }
        return true;
    }

    @Override
    public void onError(int code, String info) {
        listener.onComplete();
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "onError code=" + code + " info=" + info);
        }
    }

    @Override
    public void onProgress(int arg0) {

    }
}
