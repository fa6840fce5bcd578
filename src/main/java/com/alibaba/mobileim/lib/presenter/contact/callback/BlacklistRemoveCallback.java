/*
 * Handles the server reply to a request that removes a contact from the blacklist. On a valid
 * reply with return code 0 it resets the cached contact's level to 0, writes that contact's row to
 * the contacts table for the current account, and passes the contact id from the reply to the
 * wrapped listener. Any other reply becomes onError(-1, "") on that listener, and progress calls
 * are ignored.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserContract;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager2;

public class BlacklistRemoveCallback implements CallbackListener {

    private Account account;
    /**
     * Optional listener that receives the final result; every call through it is null-checked, so
     * it may be null.
     */
    private CallbackListener delegate;
    private Contact contact;
    private ContactCache contactStore;
    private ContactManager2 presenter;

    public BlacklistRemoveCallback(Account account, CallbackListener delegate, Contact contact, ContactCache contactStore, ContactManager2 presenter) {
        this.account = account;
        this.delegate = delegate;
        this.contact = contact;
        this.contactStore = contactStore;
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String info) {
        if (delegate != null) {
            delegate.onError(code, info);
        }
    }

    @Override
    public void onProgress(int arg0) {

    }

    @Override
    public void onSuccess(Object... paramArrayOfObject) {
        // Exactly one argument of type CntRspDelblack is expected; a null array, two arguments or
        // another type is reported as a failure without touching the cache or the database.
        if (paramArrayOfObject == null || paramArrayOfObject.length != 1 || !(paramArrayOfObject[0] instanceof CntRspDelblack)) {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug("test", "移出黑名单失败");
            }

            if (delegate != null) {
                delegate.onError(-1, "");
            }

            return;
        }
        CntRspDelblack deleteFromBlacklistRsp = (CntRspDelblack) paramArrayOfObject[0];
        if (deleteFromBlacklistRsp.getRetcode() == 0) {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug("test", "移出黑名单成功");
            }
            // The contact may be null; then only the delegate is notified, and the local cache and
            // stored rows stay as they are.
            if (contact != null) {
                contactStore.updateContactLevel(contact, 0);
                DataBaseUtils.replaceValues(ChannelConfig.getContext(), UserContract.contentUri,
                        account.getAccountId(), contact.toContentValues(1));
            }

            String cntId = deleteFromBlacklistRsp.getContactId();
            if (delegate != null) {
                // The delegate gets a single-element array holding the id reported by the server,
                // not the id taken from the local contact.
                delegate.onSuccess(new Object[]{cntId});
            }
        } else {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug("test", "移出黑名单失败");
            }

            if (delegate != null) {
                delegate.onError(-1, "");
            }
        }
    }

}
