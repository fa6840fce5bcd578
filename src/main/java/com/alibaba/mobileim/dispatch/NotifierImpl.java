/*
 * Forwards notifier calls to the CloudMessageService obtained from a TribePresenter during init:
 * load queries read status, loadById fetches remotely, loadWithFlag syncs read state. init must
 * run first; load and loadById use the service without a null check, while loadWithFlag does
 * nothing when it is absent.
 */
package com.alibaba.mobileim.dispatch;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;

public class NotifierImpl implements Notifier {

    private TribePresenter presenter;
    private CloudMessageService contactPresenter;

    public void init(final TribePresenter tribePresenter){
        presenter = tribePresenter;
        // The service reference is cached here and not re-read from the presenter later.
        contactPresenter = presenter.getPresenterCallback();
    }

    @Override
    public void load(CallbackListener callbackListener) {
        contactPresenter.queryReadStatus(callbackListener);
    }

    @Override
    public void loadById(String plugId, CallbackListener callbackListener) {
        contactPresenter.fetchRemote(plugId,callbackListener);
    }

    @Override
    public void loadWithFlag(final boolean flag,final CallbackListener callbackListener) {
        if(contactPresenter != null) {
            contactPresenter.syncReadState(flag,callbackListener);
        }
    }

    /** The text the chat sends (the roaming password) is checked by the cloud: loadById. */
    @Override
    public void relogin(String text, CallbackListener callbackListener) {
        loadById(text, callbackListener);
    }

    /** Without a connection the chat's history is read from the local store only: loadWithFlag. */
    @Override
    public void changeConnectionState(boolean connected, CallbackListener callbackListener) {
        // Passes connected as loadWithFlag's flag, so this does nothing before init.
        loadWithFlag(connected, callbackListener);
    }
}
