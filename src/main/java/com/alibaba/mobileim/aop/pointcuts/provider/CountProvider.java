package com.alibaba.mobileim.aop.pointcuts.provider;

/**
 * 消息数接口
 */
public interface CountProvider {

    /**
     * 获取消息数
     *
     * @return 消息数
     */
    public int getCount();
}
