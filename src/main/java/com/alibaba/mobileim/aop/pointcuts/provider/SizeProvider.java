package com.alibaba.mobileim.aop.pointcuts.provider;

/**
 * 获取尺寸接口
 */
public interface SizeProvider {

    /**
     * 获取尺寸大小
     *
     * @return 尺寸
     */
    public int getSize();
}
