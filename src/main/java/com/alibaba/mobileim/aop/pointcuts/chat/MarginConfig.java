/*
 * CounterPointcut reads these values only when its plugin also implements this interface.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

public interface MarginConfig {
    boolean isVisible();
    int getLeftMargin();
    int getElevation();
    int getRightMargin();
    int getTopMargin();
}
