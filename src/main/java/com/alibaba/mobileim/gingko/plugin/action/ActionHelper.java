/*
 * Static helpers that wrap action strings in an ActionConfig and hand it to a new ActionManager.
 * The list and single-string senders turn the actions into a JSON object and store that text as
 * the action name, while sendRawAction passes its string on unchanged. Every sender marks the
 * config async. Senders without a caller callback use keepAlive false, and the callback variants
 * set it true. A null or empty list sends nothing.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action工具类
 */
public class ActionHelper {

    /**
     * 批量发送请求,不会接收返回值
     * @param context 当前上下文
     * @param actions action的标识
     */
    public static void sendActions(Context context, List<String> actions){
        // A null or empty list returns before any config is built, so nothing reaches the manager.
        boolean isArrayData = actions != null && actions.size() > 0;
        if (isArrayData) {
            ActionConfig config = new ActionConfig();
            config.setAsync(true);
            config.setContext(context);
            config.setKeepAlive(false);
            // The action name carries JSON rather than one URL; for example ["a","b"] becomes
            // {"action":["a","b"]}.
            String actionsData = toJson(actions);
            config.setActionName(actionsData);
            // All three methods do nothing, so results and errors are dropped. Because the
            // callback is non-null, dispatch leaves keepAlive at the false set above.
            ActionCallback callback = new ActionCallback() {
                @Override
                public void onResult(int i, Intent intent) {
                    //不处理
                }

                @Override
                public void onError(int i, String s) {
                    //不处理
                }

                @Override
                public void onComplete(Map<String, Object> extras) {
                    //不处理
                }
            };
            // getInstance builds a new manager on each call, so each send gets its own dispatcher
            // and router over the shared registry.
            ActionManager.getInstance().executeWithCallback(config, callback);
        }
    }

    /**
     * 发送请求,不会接收返回值
     * @param context 当前上下文
     * @param request action的标识
     */
    public static void sendAction(Context context, String request){
        // Wraps the single request in a one-element list so it takes the same JSON form as the
        // batch senders.
        List<String> actions = new ArrayList<String>();
        actions.add(request);
        boolean isArrayData = actions != null && actions.size() > 0;
        if (isArrayData) {
            ActionConfig config = new ActionConfig();
            config.setAsync(true);
            config.setContext(context);
            config.setKeepAlive(false);
            String actionsData = toJson(actions);
            config.setActionName(actionsData);
            ActionCallback callback = new ActionCallback() {
                @Override
                public void onResult(int i, Intent intent) {
                    //不处理
                }

                @Override
                public void onError(int i, String s) {
                    //不处理
                }

                @Override
                public void onComplete(Map<String, Object> extras) {
                    //不处理
                }
            };
            ActionManager.getInstance().executeWithCallback(config, callback);
        }
    }

    /**
     * 发送请求,接收返回值
     * @param context 当前上下文
     * @param request action的标识
     * @param callback 请求返回的结果集
     */
    public static void sendActionWithCallback(Context context, String request, ActionCallback callback){
        List<String> actions = new ArrayList<String>();
        actions.add(request);
        boolean isArrayData = actions != null && actions.size() > 0;
        if (isArrayData) {
            ActionConfig config = new ActionConfig();
            config.setAsync(true);
            config.setContext(context);
            // keepAlive true survives only if the caller's callback is non-null; with a null
            // callback, dispatch resets it to false.
            config.setKeepAlive(true);
            String actionsData = toJson(actions);
            config.setActionName(actionsData);
            ActionManager.getInstance().executeWithCallback(config, callback);
        }
    }

    /**
     * 批量发送请求,接收返回值
     * @param context 当前上下文
     * @param actions action的标识
     * @param callback 请求返回的结果集
     */
    public static void sendActionsWithCallback(Context context, List<String> actions, ActionCallback callback){
        boolean isArrayData = actions != null && actions.size() > 0;
        if (isArrayData) {
            ActionConfig config = new ActionConfig();
            config.setAsync(true);
            config.setContext(context);
            config.setKeepAlive(true);
            String actionsData = toJson(actions);
            config.setActionName(actionsData);
            ActionManager.getInstance().executeWithCallback(config, callback);
        }
    }

    /**
     * Builds {"action":[...]} with the items in list order at indexes 0 to n-1. A JSONException is
     * printed and the object built so far is still returned, at worst "{}". The list must not be
     * null.
     */
    public static String toJson(List<String> actions){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray  = new JSONArray();
        try {
            int i = 0;
            while (i < actions.size()) {
                jsonArray.put(i, actions.get(i));
                i++;
            }
            jsonObject.put("action", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 发送请求,不会接收返回值
     * @param context 当前上下文
     * @param rawAction action的Json串
     */
    public static void sendRawAction(Context context, String rawAction){
        // Used as the action name exactly as given, with no JSON wrapping. A null string sends
        // nothing, while an empty one reaches dispatch and stops there.
        if(rawAction != null){
            ActionConfig config = new ActionConfig();
            config.setAsync(true);
            config.setContext(context);
            config.setKeepAlive(false);
            config.setActionName(rawAction);
            // A null callback makes dispatch force keepAlive to false on this config.
            ActionManager.getInstance().executeWithCallback(config, null);
        }
    }
}
