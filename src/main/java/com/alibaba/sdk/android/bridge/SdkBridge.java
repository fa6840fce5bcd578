package com.alibaba.sdk.android.bridge;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.gingko.plugin.action.ActionCallback;
import com.alibaba.mobileim.ActionParams;
import com.alibaba.mobileim.channel.callback.StateCallback;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * 和 SDK 交互的桥梁，返回 UI 实例。
 */
public interface SdkBridge {

    /**
     * 返回 SDK 的状态。
     */
    int getStatus();

    /**
     * 返回 {@link android.support.v4.app.Fragment} 实例。
     * @return fragment 实例。
     */
    Fragment getFragment();

    /**
     * 创建 {@link android.content.Intent} 实例。
     * @return intent 实例
     */
    Intent createIntent(String activityClassName);

    /**
     * 创建默认 {@link android.content.Intent} 实例。
     * @return intent 实例。
     */
    Intent createDefaultIntent();

    /**
     * 跳转到某一个页面。
     * @param dest 目标页面
     * @param params 根据需要来设置参数
     */
    void dispatch(int dest, ActionParams params, ActionCallback callback);

    /**
     * 供宿主注册 UI 事件回调。
     * @param callback 接口回调
     */
    void registerListener(CallbackListener callback);

    /**
     * 添加回调。
     * @param callback
     */
    void addCallback(StateCallback callback);

    /**
     * 登录
     * @param userId
     * @param psw
     * @param callback
     */
    public void login(String userId, String psw, CallbackListener callback);
    /**
     * 返回登录状态
     */
    public YWLoginState getLoginState();

    /**
     * 移除回调。
     * @param callback
     */
    void removeCallback(StateCallback callback);


}
