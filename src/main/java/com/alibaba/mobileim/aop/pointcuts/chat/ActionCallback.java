package com.alibaba.mobileim.aop.pointcuts.chat;

/**
 * 响应回调
 */
public interface ActionCallback {

    /**
     * 响应回调函数
     */
    public void onCallback();
}
