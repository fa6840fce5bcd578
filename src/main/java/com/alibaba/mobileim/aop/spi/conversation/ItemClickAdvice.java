package com.alibaba.mobileim.aop.spi.conversation;

/**
 * Whether conversation list rows react to clicks.
 */
public interface ItemClickAdvice {

	boolean isItemClickable();
}
