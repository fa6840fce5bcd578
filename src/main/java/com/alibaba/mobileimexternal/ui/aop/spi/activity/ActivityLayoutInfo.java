package com.alibaba.mobileimexternal.ui.aop.spi.activity;

/**
 * 通过该接口，可以设置 activity 的相关的布局信息。
 */
public interface ActivityLayoutInfo {

    /**
     * 获取 activity 的宽度。
     */
    public int getWidth();

    /**
     * 获取 activity 的高度。
     */
    public int getHeight();

    /**
     * 获取 activity 的对齐属性。
     */
    public int getGravity();


    /**
     * 是否设置透明样式
     * @return false  - 不是透明样式
     */
    public boolean isTranslucent();



}
