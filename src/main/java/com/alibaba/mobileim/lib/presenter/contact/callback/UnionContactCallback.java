/*
 * Receives the channel's answer to a union contact request, records whether it succeeded, and lets
 * the owner merge the returned contacts into the contact cache. The channel calls onSuccess or
 * onError, and each of them reports to the completion callback. onSuccess also keeps the response
 * and sets the state that the owner reads through getState. The owner then calls updateContacts,
 * which does nothing when the response timestamp equals the value held by the tribe presenter.
 * Otherwise it refreshes each cached contact and posts a save task to the main thread.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetUnionContact;
import com.alibaba.mobileim.channel.itf.mimsc.UserProfile;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager2;
import com.alibaba.mobileim.lib.presenter.contact.save.SaveContactsTask;

import java.util.ArrayList;
import java.util.List;

public class UnionContactCallback implements CallbackListener {
    private CompletionCallback listener;
    public static final String TAG = "f";

    private ContactManager2 presenter;
    /**
     * Set only by a successful onSuccess and null until then, so updateContacts must wait until
     * the state is STATE_SUCCESS.
     */
    private ImRspGetUnionContact unionContact;
    /**
     * Starts at STATE_INIT; only onSuccess and setState change it.
     */
    private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;

    public UnionContactCallback(CompletionCallback completionListener, ContactManager2 contactMgr) {
        listener = completionListener;
        presenter = contactMgr;
    }

    public CONTACTS_STATE getState() {
        return state;
    }

    public void setState(CONTACTS_STATE state) {
        this.state = state;
    }

    @Override
    public void onError(int code, String info) {
        // The listener is notified before the debug-only log line, and the state field is left as
        // it was.
        listener.onComplete();
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG, "onError code=" + code + " info=" + info);
        }

    }

    @Override
    public void onProgress(int arg0) {

    }

    @Override
    public void onSuccess(Object... paramArrayOfObject) {
        // The response must arrive as exactly one argument; no arguments, a null array or two
        // arguments all count as failure.
        if (paramArrayOfObject == null || paramArrayOfObject.length != 1) {
            state = CONTACTS_STATE.STATE_FAILED;
            listener.onComplete();
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "failed");
            }

            return;
        }
        ImRspGetUnionContact contact = (ImRspGetUnionContact) paramArrayOfObject[0];
        // Both retcode 0 and -2 are taken as success; any other code, for example 5, logs "get
        // contact err =5" and sets STATE_FAILED.
        if (contact == null || (contact.getRetcode() != 0 && contact.getRetcode() != -2)) {
            String log;
            if (contact != null) {
                log = "get contact err =" + contact.getRetcode();
            } else {
                log = "get contact err";
            }

            DiagnosticLog.warn(TAG, log);
            state = CONTACTS_STATE.STATE_FAILED;
            listener.onComplete();
        } else {
            unionContact = contact;
            state = CONTACTS_STATE.STATE_SUCCESS;
            listener.onComplete();
        }
    }


    /**
     * Returns false without touching the cache when the timestamp is unchanged, and true once a
     * save has been scheduled.
     */
    public boolean updateContacts(ContactCache contactStore, final ContactManager2 contactMgr, final TribePresenter presenter) {
        int timeStamp = unionContact.getTimestamp();
        if (ChannelConfig.debug) {
            DiagnosticLog.debug(TAG + "@contact", "timeStamp = " + timeStamp + "account.getWwContactTimeStamp() = " + presenter.getLastErrorCode());
        }
        // When the response timestamp equals the number last stored through setLastErrorCode, the
        // contacts are treated as already saved.
        if (timeStamp == presenter.getLastErrorCode()) {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG + "@contact", "timeStamp == account.getWwContactTimeStamp()," +
                        ",return false!No UPDATE!");
            }
            return false;
        }
        final List<String> userIds = new ArrayList<>();
        StringBuilder unKnownUser = new StringBuilder();
        final List<UserProfile> userProfileList = unionContact.getContactList();

        final ContentValues[] bulk = new ContentValues[userProfileList.size()];
        int i = 0;
        // Profiles that are null or have no name are skipped, so userIds holds only named
        // profiles.
        for (UserProfile userProfile : userProfileList) {
            if (userProfile != null && userProfile.getName() != null) {
                String cntId = (userProfile.getName());
                userProfile.setName(cntId);
                final Contact contact = contactStore.getOrCreateContact(cntId, userProfile.getAvatarUrl());
                if (contact != null) {
                    // The cached avatar is replaced only when the new URL is non-empty and
                    // different, and display data is then rebuilt so it matches.
                    if (!TextUtils.isEmpty(userProfile.getAvatarUrl()) && !userProfile.getAvatarUrl().equals(contact.getAvatarUrl())) {
                        contact.setAvatarUrl(userProfile.getAvatarUrl());
                        contact.prepareDisplayData();
                    }
                    // Contacts that have never had display data prepared get it built here, even
                    // when their avatar did not change.
                    if (contact.getDerivedData() == null) {
                        contact.prepareDisplayData();
                    }
                    contact.setLastUpdateTime(userProfile.getUpdateTime());
                    contactStore.updateContactLevel(contact, 1);
                    if (TextUtils.isEmpty(contact.getShowName())) {
                        unKnownUser.append(cntId).append(",");
                    }
                    // A priority is copied from the cache's priority map only when that map exists
                    // and holds this user id.
                    if (contactStore.getPriorities() != null && contactStore.getPriorities().containsKey(contact.getUserId())) {
                        int priority = contactStore.getPriorities().get(contact.getUserId());
                        contact.setPriority(priority);
                    }
                    bulk[i] = contact.toContentValues(1);
                }
                if (ChannelConfig.debug) {
                    DiagnosticLog.debug(TAG + "@contact", "ids.add(cntId):" + cntId);
                }

                userIds.add(cntId);
            }
            i++;
        }
        // The save task is always created and executed on the main thread, whichever thread calls
        // this method, and it receives the collected userIds.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SaveContactsTask saveContactsTask = new SaveContactsTask(presenter, userIds, contactStore, contactMgr);
                saveContactsTask.execute();
            }
        });

        // The timestamp is stored right after the post and before the task runs, so a repeated
        // call with the same response returns false.
        presenter.setLastErrorCode(timeStamp);

        return true;
    }

}
