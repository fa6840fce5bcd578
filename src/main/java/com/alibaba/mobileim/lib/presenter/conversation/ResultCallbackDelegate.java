/*
 * Wraps a listener so that a successful result whose first element is a non-empty list first
 * triggers loadConversations on the presenter's store. The wrapped listener then receives that
 * load's outcome instead of the original result. Empty or missing results go straight to the
 * wrapped onSuccess. Errors pass through unchanged, and progress from the outer call is dropped.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import java.util.List;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

/**
 * 用于回调前调用'获取最近会话消息'
 * 
 */
public class ResultCallbackDelegate implements CallbackListener {

    String tag = ResultCallbackDelegate.class.getSimpleName();
    TribePresenter presenter;
    CallbackListener delegate;

    public ResultCallbackDelegate(CallbackListener delegate, TribePresenter presenter) {
        this.delegate = delegate;
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object... result) {
        DiagnosticLog.debug(tag, "PresenterResultCallBack\u6210\u529f");
        if (result != null && result.length > 0) {
            // result[0] must be a List, or this cast throws ClassCastException.
            List conversations = (List) result[0];
            if (conversations != null && conversations.size() > 0) {
                presenter.getPresenterStore().loadConversations(new CallbackListener() {
                    @Override
                    public void onSuccess(Object... result) {
                        DiagnosticLog.debug(tag, "getLatestConversationMessages\u6210\u529f");
                        // The wrapped listener receives the load's results, not the original list.
                        delegate.onSuccess(result);
                    }

                    @Override
                    public void onProgress(int i) {
                        delegate.onProgress(i);
                    }

                    @Override
                    public void onError(int i, String s) {
                        DiagnosticLog.debug(tag, "getLatestConversationMessages\u5931\u8d25");
                        delegate.onError(i,s);
                    }
                });
            } else {
                DiagnosticLog.debug(tag, "getLatestConversationMessages\u6210\u529f");
                delegate.onSuccess(result);
            }
        } else {
            DiagnosticLog.debug(tag, "getLatestConversationMessages\u6210\u529f");
            delegate.onSuccess(result);
        }
    }

    @Override
    public void onProgress(int i) {
    }

    @Override
    public void onError(int i, String s) {
        DiagnosticLog.debug(tag, "PresenterResultCallBack\u5931\u8d25");
        delegate.onError(i,s);
    }
}
