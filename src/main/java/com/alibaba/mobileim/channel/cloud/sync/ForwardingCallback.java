/*
 * Wraps a callback listener so that a tribe reply counts as success only when its return code is
 * zero. A missing reply or one of another type becomes error 0, a non-zero return code becomes
 * that error, and errors and progress pass straight through. A null delegate turns every call into
 * a no-op.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;

public class ForwardingCallback implements CallbackListener {

    private CallbackListener delegate;

    public ForwardingCallback(CallbackListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(Object... result) {
        if (result[0] == null || !(result[0] instanceof ImRspTribe)) {
            if (delegate != null) {
                delegate.onError(0, "");
            }
            return;
        }

        // A non-zero retcode is passed to the delegate as an error.
        int retcode = ((ImRspTribe) result[0]).getRetcode();
        if (retcode == 0) {
            if (delegate != null) {
                delegate.onSuccess(result);
            }
        } else if (delegate != null) {
            delegate.onError(retcode, "");
        }

    }

    @Override
    public void onError(int code, String info) {
        if (delegate != null) {
            delegate.onError(code, info);
        }
    }

    @Override
    public void onProgress(int code) {
        if (delegate != null) {
            delegate.onProgress(code);
        }
    }
}
