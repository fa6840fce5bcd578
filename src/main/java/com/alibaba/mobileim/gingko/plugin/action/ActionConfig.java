/*
 * Carries the settings for one action request from the helpers to ActionManager. It holds the
 * action name, which is the request string handed to the dispatcher, and a context that is applied
 * before dispatch. It also has an async flag defaulting to true, a keepAlive flag defaulting to
 * false, and a payload passed along with the request.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;

/**
 * actionName参数说明，scheme请使用:openim 或 wangwang，authority为:pluginName,path为:methodName
 * 例如：openim://YWTestPlugin/openTaobao
 * or
 * wangwang://YWTestPlugin/openTaobao
 */
public class ActionConfig {

    private boolean async = true;//默认为异步请求
    private Context context;
    /**
     * A null or empty name makes ActionManager.dispatch return without doing anything.
     */
    private String actionName;
    private boolean keepAlive = false;
    private Object data;
    private Object payload;


    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

}
