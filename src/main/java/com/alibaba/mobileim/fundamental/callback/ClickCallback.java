package com.alibaba.mobileim.fundamental.callback;

/**
 * A custom click behaviour of the chat's menu items, registered through ChatConfigHelper.addCallback.
 */
public interface ClickCallback {
}
