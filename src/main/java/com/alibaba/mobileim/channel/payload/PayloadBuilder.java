/*
 * Turns an account, a recipient id and a chat message into a JSON payload; each implementation
 * adds keys for its own format.
 */
package com.alibaba.mobileim.channel.payload;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.message.ChatMessage;

import org.json.JSONObject;

/**
 *
 * Payload构建器
 *
 */
public interface PayloadBuilder {

    public JSONObject buildPayload(Account account, String to, ChatMessage message, boolean isFromCurrent);

}
