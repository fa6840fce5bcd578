/*
 * Turns an ActionConfig into a call on an ActionExecutor, which is built over an ActionRouter and
 * the shared ActionRegistry. executeWithCallback checks the config's async flag, then dispatch
 * applies the config's context and drops requests with an empty action name. It passes the name,
 * the callback, the keep-alive flag and the payload on to the executor.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.text.TextUtils;

public class ActionManager {
    private static ActionRegistry registry = ActionRegistry.getInstance();
    
    //声明dispatch
    private ActionExecutor dispatcher;

    private ActionManager() {
        dispatcher = new ActionExecutor(new ActionRouter(registry));
    }

    public void attachContext(Context context) {
        dispatcher.getActionBridge().setContext(context);
    }

    /**
     * Builds a new manager, with its own executor, on every call; only the static registry is
     * shared between them.
     */
    public static synchronized ActionManager getInstance() {
        return new ActionManager();
    }

    public void execute(ActionConfig actionConfig) {
        executeWithCallback(actionConfig, null);
    }

    public void executeWithCallback(final ActionConfig actionConfig, final ActionCallback callback) {
        if (actionConfig.isAsync()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatch(actionConfig, callback);
                }
            };
            new Thread(task).run();
        } else {
            dispatch(actionConfig, callback);
        }
    }

    private void dispatch(ActionConfig actionConfig, ActionCallback callback) {
        Context ctx = actionConfig.getContext();
        if (ctx != null) {
            dispatcher.init(ctx);
        }
        String requestUrl = actionConfig.getActionName();
        if (TextUtils.isEmpty(requestUrl)) {
            return ;
        }
        // With no callback, the keep-alive flag is forced off on the config itself, so the
        // executor never receives true in that case.
        if (callback == null){
            actionConfig.setKeepAlive(false);
        }
        dispatcher.execute(requestUrl, callback, actionConfig.isKeepAlive(), actionConfig.getPayload());
    }
}
