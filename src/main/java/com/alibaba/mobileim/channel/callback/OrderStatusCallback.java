/*
 * Declares one callback delivering an order's status with an instance id and an id string.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.constant.WXType;

/**
 * 获取订单状态的回调接口
 * 
 */
public interface OrderStatusCallback {

	void onOrderStatus(long instanceID, String aliId, WXType.WxOrderStatus orderStatus);
}
