package com.alibaba.mobileim.dispatch;

import com.alibaba.mobileim.channel.callback.CallbackListener;

/**
 * Contract for asynchronous loads; results and failures are reported through the given listener.
 */
public interface Notifier {
    public void load(final CallbackListener callbackListener);
    public void loadById(final String plugId, final CallbackListener callbackListener);
    public void loadWithFlag(final boolean flag,final CallbackListener callbackListener);
    /** The chat's text checked as the roaming password (loadById); the listener gets the outcome. */
    public void relogin(String text, CallbackListener callbackListener);
    /** The chat's connection state changed: without one, history is read locally only (loadWithFlag). */
    public void changeConnectionState(boolean connected, CallbackListener callbackListener);
}
